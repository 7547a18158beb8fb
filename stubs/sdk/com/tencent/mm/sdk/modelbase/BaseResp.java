// Stand-in for the old WeChat SDK package com.tencent.mm.sdk (not served; the served SDK is
// com.tencent.mm.opensdk). Only the members this app calls; no WeChat app is reached.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseResp {

	public int errCode;

	public abstract int getType();

	public interface ErrCode {
		int ERR_OK = 0;
		int ERR_USER_CANCEL = -2;
		int ERR_AUTH_DENIED = -4;
	}
}
