// Stand-in for the old WeChat SDK package com.tencent.mm.sdk (not served; the served SDK is
// com.tencent.mm.opensdk). Only the members this app calls; no WeChat app is reached.
package com.tencent.mm.sdk.modelmsg;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

/**
 * Sign-in with WeChat; type 1, as LoginActivity.onResume checks.
 */
public final class SendAuth {

	public static final int TYPE = 1;

	private SendAuth() {
	}

	public static class Req extends BaseReq {

		public String scope;
		public String state;

		@Override
		public int getType() {
			return TYPE;
		}
	}

	public static class Resp extends BaseResp {

		public String code;

		@Override
		public int getType() {
			return TYPE;
		}
	}
}
