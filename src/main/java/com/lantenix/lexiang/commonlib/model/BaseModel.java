package com.lantenix.lexiang.commonlib.model;

import com.lantenix.lexiang.commonlib.ui.SlideView;

/**
 * Holds the SlideView tied to this item, which stays null until set. The field is transient so
 * that Gson, however it is built, never parses or reflects into the view.
 */
public class BaseModel {
	protected transient SlideView slideView;
	
	
	public SlideView getSlideView() {
		return slideView;
	}
	public void setSlideView(SlideView slideView) {
		this.slideView = slideView;
	}
}
