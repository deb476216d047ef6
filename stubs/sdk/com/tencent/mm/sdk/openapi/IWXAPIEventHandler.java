package com.tencent.mm.sdk.openapi;

// Stand-in for the WeChat SDK's callback interface for requests and responses from WeChat.

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

public interface IWXAPIEventHandler {

	void onReq(BaseReq req);

	void onResp(BaseResp resp);
}
