package com.lantenix.lexiang.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lantenix.lexiang.R;
import com.lantenix.lexiang.model.RefuseReasonModel;

import java.util.List;

/**
 * The reasons a publisher can pick to refuse a task order, one row each. A row's check mark
 * (img_reasonselected) is tagged "nochk"+position and starts hidden; the screen shows the mark of
 * the row tapped and reads the picked reason back by that tag.
 */
public class RefuseReasonAdapter extends BaseAdapter {

	private final List<RefuseReasonModel> reasons;
	private final LayoutInflater inflater;

	public RefuseReasonAdapter(List<RefuseReasonModel> reasons, Context context) {
		this.reasons = reasons;
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return reasons == null ? 0 : reasons.size();
	}

	@Override
	public Object getItem(int position) {
		return reasons.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_refuse_reason, parent, false);
		}
		TextView reasonText = (TextView) convertView.findViewById(R.id.txt_reason);
		ImageView selected = (ImageView) convertView.findViewById(R.id.img_reasonselected);
		reasonText.setText(reasons.get(position).getReason());
		selected.setTag("nochk" + position);
		selected.setVisibility(View.GONE);
		return convertView;
	}
}
