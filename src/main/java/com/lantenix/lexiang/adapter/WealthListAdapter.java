/*
 * Shows a coin transaction history with one WealthListModel per row, deciding for each entry
 * whether it is income or expense. getView inflates fragment_exchange_detail only for a fresh row,
 * but finds the three TextViews again on every call and fills them. setData swaps in a new list
 * and asks the list view to redraw. The most recently bound model and holder are also kept in
 * fields.
 */
package com.lantenix.lexiang.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lantenix.lexiang.R;
import com.lantenix.lexiang.model.WealthListModel;

import java.util.List;

public class WealthListAdapter extends BaseAdapter {

    private List<WealthListModel> list;
    private Context context;
    private LayoutInflater inflater;
    /**
     * Both are overwritten on every getView call, so they refer to whichever row was bound last,
     * not to any chosen row.
     */
    private WealthListModel currentModel;
    private ViewHolder currentHolder;
    /**
     * Defaults to 1, but the only constructor always replaces it.
     */
    private int displaytemplete = 1;

    public WealthListAdapter(List<WealthListModel> list, Context context, int displaytemplete) {
        this.displaytemplete = displaytemplete;
        this.list = list;
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        // Unlike getCount, a null list gives null here rather than a placeholder object.
        return list == null ? null : list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.fragment_exchange_detail, null);
        }
        // The tag holds the row's position, not a ViewHolder, so the findViewById lookups below
        // repeat on each bind.
        convertView.setTag(position);

        ViewHolder holder = new ViewHolder();
        currentHolder = holder;

        WealthListModel model = list.get(position);
        currentModel = model;

        holder.award = (TextView) convertView.findViewById(R.id.award);
        holder.from = (TextView) convertView.findViewById(R.id.from);
        holder.time = (TextView) convertView.findViewById(R.id.time);

        int displaytemplete = this.displaytemplete;

        String typetag = "收入";
        String channeltag = "";

        String str = model.getFrom();
        str = model.getIncome();
        String channelname = "";
        String coinnum = "";
        // An entry without income is an expense
        if (model.getIncome()==null){
            // Expense rows swap the income label for the expense label, take the counterparty from
            // getTo and the amount from getExpenses, and grey the amount text.
            typetag = "支出";
            channelname = model.getTo();
            coinnum = model.getExpenses();
            channeltag = "";
            holder.award.setTextColor(Color.rgb(192,192,192));
        }else{
            // Income shows its source and amount in the layout's text colour (#333333).
            channelname = model.getFrom();
            coinnum = model.getIncome();
            // The colour has to be set here as well, because a recycled row may still carry the
            // grey from an earlier expense entry.
            holder.award.setTextColor(Color.parseColor("#333333"));
        }

        // The label, amount and coin suffix are joined with no spaces, so an income of 50 reads as
        // the income label, then 50, then the suffix.
        holder.award.setText(typetag+coinnum+"金币");
        // channeltag is empty in both branches, so only the channel name appears.
        holder.from.setText(channeltag+channelname);
        holder.time.setText(model.getTime());

        return convertView;
    }

    class ViewHolder {
        TextView award;
        TextView from;
        TextView time;
    }

    /**
     * Stores the given list reference and calls notifyDataSetChanged, so the list view queries
     * getCount and getView again against the new list.
     */
    public void setData(List<WealthListModel> list) {
        this.list = list;
        this.notifyDataSetChanged();
    }
}
