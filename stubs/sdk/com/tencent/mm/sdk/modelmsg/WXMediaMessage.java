package com.tencent.mm.sdk.modelmsg;

// Stand-in for the WeChat SDK's shared message: title, description, thumbnail and media object.

public class WXMediaMessage {

	public String title;
	public String description;
	public byte[] thumbData;
	public IMediaObject mediaObject;

	public WXMediaMessage(IMediaObject mediaObject) {
		this.mediaObject = mediaObject;
	}

	public interface IMediaObject {
	}
}
