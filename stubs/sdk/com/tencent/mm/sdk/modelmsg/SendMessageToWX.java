// Stand-in for the old WeChat SDK package com.tencent.mm.sdk (not served; the served SDK is
// com.tencent.mm.opensdk). Only the members this app calls; no WeChat app is reached.
package com.tencent.mm.sdk.modelmsg;

import com.tencent.mm.sdk.modelbase.BaseReq;

/**
 * Share a message to a chat or to the friends' circle.
 */
public final class SendMessageToWX {

	public static final int TYPE = 2;

	private SendMessageToWX() {
	}

	public static class Req extends BaseReq {

		public static final int WXSceneSession = 0;
		public static final int WXSceneTimeline = 1;

		public WXMediaMessage message;
		public int scene;

		@Override
		public int getType() {
			return TYPE;
		}
	}
}
