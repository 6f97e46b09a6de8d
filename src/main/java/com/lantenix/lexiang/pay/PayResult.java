package com.lantenix.lexiang.pay;

import java.util.Map;

/**
 * The result of an Alipay payment, read from the map that PayTask.payV2 returns. resultStatus
 * "9000" means paid; result is the signed answer to verify.
 */
public class PayResult {
	private String resultStatus;
	private String result;

	public PayResult(Map<String, String> rawResult) {
		if (rawResult == null) {
			return;
		}
		for (String key : rawResult.keySet()) {
			if ("resultStatus".equals(key)) {
				resultStatus = rawResult.get(key);
			} else if ("result".equals(key)) {
				result = rawResult.get(key);
			}
		}
	}

	public String getResultStatus() {
		return resultStatus;
	}

	public String getResult() {
		return result;
	}

	/** The same value as getResult(). */
	public String getResultInfo() {
		return result;
	}
}
