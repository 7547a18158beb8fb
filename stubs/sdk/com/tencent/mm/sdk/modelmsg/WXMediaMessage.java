// Stand-in for the old WeChat SDK package com.tencent.mm.sdk (not served; the served SDK is
// com.tencent.mm.opensdk). Only the members this app calls; no WeChat app is reached.
package com.tencent.mm.sdk.modelmsg;

public final class WXMediaMessage {

	public String title;
	public String description;
	public IMediaObject mediaObject;

	public WXMediaMessage(IMediaObject mediaObject) {
		this.mediaObject = mediaObject;
	}

	public interface IMediaObject {
	}
}
