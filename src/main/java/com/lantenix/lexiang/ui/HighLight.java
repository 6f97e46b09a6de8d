package com.lantenix.lexiang.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * A guide mask: show() lays a dim layer over the anchor view with a clear hole around each
 * highlighted view, and beside each hole a tip layout placed by its OnPosCallback. A tap on the
 * mask calls the OnClickCallback and takes the mask away; remove() takes it away too.
 * Built with chained calls: new HighLight(ctx).anchor(v).addHighLight(id, layout, cb).show().
 */
public class HighLight {

	public static class MarginInfo {
		public float topMargin;
		public float leftMargin;
		public float rightMargin;
		public float bottomMargin;
	}

	public interface OnPosCallback {
		/**
		 * rightMargin and bottomMargin are the distances of the highlighted view from the anchor's
		 * right and bottom edges, rectF its bounds in the anchor; set the tip's margins in marginInfo.
		 */
		void getPos(float rightMargin, float bottomMargin, RectF rectF, MarginInfo marginInfo);
	}

	public interface OnClickCallback {
		void onClick();
	}

	private static class ViewPosInfo {
		int viewId;
		int decorLayoutId;
		OnPosCallback onPosCallback;
	}

	private final Context context;
	private View anchor;
	private final List<ViewPosInfo> viewInfos = new ArrayList<ViewPosInfo>();
	private OnClickCallback clickCallback;
	private MaskView maskView;

	public HighLight(Context context) {
		this.context = context;
		if (context instanceof Activity) {
			anchor = ((Activity) context).findViewById(android.R.id.content);
		}
	}

	/** The view group the mask covers (by default the activity's content view). */
	public HighLight anchor(View anchor) {
		this.anchor = anchor;
		return this;
	}

	public HighLight addHighLight(int viewId, int decorLayoutId, OnPosCallback onPosCallback) {
		ViewPosInfo info = new ViewPosInfo();
		info.viewId = viewId;
		info.decorLayoutId = decorLayoutId;
		info.onPosCallback = onPosCallback;
		viewInfos.add(info);
		return this;
	}

	public HighLight setClickCallback(OnClickCallback clickCallback) {
		this.clickCallback = clickCallback;
		return this;
	}

	public void show() {
		if (maskView != null || !(anchor instanceof ViewGroup)) {
			return;
		}
		ViewGroup parent = (ViewGroup) anchor;
		maskView = new MaskView(context);
		int[] anchorLoc = new int[2];
		parent.getLocationInWindow(anchorLoc);
		LayoutInflater inflater = LayoutInflater.from(context);
		for (ViewPosInfo info : viewInfos) {
			View target = parent.findViewById(info.viewId);
			if (target == null) {
				continue;
			}
			int[] loc = new int[2];
			target.getLocationInWindow(loc);
			RectF rect = new RectF(loc[0] - anchorLoc[0], loc[1] - anchorLoc[1],
					loc[0] - anchorLoc[0] + target.getWidth(), loc[1] - anchorLoc[1] + target.getHeight());
			maskView.holes.add(rect);
			MarginInfo margins = new MarginInfo();
			if (info.onPosCallback != null) {
				info.onPosCallback.getPos(parent.getWidth() - rect.right, parent.getHeight() - rect.bottom,
						rect, margins);
			}
			View decor = inflater.inflate(info.decorLayoutId, maskView, false);
			FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			lp.leftMargin = (int) margins.leftMargin;
			lp.topMargin = (int) margins.topMargin;
			lp.rightMargin = (int) margins.rightMargin;
			lp.bottomMargin = (int) margins.bottomMargin;
			maskView.addView(decor, lp);
		}
		maskView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (clickCallback != null) {
					clickCallback.onClick();
				}
				remove();
			}
		});
		parent.addView(maskView, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	public void remove() {
		if (maskView == null) {
			return;
		}
		ViewGroup parent = (ViewGroup) maskView.getParent();
		if (parent != null) {
			parent.removeView(maskView);
		}
		maskView = null;
	}

	/** The dim layer with clear rounded holes. */
	private static class MaskView extends FrameLayout {
		final List<RectF> holes = new ArrayList<RectF>();
		private final Paint clearPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

		MaskView(Context context) {
			super(context);
			setWillNotDraw(false);
			clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
		}

		@Override
		protected void onDraw(Canvas canvas) {
			int layer = canvas.saveLayer(0, 0, getWidth(), getHeight(), null);
			canvas.drawColor(Color.parseColor("#CC000000"));
			float radius = 6 * getResources().getDisplayMetrics().density;
			for (RectF hole : holes) {
				canvas.drawRoundRect(hole, radius, radius, clearPaint);
			}
			canvas.restoreToCount(layer);
		}
	}
}
