package com.tencent.mm.sdk.openapi;

// Stand-in for the WeChat SDK's API factory, standing in for the share service: the API it
// returns logs what it receives (tag "WXAPI") and reports success.

import android.content.Context;
import android.util.Log;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;

public class WXAPIFactory {

	public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
		return new IWXAPI() {
			public boolean registerApp(String appId) {
				Log.i("WXAPI", "registerApp appId=" + appId);
				return true;
			}

			// Always true here; the WeChat SDK first calls checkArgs on the request and returns
			// false when it fails.
			public boolean sendReq(BaseReq req) {
				String s = "sendReq transaction=" + req.transaction;
				if (req instanceof SendMessageToWX.Req) {
					SendMessageToWX.Req r = (SendMessageToWX.Req) req;
					s += " scene=" + r.scene;
					if (r.message != null) {
						s += " title=" + r.message.title;
						if (r.message.mediaObject instanceof WXWebpageObject) {
							s += " webpageUrl=" + ((WXWebpageObject) r.message.mediaObject).webpageUrl;
						}
					}
				}
				Log.i("WXAPI", s);
				return true;
			}
		};
	}
}
