/*
 * Lists wealth records, both income and expenses in 曝光币, with one row per WealthListModel. getView
 * reuses a row view when it is given one, looks up its three TextViews again on every call, and
 * picks the income or the expense fields for the row.
 */
package com.lantenix.lexiang.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lantenix.lexiang.R;
import com.lantenix.lexiang.model.WealthListModel;

import java.util.List;
import java.util.logging.Handler;

public class WealthAdapter extends BaseAdapter {
	 // 上下文
    private Context context;
    // 布局填充器
    private LayoutInflater inflater;
	private  Handler handler = null;

	private List<WealthListModel> items;//用来接收传递过来的数据

	private WealthListModel currentModel;

	private DetailViewHolder holder;

	private int type=1;


	public WealthAdapter(List<WealthListModel> items,Context context,int type) {
		this.type = type;
		this.items = items;
		this.context = context;

		
		
		inflater = LayoutInflater.from(context);
		
		
		
	}
	/**
	 * 设置数据
	 * @param data
	 */
	public void setItems(List<WealthListModel> data){
		this.items = data;
		notifyDataSetChanged();
	}
	
	
	
	
	public int getCount() {
		return items == null ? 0 : items.size();
	}
	
	public Object getItem(int position) {
		 return items == null ? null : items.get(position);
	}
	
	public long getItemId(int position) {
		return 0;
	}
	
	 public View getView(final int position, View convertView, ViewGroup parent) {
		 
		 if (convertView == null) {
			 convertView = inflater.inflate(R.layout.fragment_exchange_detail,null);
        		}
		 
		 // The tag holds the row position rather than a holder, so the lookups below run on every
		 // bind.
		 convertView.setTag(position);
		 
		 // holder and currentModel are fields that are overwritten for each row and only hold the
		 // row being bound.
		 holder = new DetailViewHolder();
		 currentModel = items.get(position);
		 holder.awardView = (TextView) convertView.findViewById(R.id.award);
		 holder.fromView = (TextView) convertView.findViewById(R.id.from);
		 holder.timeView = (TextView) convertView.findViewById(R.id.time);

		 String symbol = "收入";
		 String from = currentModel.getFrom();
		 String amount = currentModel.getIncome();
		 // 没有收入时显示支出
		 if(currentModel.getIncome()==null){
			 symbol = "支出";
			 from = currentModel.getTo();
			 amount = currentModel.getExpenses();
		 }
		 
		 
		 holder.awardView.setText(symbol+amount+ "曝光币");
		 // Appending "" turns a null counterpart into the text "null" instead of passing null to
		 // setText.
		 holder.fromView.setText(from+"");
		 holder.timeView.setText(currentModel.getTime());
		 
		return convertView;
	}
	 class DetailViewHolder{
		 
		 TextView fromView;

		 TextView awardView;

		 TextView timeView;
	 }
}
