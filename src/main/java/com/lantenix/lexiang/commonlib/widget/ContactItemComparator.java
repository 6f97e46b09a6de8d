/*
 * Orders contact items by their index string, using String natural order.
 */
package com.lantenix.lexiang.commonlib.widget;

import java.util.Comparator;

public class ContactItemComparator implements Comparator<ContactItemInterface> {
    @Override
    public int compare(ContactItemInterface ci1, ContactItemInterface ci2) {
        // If either index is null, the first argument sorts first.
        if ((ci1.getItemForIndex() == null) || (ci2.getItemForIndex() == null))
            return -1;

        return ci1.getItemForIndex().compareTo(ci2.getItemForIndex());
    }
}
