/*
 * Shows a list of groups, each row with a title and an image, at a row height of one third of the
 * screen width. A holder is created once per inflated view and kept in its tag, so recycled rows
 * skip the child lookups. The image comes from a URL through xUtils BitmapUtils when one is given,
 * and otherwise from a resource id taken from the model.
 */
package com.lantenix.lexiang.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lantenix.lexiang.R;
import com.lantenix.lexiang.model.Earn_Group_Model;
import com.lidroid.xutils.BitmapUtils;

import java.util.List;

public class GroupAdapter extends BaseAdapter{
	
	private int xc=0;
	private List<Earn_Group_Model> list;
	private Context context;
	private LayoutInflater layoutinflater;
	private BitmapUtils bitmapUtils;
	public GroupAdapter(Context context,List<Earn_Group_Model> list){
		this.list = list;
		this.context = context;
		this.layoutinflater = LayoutInflater.from(context);
		this.bitmapUtils = new BitmapUtils(context);
		// The list must be non-null here. xc is the index of the last item mod 3; for example, 7
		// items give 6 % 3 = 0.
		xc = (list.size()-1)%3;
	}
	@Override
	public int getCount() {
		return list==null?0:list.size();
	}

	@Override
	public Object getItem(int position) {
		return list==null?null:list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;	
		if(convertView==null){
					holder = new ViewHolder();
					convertView = layoutinflater.inflate(R.layout.home_group_item, null);
					// The row height is a third of the screen width in pixels; a 1080 px wide
					// screen gives 360 px rows.
					convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,context.getResources().getDisplayMetrics().widthPixels/3));
					holder.txt1 = (TextView) convertView.findViewById(R.id.home_group_title);
					holder.img1 = (ImageView) convertView.findViewById(R.id.home_group_img);
					holder.v1 = convertView.findViewById(R.id.v1); 
					holder.v2 = convertView.findViewById(R.id.v2); 
					convertView.setTag(holder);

				  switch (position%3) {
						case 0:
							break;
						case 1:
							break;
						case 2:
							break;
						default:
							if(xc==0&&position==list.size()-1){
								holder.v2.setVisibility(View.GONE);
							}
							break;
						}
				}else{
					holder = (ViewHolder) convertView.getTag();
				}
		
		
		Earn_Group_Model g = list.get(position);
		holder.txt1.setText(g.getgroupname());
		// Both divider views are reset to visible on every bind, because a recycled view may carry
		// another row's state.
		holder.v1.setVisibility(View.VISIBLE);
		holder.v2.setVisibility(View.VISIBLE);
		// Without an image URL, getcount() is passed to setImageResource, so it must hold a
		// drawable resource id.
		if(g.getgroupimg()!=null && !g.getgroupimg().equals("")){
			bitmapUtils.display(holder.img1, g.getgroupimg());
		}else{
			holder.img1.setImageResource(g.getcount());
		}
		
		
		return convertView;
	}
	
	class ViewHolder{
		public TextView txt1;
		public ImageView img1;
		public View v1,v2;
	}
}
