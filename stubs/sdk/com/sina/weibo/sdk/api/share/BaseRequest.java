// Stand-in for the Sina Weibo SDK's BaseRequest, the common part of requests to the Weibo app
// (which is not installed here, so none is delivered).
package com.sina.weibo.sdk.api.share;

public abstract class BaseRequest {
    public String transaction;
}
