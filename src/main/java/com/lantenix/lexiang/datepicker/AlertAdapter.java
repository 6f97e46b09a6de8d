/*
 * Supplies one row per string in buttons and colours each row by whether its text appears in
 * destructive. A button's text is its identity, so two buttons with the same text always get the
 * same colour.
 */
package com.lantenix.lexiang.datepicker;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lantenix.lexiang.R;

import java.util.List;

/**
 * The button list of an AlertView: one item_alertbutton row per button text, drawn in the
 * destructive colour when the text is among the destructive buttons.
 */
public class AlertAdapter extends BaseAdapter {
	private final List<String> buttons;
	private final List<String> destructive;

	public AlertAdapter(List<String> buttons, List<String> destructive) {
		this.buttons = buttons;
		this.destructive = destructive;
	}

	@Override
	public int getCount() {
		// A null button list gives no rows, so getItem and getView are not reached for it.
		return buttons == null ? 0 : buttons.size();
	}

	@Override
	public Object getItem(int position) {
		return buttons.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Context context = parent.getContext();
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_alertbutton, parent, false);
		}
		TextView tvAlert = (TextView) convertView.findViewById(R.id.tvAlert);
		String text = buttons.get(position);
		tvAlert.setText(text);
		// Matching is by equals on the text. Both branches set a colour because a recycled row
		// keeps the colour from its last use.
		if (destructive != null && destructive.contains(text)) {
			tvAlert.setTextColor(context.getResources().getColor(R.color.textColor_alert_button_destructive));
		} else {
			tvAlert.setTextColor(context.getResources().getColor(R.color.textColor_alert_button_others));
		}
		return convertView;
	}
}
