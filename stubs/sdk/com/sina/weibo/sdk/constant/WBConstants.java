// Stand-in for the Sina Weibo SDK's WBConstants: the error codes of a Weibo share answer
// (0 success, 1 cancelled, 2 failed, as the callers' switches read them).
package com.sina.weibo.sdk.constant;

public final class WBConstants {
    private WBConstants() {
    }

    public static final class ErrorCode {
        public static final int ERR_OK = 0;
        public static final int ERR_CANCEL = 1;
        public static final int ERR_FAIL = 2;

        private ErrorCode() {
        }
    }
}
