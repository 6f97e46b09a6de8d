// Stand-in for the Sina Weibo SDK's WebpageObject: a web page link to share (held only; the Weibo
// app is not installed here).
package com.sina.weibo.sdk.api;

public class WebpageObject extends BaseMediaObject {
    public String defaultText;
}
