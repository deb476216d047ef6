package com.tencent.mm.sdk.modelmsg;

// Stand-in for the WeChat SDK's "show a message from WeChat" request.

import com.tencent.mm.sdk.modelbase.BaseReq;

public class ShowMessageFromWX {

	public static class Req extends BaseReq {

		public WXMediaMessage message;

		@Override
		public int getType() {
			return 4;
		}
	}
}
