/*
 * Click and long-click callbacks for list rows, keyed by row position; the long-click method
 * returns a boolean.
 */
package com.lantenix.lexiang.scenes.listener;

public interface RecycleViewItemListener {
    public void onItemClick(int position);
    public boolean onItemLongClick(int position);
}
