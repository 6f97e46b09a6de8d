package com.lantenix.lexiang.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lantenix.lexiang.R;
import com.lantenix.lexiang.model.RecommendAppModel;

import java.util.List;

/**
 * The recommended apps of RecommendAppActivity: logo, title, description and commission, with a
 * download button and a reward button. Both buttons carry the row position (as a String) in their
 * tag and call the listeners the screen sets (the screen disables the reward button on a tap;
 * binding the row enables it again).
 */
public class AppListAdapter extends BaseAdapter {

	private List<RecommendAppModel> apps;
	private final Context context;
	private final LayoutInflater inflater;
	private View.OnClickListener onDownloadClickListener;
	private View.OnClickListener onRewardClickListener;

	public AppListAdapter(List<RecommendAppModel> apps, ListView listView, Context context) {
		this.apps = apps;
		this.context = context;
		this.inflater = LayoutInflater.from(context);
	}

	public void setOnDownloadClickListener(View.OnClickListener listener) {
		this.onDownloadClickListener = listener;
	}

	public void setOnRewardClickListener(View.OnClickListener listener) {
		this.onRewardClickListener = listener;
	}

	/** Shows the given list (normally the whole list, grown by a new page). */
	public void updateData(List<RecommendAppModel> apps) {
		this.apps = apps;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return apps == null ? 0 : apps.size();
	}

	@Override
	public Object getItem(int position) {
		return apps.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.list_item_app, parent, false);
			holder = new ViewHolder();
			holder.logo = (ImageView) convertView.findViewById(R.id.app_logo);
			holder.title = (TextView) convertView.findViewById(R.id.app_title);
			holder.synopsis = (TextView) convertView.findViewById(R.id.app_synopsis);
			holder.num = (TextView) convertView.findViewById(R.id.app_num);
			holder.download = (Button) convertView.findViewById(R.id.btn_download);
			holder.reward = (Button) convertView.findViewById(R.id.btn_reward);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		RecommendAppModel app = apps.get(position);
		holder.title.setText(app.getTitle());
		holder.synopsis.setText(app.getSynopsis());
		holder.num.setText(app.getNum());
		if (app.getLogo() != null && !app.getLogo().equals("")) {
			Glide.with(context).load(app.getLogo()).into(holder.logo);
		} else {
			holder.logo.setImageResource(R.drawable.logo);
		}
		holder.reward.setEnabled(true);

		holder.download.setTag(String.valueOf(position));
		holder.reward.setTag(String.valueOf(position));
		holder.download.setOnClickListener(onDownloadClickListener);
		holder.reward.setOnClickListener(onRewardClickListener);
		return convertView;
	}

	static class ViewHolder {
		ImageView logo;
		TextView title;
		TextView synopsis;
		TextView num;
		Button download;
		Button reward;
	}
}
