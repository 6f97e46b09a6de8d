// Stand-in for the Sina Weibo SDK's TextObject: the text of a share (held only; the Weibo app is
// not installed here).
package com.sina.weibo.sdk.api;

public class TextObject extends BaseMediaObject {
    public String text;
}
