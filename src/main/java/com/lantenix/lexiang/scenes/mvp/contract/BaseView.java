/*
 * Loading and error display methods that CircleContract.View inherits along with its own update
 * methods.
 */
package com.lantenix.lexiang.scenes.mvp.contract;

public interface BaseView {

    //提供更多能够显示结果的功能、

    void showLoading(String title);

    void hideLoading();

    void showError(String msg);
}
