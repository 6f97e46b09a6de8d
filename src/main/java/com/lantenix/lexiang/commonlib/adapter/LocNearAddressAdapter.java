/*
 * Lists nearby Baidu map points of interest, showing each one's name and address. setData replaces
 * the list and refreshes the view.
 */
package com.lantenix.lexiang.commonlib.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.baidu.mapapi.search.core.PoiInfo;
import com.lantenix.lexiang.commonlib.R;

import java.util.List;

public class LocNearAddressAdapter extends BaseAdapter {

    private List<PoiInfo> nearList;
    private Context context;
    private LayoutInflater inflater;

    /**
     * The inflater argument is ignored, and one is built from the context instead.
     */
    public LocNearAddressAdapter(List<PoiInfo> locList, Context context, LayoutInflater inflater) {
        this.nearList = locList;
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // A null list gives zero rows.
        return nearList == null ? 0 : nearList.size();
    }

    @Override
    public Object getItem(int position) {
        return nearList == null ? null : nearList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View v, ViewGroup parent) {

        // Reads the list without a null check. This relies on getView only being called for
        // positions below getCount.
        PoiInfo poi = nearList.get(position);

        if (v == null) {
            v = inflater.inflate(R.layout.nearby_item, null);
        }

        // The tag is reset on every bind, recycled views included. For example, row 3 gets
        // "location3".
        v.setTag("location" + String.valueOf(position));
        TextView tv = (TextView) v.findViewById(R.id.nearbytitle);
        TextView addre = (TextView) v.findViewById(R.id.loc_addr);
        addre.setText(poi.address);
        tv.setText(poi.name);

        return v;
    }

    /**
     * Keeps the given list itself rather than a copy.
     */
    public void setData(List<PoiInfo> poiList) {
        this.nearList = poiList;
        notifyDataSetChanged();
    }
}
