/*
 * Contact entries expose an index string, which ContactItemComparator sorts by, and display text.
 */
package com.lantenix.lexiang.commonlib.widget;

public interface ContactItemInterface{
    String getItemForIndex();

    String getDisplayInfo();
}
