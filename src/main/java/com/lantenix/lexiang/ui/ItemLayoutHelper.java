/*
 * Keeps a root view and a list of item records, each a rectangle with margin insets and an index
 * that starts at -1. layoutItems casts the root to ViewGroup and obtains an iterator over the
 * list.
 */
package com.lantenix.lexiang.ui;

import android.graphics.RectF;
import android.view.View;
import android.view.ViewGroup;

import java.util.Iterator;
import java.util.List;

public class ItemLayoutHelper {
    private View rootView;
    private List <ItemInfo> items;

    public static class Insets {
        public float left;
        public float top;
        public float right;
        public float bottom;
    }
    public static class ItemInfo {
        public RectF rect;
        public Insets margins;
        public int index = -1;
    }

    public void layoutItems() {
        ViewGroup rootView = (ViewGroup)this.rootView;
        Iterator iter = items.iterator();

    }
}
