// Stand-in for the old WeChat SDK package com.tencent.mm.sdk (not served; the served SDK is
// com.tencent.mm.opensdk). Only the members this app calls; no WeChat app is reached.
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelbase.BaseReq;

public interface IWXAPI {

	boolean registerApp(String appId);

	boolean isWXAppInstalled();

	boolean sendReq(BaseReq req);
}
