/*
 * Shows a bottom-anchored date picker with year, month and day LoopView wheels over the current
 * Activity's content view, and passes the chosen date as a "year-month-day" string to a
 * DateSelectListener. The constructor builds the item lists and view tree at once, listens to the
 * year and month wheels so the day list follows the month's length, then loads animations. show
 * adds the tree; dismiss animates it out and removes it. Alert and action-sheet button layouts
 * share the container, header and dismiss code, picked by style.
 */
package com.lantenix.lexiang.datepicker;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lantenix.lexiang.R;
import com.lantenix.lexiang.datepicker.LoopView.LoopView;
import com.lantenix.lexiang.datepicker.LoopView.LoopViewListener;

import java.sql.Date;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class AlertView implements LoopViewListener {

	/**
	 * Chooses which layout setupContainer inflates; Date inflates nothing there because
	 * inflateDatePicker adds its own layout.
	 */
	public enum Style {
		ActionSheet, Alert, Date;
	}

	private Context context;
	private LoopView yearPicker, monthPicker, dayPicker;
	private String message, title;
	private String cancelText;
	private ViewGroup decorView, contentContainer, outmostContainer,
			headerContainer;
	private Style style = Style.Alert;
	/**
	 * Reused and changed in place: each style sets gravity and margins on this one object before
	 * applying it to contentContainer.
	 */
	private final FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
			ViewGroup.LayoutParams.MATCH_PARENT,
			ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);
	private Animation contentEnterAnimation, contentExitAnimation,
			backgroundEnterAnimation, backgroundExitAnimation;
	private List<String> destructiveButtons;
	/**
	 * Day labels such as "1日"; fillDaysForMonth grows or shrinks this same list, and onLoopChanged
	 * hands it to the day wheel after each change.
	 */
	private ArrayList<String> dayItems;
	private ArrayList<String> buttons = new ArrayList<String>();
	private OnItemClickCallback itemClickListener;
	private OnDismissListener dismissListener;
	private DateSelectListener callback;
	private int gravity = Gravity.CENTER;
	/**
	 * Set once the exit animations start and cleared after removal, so dismiss calls in between
	 * return early.
	 */
	private boolean isDismissing;

	/**
	 * Dismisses on touch-down and returns false, so the touch still reaches other handlers.
	 */
	private final View.OnTouchListener dismissTouchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View view, MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				dismiss();
			}
			return false;
		}
	};

	/**
	 * startYear and endYear are inclusive; a non-empty date must be a form java.sql.Date.valueOf
	 * accepts, such as 2020-03-05, or it throws IllegalArgumentException. context must be an
	 * Activity because setupContainer casts it.
	 */
	public AlertView(String title, Context context, int startYear, int endYear,
			String date, DateSelectListener dateSelectListener) {
		this.title = title;
		this.context = context;
		this.callback = dateSelectListener;
		this.style = Style.Date;
		initDateItems(startYear, endYear, date);
		// Must follow initDateItems, which sets gravity to BOTTOM; otherwise the CENTER default
		// would load the fade animations.
		initAnimations();
		onInit();
	}

	/**
	 * Resizes dayItems in place to the month's length and returns that length; month is 1-based
	 * and a year divisible by 4 counts as leap.
	 */
	private int fillDaysForMonth(int year, int month) {
		int days = 0;
		int size = dayItems.size();
		boolean tmp = false;
		int ttmp = year % 4;
		switch (ttmp) {
		case 0: {
			tmp = true;
			break;
		}
		default: {
			tmp = false;
			break;
		}
		}
		switch (month) {
		case 1:
		case 3:
		case 5:
		case 7:
		case 8:
		case 10:
		case 12:

			days = 31;
			// Appends the missing labels up to "31日", so 30 entries become 31.
			for (int i = size; i < 31; i++) {
				dayItems.add((i + 1) + "日");
			}

			break;
		case 2:
			if (tmp) {
				days = 29;
			} else {
				days = 28;
			}
			// Removes size minus days entries from the end; from 31 entries in 2020, two go and 29
			// remain.
			for (int i = days; i < size; i++) {
				dayItems.remove(dayItems.size() - 1);
			}

			// Only a 28-entry list needs growing here, to 29 in a leap year.
			if (size == 28 && tmp) {
				dayItems.add("29日");
			}
			break;
		default:
			days = 30;
			for (int i = size; i < 30; i++) {
				dayItems.add((i + 1) + "日");
			}

			// A 31-entry list loses its last label to give 30; a shorter list was padded above.
			if (size == 31) {
				dayItems.remove(size - 1);
			}
			break;
		}
		return days;
	}

	/**
	 * Years run from startYear to endYear inclusive, so 2018 to 2020 gives three labels; every
	 * label ends in a one-character suffix that later code strips.
	 */
	private void initDateItems(int startYear, int endYear, String date) {
		ArrayList<String> yearItems = new ArrayList<String>();
		ArrayList<String> monthItems = new ArrayList<String>();
		dayItems = new ArrayList<String>();
		for (int i = startYear; i < endYear + 1; i++) {
			yearItems.add(i + "年");
		}
		for (int i = 1; i < 13; i++) {
			monthItems.add(i + "月");
		}
		for (int i = 1; i < 32; i++) {
			dayItems.add(i + "日");
		}
		// 将date展示出来
		if (date == null || date.equals("")) {
			showDatePicker(yearItems, monthItems, dayItems);
		} else {
			showDatePickerAt(yearItems, monthItems, dayItems, date);
		}
		// Wires the wheels only after inflateDatePicker has found them; before that the fields are
		// still null.
		this.setListeners();
	}

	/**
	 * Inflates the picker into contentContainer and sets initial wheel positions from date, or
	 * from today when date is empty. A null monthItems or dayItems hides that wheel and leaves its
	 * part out of the result.
	 */
	private void inflateDatePicker(LayoutInflater inflater,
			List<String> yearItems, final List<String> monthItems,
			final List<String> dayItems, String title, String date) {

		ViewGroup groupContainer = (ViewGroup) inflater.inflate(
				R.layout.alertview_data, contentContainer);
		yearPicker = (LoopView) groupContainer.findViewById(R.id.year);
		monthPicker = (LoopView) groupContainer.findViewById(R.id.month);
		TextView tvTitle = (TextView) groupContainer
				.findViewById(R.id.tvTitle);
		View tvSubmit = groupContainer
				.findViewById(R.id.btnSubmit);
		tvSubmit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				dismiss();
				// Cuts the last character off each selected label: "2020年", "3月" and "5日" give
				// "2020-3-5", with month and day not zero-padded.
				StringBuilder sb = new StringBuilder();
				String str = (String) yearPicker.getItems().get(
						yearPicker.getSelectedItem());
				sb.append(str.substring(0, str.length() - 1));
				if (monthItems != null) {
					str = (String) monthPicker.getItems().get(
							monthPicker.getSelectedItem());
					sb.append("-" + str.substring(0, str.length() - 1));
				}
				if (dayItems != null) {
					str = (String) dayPicker.getItems().get(
							dayPicker.getSelectedItem());
					sb.append("-" + str.substring(0, str.length() - 1));
				}
				callback.onDateSelected(sb.toString());
			}
		});

		View tvCancel = groupContainer
				.findViewById(R.id.btnCancel);
		tvCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		tvTitle.setText(this.title);
		Calendar calendar = Calendar.getInstance();
		if (date != null && !date.equals("")) {
			calendar.setTime(Date.valueOf(date));
		}

		dayPicker = (LoopView) groupContainer.findViewById(R.id.day);

		// If the calendar year is not in the list, the first year stays selected.
		int syear = 0;
		for (int i = 0; i < yearItems.size(); i++) {
			String str = yearItems.get(i);
			if (Integer.valueOf(str.substring(0, str.length() - 1)) == calendar
					.get(Calendar.YEAR)) {
				syear = i;
				break;
			}
		}
		yearPicker.setItems(yearItems);
		yearPicker.setInitPosition(syear);
		if (monthItems == null) {
			monthPicker.setVisibility(View.GONE);
		} else {
			monthPicker.setItems(monthItems);
			// Calendar.MONTH is 0-based, matching monthItems where "1月" sits at index 0.
			int smonth = calendar.get(Calendar.MONTH);
			monthPicker.setInitPosition(smonth);
		}
		if (dayItems == null) {
			dayPicker.setVisibility(View.GONE);
		} else {
			dayPicker.setItems(dayItems);
			// 一般取到当前天数
			Log.d("Calender Day of month",
					String.valueOf(calendar.get(Calendar.DAY_OF_MONTH)));
			// dayItems is first cut to the shown year and month, so e.g. February offers no 31st.
			// Day of month 1..31 maps to index 0..30.
			String shownYear = yearItems.get(syear);
			fillDaysForMonth(Integer.parseInt(shownYear.substring(0, shownYear.length() - 1)), calendar.get(Calendar.MONTH) + 1);
			// Math.min keeps a day such as 31 inside a 30-entry list, giving index 29.
			int sday = Math.min(calendar.get(Calendar.DAY_OF_MONTH), dayItems.size()) - 1;
			dayPicker.setInitPosition(sday);
		}
	}

	/**
	 * Adds the tree to the content view, then starts the background and content enter animations.
	 */
	private void addAndShow(View view) {
		this.decorView.addView(view);
		this.outmostContainer.startAnimation(backgroundEnterAnimation);
		this.contentContainer.startAnimation(contentEnterAnimation);
	}

	private void showDatePicker(List<String> yearItems,
			List<String> monthItems, List<String> dayItems) {
		this.setupContainer();
		// setupContainer leaves the layout params untouched for the Date style, so the picker is
		// anchored at the bottom here.
		this.layoutParams.gravity = Gravity.BOTTOM;
		this.contentContainer.setLayoutParams(layoutParams);
		this.gravity = Gravity.BOTTOM;
		{
			this.inflateDatePicker(LayoutInflater.from(context), yearItems,
					monthItems, dayItems, this.title, "");
		}
	}

	private void showDatePickerAt(List<String> yearItems,
			List<String> monthItems, List<String> dayItems, String date) {
		this.setupContainer();
		this.layoutParams.gravity = Gravity.BOTTOM;
		this.contentContainer.setLayoutParams(layoutParams);
		this.gravity = Gravity.BOTTOM;
		{
			this.inflateDatePicker(LayoutInflater.from(context), yearItems,
					monthItems, dayItems, this.title, date);
		}
	}

	/**
	 * Only year and month changes alter the number of days, so the day wheel gets no listener.
	 */
	private void setListeners() {
		yearPicker.setListener(this);
		monthPicker.setListener(this);
	}

	/**
	 * Builds the overlay without attaching it: decorView is the Activity's android.R.id.content
	 * view and outmostContainer is inflated with attachToRoot false, so show can add it later. A
	 * context that is not an Activity throws ClassCastException.
	 */
	protected void setupContainer() {
		LayoutInflater inflater = LayoutInflater.from(context);
		Activity activity = (Activity) context;
		decorView = (ViewGroup) activity.getWindow().getDecorView()
				.findViewById(android.R.id.content);
		outmostContainer = (ViewGroup) inflater.inflate(
				R.layout.layout_alertview, decorView, false);
		outmostContainer.setLayoutParams(new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));

		contentContainer = (ViewGroup) outmostContainer
				.findViewById(R.id.content_container);
		contentContainer.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				// Prevent dismissing when clicking inside dialog area.
				return true;
			}
		});

		switch (this.style) {
		case ActionSheet:
			this.layoutParams.gravity = Gravity.BOTTOM;
			int sheetMargin = context.getResources().getDimensionPixelSize(
					R.dimen.margin_actionsheet_left_right);
			this.layoutParams.setMargins(sheetMargin, 0, sheetMargin,
					sheetMargin);
			this.contentContainer.setLayoutParams(layoutParams);
			this.gravity = Gravity.BOTTOM;
			this.inflateActionSheet(inflater);
			break;
		case Alert:
			this.layoutParams.gravity = Gravity.CENTER;
			int margin = context.getResources().getDimensionPixelSize(
					R.dimen.margin_alert_left_right);
			this.layoutParams.setMargins(margin, 0, margin, 0);
			this.contentContainer.setLayoutParams(layoutParams);
			this.gravity = Gravity.CENTER;
			this.inflateAlertDialog(inflater);
			break;
		// Date adds no layout here and falls through to default.
		case Date:

		default:
			break;
		}
	}

	/**
	 * Action-sheet layout: header, button list, and a separate cancel view shown only when
	 * cancelText is set; its click reports index -1.
	 */
	protected void inflateActionSheet(LayoutInflater inflater) {
		ViewGroup groupContainer = (ViewGroup) inflater.inflate(
				R.layout.layout_alertview_actionsheet, contentContainer);
		setupHeader(groupContainer);
		setupButtonList();

		TextView tvCancel = (TextView) this.contentContainer
				.findViewById(R.id.tvAlertCancel);
		if (cancelText != null) {
			tvCancel.setVisibility(View.VISIBLE);
			tvCancel.setText(cancelText);
		}
		tvCancel.setOnClickListener(new ButtonClickListener(-1));
	}

	/**
	 * A null title or message hides its TextView instead of showing empty text.
	 */
	protected void setupHeader(ViewGroup groupContainer) {
		headerContainer = (ViewGroup) groupContainer
				.findViewById(R.id.loAlertHeader);
		TextView tvTitle = (TextView) groupContainer
				.findViewById(R.id.tvAlertTitle);
		TextView tvMsg = (TextView) groupContainer.findViewById(R.id.tvAlertMsg);

		if (title != null) {
			tvTitle.setText(title);
		} else {
			tvTitle.setVisibility(View.GONE);
		}
		if (message != null) {
			tvMsg.setText(message);
		} else {
			tvMsg.setVisibility(View.GONE);
		}
	}

	/**
	 * Runs when the year or month wheel changes: reads both labels without their suffix, resizes
	 * dayItems to that month and moves the day wheel back to the first day. Going from March to
	 * February 2021 cuts the list to 28 and selects "1日".
	 */
	@Override
	public void onLoopChanged(LoopView obj) {
		String str = (String) yearPicker.getItems().get(
				yearPicker.getSelectedItem());
		str = str.substring(0, str.length() - 1);
		String strm = (String) monthPicker.getItems().get(
				monthPicker.getSelectedItem());
		strm = strm.substring(0, strm.length() - 1);

		fillDaysForMonth(Integer.parseInt(str),
				Integer.parseInt(strm));
		dayPicker.setInitPosition(0);
		dayPicker.setItems(dayItems);
	}

	/**
	 * Vertical button list used by the action sheet and by alerts with more than two buttons; item
	 * clicks report the list position, and the cancel footer, added only for the Alert style,
	 * reports -1.
	 */
	@SuppressWarnings({ "deprecation", "unchecked" })
	protected void setupButtonList() {
		ListView listView = (ListView) contentContainer
				.findViewById(R.id.alertButtonListView);

		if (cancelText != null && this.style == Style.Alert) {
			View cancelButton = LayoutInflater.from(context).inflate(
					R.layout.item_alertbutton, null);
			TextView tvCancel = (TextView) cancelButton
					.findViewById(R.id.tvAlert);
			tvCancel.setText(cancelText);
			tvCancel.setClickable(true);
			tvCancel.setTypeface(Typeface.DEFAULT_BOLD);
			tvCancel.setTextColor(context.getResources().getColor(
					R.color.textColor_alert_button_cancel));
			tvCancel.setBackgroundResource(R.drawable.bg_alertbutton_bottom);

			tvCancel.setOnClickListener(new ButtonClickListener(-1));
			listView.addFooterView(cancelButton);
		}

		AlertAdapter adapter = new AlertAdapter(buttons, destructiveButtons);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (itemClickListener != null) {
					itemClickListener.onItemClick(AlertView.this, position);
				}
				dismiss();
			}
		});
	}

	protected void inflateAlertDialog(LayoutInflater inflater) {
		ViewGroup groupContainer = (ViewGroup) inflater.inflate(
				R.layout.layout_alertview_alert, contentContainer);
		setupHeader(groupContainer);

		// Two buttons or fewer sit side by side from viewStubHorizontal with thin dividers between
		// them; more go into a vertical list from viewStubVertical.
		if (buttons.size() <= 2) {
			((ViewStub) contentContainer.findViewById(R.id.viewStubHorizontal))
					.inflate();
			LinearLayout buttonPanel = (LinearLayout) contentContainer
					.findViewById(R.id.loAlertButtons);

			int index = 0;
			for (int i = 0; i < buttons.size(); i++) {
				if (i != 0) {
					View line = new View(context);
					line.setBackgroundColor(context.getResources().getColor(
							R.color.bgColor_divier));
					LinearLayout.LayoutParams lineParams = new LinearLayout.LayoutParams(
							(int) context.getResources().getDimension(
									R.dimen.size_divier),
							ViewGroup.LayoutParams.MATCH_PARENT);
					buttonPanel.addView(line, lineParams);
				}

				View buttonLayout = LayoutInflater.from(context).inflate(
						R.layout.item_alertbutton, null);
				TextView tvAlert = (TextView) buttonLayout
						.findViewById(R.id.tvAlert);
				tvAlert.setClickable(true);
				// A lone button gets the bottom background; with two, the first takes the left and
				// the last the right.
				if (buttons.size() == 1) {
					tvAlert.setBackgroundResource(R.drawable.bg_alertbutton_bottom);
				} else if (i == 0) {
					tvAlert.setBackgroundResource(R.drawable.bg_alertbutton_left);
				} else if (i == buttons.size() - 1) {
					tvAlert.setBackgroundResource(R.drawable.bg_alertbutton_right);
				}
				String otherButton = buttons.get(i);
				tvAlert.setText(otherButton);
				// Matched by reference (==), so only the same String object as cancelText counts
				// as the cancel button.
				if (otherButton == cancelText) {
					tvAlert.setTypeface(Typeface.DEFAULT_BOLD);
					tvAlert.setTextColor(context.getResources().getColor(
							R.color.textColor_alert_button_cancel));
					tvAlert.setOnClickListener(new ButtonClickListener(-1));
					// The decrement makes this button report index - 1 below and leaves the next
					// button's index unchanged: with ["Cancel", "OK"] and cancelText "Cancel",
					// Cancel reports -1 and OK reports 0.
					index--;
				} else {
					if (destructiveButtons != null
							&& destructiveButtons.contains(otherButton)) {
						tvAlert.setTextColor(context
								.getResources()
								.getColor(R.color.textColor_alert_button_destructive));
					}
				}
				// Replaces any listener set above, so each button reports the running index.
				tvAlert.setOnClickListener(new ButtonClickListener(index));
				LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT, 1);
				buttonPanel.addView(buttonLayout, buttonParams);
				index++;
			}
		} else {
			((ViewStub) contentContainer.findViewById(R.id.viewStubVertical))
					.inflate();
			setupButtonList();
		}
	}

	protected void initAnimations() {
		this.contentEnterAnimation = createEnterAnimation();
		this.contentExitAnimation = createExitAnimation();
		this.backgroundEnterAnimation = AnimationUtils.loadAnimation(context,
				R.anim.alertview_bgin);
		this.backgroundExitAnimation = AnimationUtils.loadAnimation(context,
				R.anim.alertview_bgout);
	}

	protected void onInit() {

	}

	public void show() {
		if (!this.isShowing()) {
			addAndShow(outmostContainer);
		}
	}

	/**
	 * True while any view with id outmost_container is inside the content view.
	 */
	public boolean isShowing() {
		return decorView.findViewById(R.id.outmost_container) != null;
	}

	/**
	 * Starts both exit animations; removal waits until the content exit animation ends.
	 */
	public void dismiss() {
		if (isDismissing) {
			return;
		}
		this.contentExitAnimation
				.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationEnd(Animation animation) {
						// Posting defers removal to a later pass of the UI message loop instead of
						// changing the view tree inside the animation callback.
						decorView.post(new Runnable() {
							@Override
							public void run() {
								decorView.removeView(outmostContainer);
								isDismissing = false;
								if (dismissListener != null) {
									dismissListener.onDismiss(AlertView.this);
								}
							}
						});
					}

					@Override
					public void onAnimationStart(Animation animation) {
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
					}
				});
		this.contentContainer.startAnimation(contentExitAnimation);
		this.outmostContainer.startAnimation(backgroundExitAnimation);

		isDismissing = true;
	}

	/**
	 * Uses the current gravity; for gravities other than BOTTOM or CENTER AlertAnimHelper returns
	 * -1, which names no animation resource.
	 */
	public Animation createEnterAnimation() {
		int anim = AlertAnimHelper.getAnimResId(this.gravity, true);
		return AnimationUtils.loadAnimation(context, anim);
	}

	public Animation createExitAnimation() {
		int anim = AlertAnimHelper.getAnimResId(this.gravity, false);
		return AnimationUtils.loadAnimation(context, anim);
	}

	/**
	 * Reports the index fixed at construction, with -1 used for cancel views, and then dismisses.
	 */
	class ButtonClickListener implements View.OnClickListener {
		private int index;

		public ButtonClickListener(int index) {
			this.index = index;
		}

		@Override
		public void onClick(View v) {
			if (itemClickListener != null) {
				itemClickListener.onItemClick(AlertView.this, index);
			}
			dismiss();
		}
	}
}
