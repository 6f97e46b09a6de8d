// Stand-in for the Sina Weibo SDK's WeiboMultiMessage: text plus a media object to share (held
// only; the Weibo app is not installed here).
package com.sina.weibo.sdk.api;

public class WeiboMultiMessage {
    public TextObject textObject;
    public BaseMediaObject mediaObject;
}
