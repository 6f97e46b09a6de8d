// Stand-in for xUtils 2's HttpException (com.lidroid.xutils.exception): why a request of the
// HttpUtils stand-in failed (an HTTP error status, or the I/O error).
package com.lidroid.xutils.exception;

public class HttpException extends Exception {

    public HttpException(String detailMessage) {
        super(detailMessage);
    }

    public HttpException(Throwable cause) {
        super(cause);
    }
}
