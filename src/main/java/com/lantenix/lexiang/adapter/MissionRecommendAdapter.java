/*
 * Binds a list of Earn_Phone_Model items to list-view rows, each showing the item's prize name and
 * money text. getView inflates list_item_recommend only when no recycled view is supplied, and
 * caches the row's two TextViews in a ViewHolder stored as the view's tag, so recycled rows skip
 * the lookups.
 */
package com.lantenix.lexiang.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lantenix.lexiang.R;
import com.lantenix.lexiang.model.Earn_Phone_Model;

import java.io.Serializable;
import java.util.List;

public class MissionRecommendAdapter extends BaseAdapter {

    private List<Earn_Phone_Model> list;
    private Context context;
    private LayoutInflater inflater;

    public MissionRecommendAdapter(Context context, List<Earn_Phone_Model> list) {
        this.context = context;
        this.list = list;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // A null list counts as empty instead of throwing.
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        // With a null list this returns a boxed Integer 0 instead of a model; otherwise the item
        // is cast to Serializable, so the model type must implement it or the cast fails at
        // runtime.
        return list == null ? Integer.valueOf(0) : (Serializable) list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder vh;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.list_item_recommend, null);
            vh = new ViewHolder();
            vh.title = (TextView) convertView.findViewById(R.id.list_item_title);
            vh.moneyView = (TextView) convertView.findViewById(R.id.list_item_money);
            // The else branch reads this tag back, so a recycled view must come from this adapter.
            convertView.setTag(vh);
        } else
            vh = (ViewHolder) convertView.getTag();

        Earn_Phone_Model indexList = list.get(position);
        vh.title.setText(indexList.getprizename());
        vh.moneyView.setText(indexList.getthemoney());

        return convertView;
    }

    class ViewHolder {
        TextView moneyView;
        TextView title;
    }
}
