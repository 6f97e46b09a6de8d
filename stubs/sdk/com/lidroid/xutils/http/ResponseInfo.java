// Stand-in for xUtils 2's ResponseInfo (com.lidroid.xutils.http): what a successful request of the
// HttpUtils stand-in gives (the body text, or the downloaded file).
package com.lidroid.xutils.http;

public class ResponseInfo<T> {

    public final T result;

    public ResponseInfo(T result) {
        this.result = result;
    }
}
