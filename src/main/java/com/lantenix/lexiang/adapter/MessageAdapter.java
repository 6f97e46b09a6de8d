package com.lantenix.lexiang.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;

import com.lantenix.lexiang.MyNewsActivity;
import com.lantenix.lexiang.R;
import com.lantenix.lexiang.commonlib.ui.SlideView;
import com.lantenix.lexiang.model.NewsModel;

import java.util.List;

/**
 * The message list of MyNewsActivity: NewsListAdapter's rows, each wrapped in a SlideView whose
 * delete area asks the screen to delete that message, and each with a CheckBox tagged
 * "msgid"+position for the screen's edit mode (hidden until the screen shows it).
 */
public class MessageAdapter extends NewsListAdapter implements SlideView.OnSlideListener {

	private final Context context;
	private final ListView listView;
	private SlideView openedSlide;

	public MessageAdapter(List<NewsModel> list, ListView listview, Context context, int userType) {
		super(list, listview, context, userType);
		this.context = context;
		this.listView = listview;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		SlideView slideView = (SlideView) convertView;
		View content = super.getView(position, slideView == null ? null : slideView.getContentView(), parent);
		if (slideView == null) {
			slideView = new SlideView(context);
			slideView.setContentView(content);
			slideView.setOnSlideListener(this);
		}
		NewsModel model = (NewsModel) getItem(position);
		model.setSlideView(slideView);
		slideView.shrink();

		CheckBox checkBox = (CheckBox) content.findViewById(R.id.selmsgid);
		checkBox.setTag("msgid" + position);

		slideView.findViewById(R.id.delete).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int which = listView.getPositionForView(v);
				if (which != ListView.INVALID_POSITION && context instanceof MyNewsActivity) {
					((MyNewsActivity) context).showDeleteConfirm(0, which);
				}
			}
		});
		return slideView;
	}

	@Override
	public void onSlide(View view, int status) {
		// At most one row stays open: another row starting to slide closes the open one.
		if (openedSlide != null && openedSlide != view) {
			openedSlide.shrink();
		}
		if (status == SlideView.SLIDE_STATUS_ON) {
			openedSlide = (SlideView) view;
			openedSlide.setOpened(true);
		}
	}
}
