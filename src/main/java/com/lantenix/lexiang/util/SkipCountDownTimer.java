/*
 * Counts down and, on each tick, writes the remaining whole seconds followed by "s 跳过" into the
 * given TextView. The Handler is bound to the Looper of the thread that builds the timer, so the
 * text updates run on that thread. onFinish does nothing.
 */
package com.lantenix.lexiang.util;

import android.os.CountDownTimer;
import android.os.Handler;
import android.widget.TextView;

public class SkipCountDownTimer extends CountDownTimer {
	private TextView btnSkip;
	private Handler mHandler = new Handler();
	public SkipCountDownTimer(long millisInFuture, long countDownInterval, TextView btnSkip) {
		super(millisInFuture, countDownInterval);
		this.btnSkip = btnSkip;
	}
	
	@Override
	public void onFinish() {
		
	}

	@Override
	public void onTick(final long millisUntilFinished) {
		mHandler.post(new Runnable() {
			
			@Override
			public void run() {
				// Integer division truncates, so 2999 ms remaining shows "2s 跳过".
				btnSkip.setText((millisUntilFinished / 1000) + "s 跳过");
				
			}
		});
		
	}

}
