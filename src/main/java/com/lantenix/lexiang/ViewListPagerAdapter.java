/*
 * Pages a fixed list of ready-made views in a ViewPager. Each page's key object is the view
 * itself, so instantiateItem adds and returns the same view, and isViewFromObject only needs an
 * identity check.
 */
package com.lantenix.lexiang;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import java.util.ArrayList;

public class ViewListPagerAdapter extends PagerAdapter {  
    
    private ArrayList<View> views;  
  
    public ViewListPagerAdapter(ArrayList<View> views) {  
        this.views = views;  
    }  
  
      
    @Override  
    public void destroyItem(View container, int position, Object object) {  
        ((ViewPager) container).removeView(views.get(position));  
    }  
  
    @Override  
    public int getCount() {  
        // A null list is treated as zero pages rather than failing.
        return views != null ? views.size() : 0;  
    }  
      
    @Override  
    public Object instantiateItem(View container, int position) {  
        ((ViewPager) container).addView(views.get(position), 0);  
        return views.get(position);  
    }  
  
    @Override  
    public boolean isViewFromObject(View view, Object object) {  
        return view == object;  
    }  
  
}
