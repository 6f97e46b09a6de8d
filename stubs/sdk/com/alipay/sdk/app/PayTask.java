// Stand-in for the Alipay SDK's PayTask (billing). No Alipay app or service is reachable here, so
// payV2 never takes money: it answers at once with resultStatus "6001" (the payment was not
// completed), which the callers treat as a failed payment. Only a test may make it answer another
// status (e.g. "9000", paid) by calling setAnswerForTests; nothing in the app calls it, and no key,
// date or setting changes the answer.
// The answer map has the keys resultStatus, result and memo.
package com.alipay.sdk.app;

import android.app.Activity;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class PayTask {
    private static final String UNPAID = "6001";

    private static volatile String answerForTests = null;

    public PayTask(Activity activity) {
    }

    /**
     * For tests only: the resultStatus that following payV2 calls answer (e.g. "9000" for paid);
     * null restores the unpaid answer.
     */
    public static void setAnswerForTests(String resultStatus) {
        answerForTests = resultStatus;
    }

    public Map<String, String> payV2(String orderInfo, boolean showPayLoading) {
        String status = answerForTests == null ? UNPAID : answerForTests;
        Log.d("PayTask", "payV2: Alipay is not available here, answering resultStatus " + status);
        Map<String, String> result = new HashMap<String, String>();
        result.put("resultStatus", status);
        result.put("result", "");
        result.put("memo", UNPAID.equals(status) ? "Alipay is not available; nothing was paid" : "");
        return result;
    }
}
