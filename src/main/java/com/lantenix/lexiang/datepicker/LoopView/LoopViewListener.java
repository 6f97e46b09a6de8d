package com.lantenix.lexiang.datepicker.LoopView;

/**
 * Told when a LoopView settles on another item after the user turned it.
 */
public interface LoopViewListener {
	void onLoopChanged(LoopView view);
}
