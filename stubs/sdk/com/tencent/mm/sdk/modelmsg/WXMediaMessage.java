/*
 * Stand-in for the WeChat SDK: the message sent.
 */
package com.tencent.mm.sdk.modelmsg;

public class WXMediaMessage {

	public interface IMediaObject {
	}

	public IMediaObject mediaObject;
	public String description;
}
