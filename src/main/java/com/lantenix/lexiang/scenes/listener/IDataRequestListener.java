/*
 * Callback that hands back one untyped result object when a data request succeeds; it has no
 * failure method.
 */
package com.lantenix.lexiang.scenes.listener;

public interface IDataRequestListener {
    void loadSuccess(Object object);
}
