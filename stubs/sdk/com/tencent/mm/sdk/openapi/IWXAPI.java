package com.tencent.mm.sdk.openapi;

// Stand-in for the WeChat SDK's API interface.

import com.tencent.mm.sdk.modelbase.BaseReq;

public interface IWXAPI {

	boolean registerApp(String appId);

	boolean sendReq(BaseReq req);
}
