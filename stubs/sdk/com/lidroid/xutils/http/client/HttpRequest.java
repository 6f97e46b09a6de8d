// Stand-in for xUtils 2's HttpRequest (com.lidroid.xutils.http.client): only the request method
// enum that HttpUtils.send takes (the callers send POST only).
package com.lidroid.xutils.http.client;

public class HttpRequest {

    private HttpRequest() {
    }

    public enum HttpMethod {
        POST
    }
}
