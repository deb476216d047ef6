package com.tencent.mm.sdk.modelmsg;

// Stand-in for the WeChat SDK's "send a message to WeChat" request.

import com.tencent.mm.sdk.modelbase.BaseReq;

public class SendMessageToWX {

	public static class Req extends BaseReq {

		public static final int WXSceneSession = 0;

		public WXMediaMessage message;
		public int scene;

		public Req() {
		}

		@Override
		public int getType() {
			return 2;
		}
	}
}
