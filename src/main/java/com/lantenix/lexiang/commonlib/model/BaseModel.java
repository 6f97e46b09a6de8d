package com.lantenix.lexiang.commonlib.model;

import com.lantenix.lexiang.commonlib.ui.SlideView;

/**
 * Holds the SlideView tied to this item, which stays null until set.
 */
public class BaseModel {
	protected SlideView slideView;
	
	
	public SlideView getSlideView() {
		return slideView;
	}
	public void setSlideView(SlideView slideView) {
		this.slideView = slideView;
	}
}
