/*
 * Empty marker interface with no methods; CircleContract.Presenter extends it.
 */
package com.lantenix.lexiang.scenes.mvp.contract;

public interface BasePresenter {

}
