/*
 * Renders a ranking list where each row shows an avatar, a user name, a points value and a rank
 * marker. The first three positions get a medal image and the rest get a numbered button. Avatars
 * load asynchronously through ImageLoader2, with a callback that finds the row in the ListView by
 * its position tag. The callback field is initialized during construction, so it exists before any
 * getView call.
 */
package com.lantenix.lexiang.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lantenix.lexiang.R;
import com.lantenix.lexiang.application.ImageLoader2;
import com.lantenix.lexiang.model.FillRankModel;
import com.lantenix.lexiang.ui.CircleImageView;

import java.util.List;

public class FillRankAdapter extends BaseAdapter {
	private ListView listView;
	private Context context;
	private LayoutInflater inflater;
	private List<FillRankModel> models;
	ImageLoader2 imageLoader;
	
	public FillRankAdapter(List<FillRankModel> models, ListView listView,
			Context context) {
		super();
		this.models = models;
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.listView = listView;
		this.imageLoader=new ImageLoader2();
	}
	
	public void setModels(List<FillRankModel> models){
		this.models=models;
		this.notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return models==null?0:models.size();
	}

	@Override
	public Object getItem(int pos) {
		return models==null?null:models.get(pos);
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		FillRankModel model = models.get(position);
		FillRankHolder holder = new FillRankHolder();
		if(view==null)
			view = inflater.inflate(R.layout.adapter_fill_rank,null);
		// The image callback searches for this position tag. A recycled row takes its new
		// position, so a late avatar for its old position no longer finds it.
		view.setTag(position);
		
		holder.faceView=(CircleImageView)view.findViewById(R.id.face_area);
		holder.markView=(Button)view.findViewById(R.id.mark_area);
		holder.nameView=(TextView)view.findViewById(R.id.uname_area);
		holder.pointsView=(TextView)view.findViewById(R.id.points_area);
		holder.topView=(ImageView)view.findViewById(R.id.top_area);
		// Both branches set the visibility of both the medal and the button, because a recycled
		// row may come from the other branch.
		if(position<=2){
			holder.markView.setVisibility(View.GONE);
			switch(position){
				case 0:
					holder.topView.setBackgroundResource(R.drawable.yi);
					break;
				case 1:
					holder.topView.setBackgroundResource(R.drawable.er);
					break;
				case 2:
					holder.topView.setBackgroundResource(R.drawable.san);
					break;
			}
			holder.topView.setVisibility(View.VISIBLE);
		}else{
			holder.topView.setVisibility(View.GONE);
			holder.markView.setVisibility(View.VISIBLE);
			holder.markView.setBackgroundResource(R.drawable.rankbg);
			// Ranks are shown one-based: position 3 displays "4".
			holder.markView.setText(""+(position+1));
		}
		
		// Name and points must be non-null. An empty value still writes an empty string, so no
		// text from a recycled row remains.
		if(!model.getUname().equals(""))
			holder.nameView.setText(model.getUname());
		else
			holder.nameView.setText("");
		
		if(!model.getPoints().equals(""))
			holder.pointsView.setText(model.getPoints());
		else
			holder.pointsView.setText("");
		
		// The logo serves as both placeholder and failure image. It is set first so a recycled row
		// never shows another user's avatar while loading.
		if(!model.getFace().equals("")){
			holder.faceView.setImageResource(R.drawable.logo);
			imageLoader.loadDrawableAsync(position,model.getFace(),imageCallback);
		}else{
			holder.faceView.setImageResource(R.drawable.logo);
		}
		return view;
	}
	
	
	/**
	 * 图片加载
	 */
	ImageLoader2.DrawableCallback imageCallback = new ImageLoader2.DrawableCallback() {
		@Override
		public void onLoadSuccess(Integer position, Drawable drawable) {
			View itemView = listView.findViewWithTag(position);
			if (itemView != null) {
				CircleImageView imgView = (CircleImageView) itemView.findViewById(R.id.face_area);
			 	imgView.setImageDrawable(drawable);
			}
		}
	
		@Override
		public void onLoadFailed(Integer position){
			FillRankModel model = (FillRankModel) getItem(position);
			View itemView = listView.findViewWithTag(position);
			if (itemView != null) {
				CircleImageView imgView = (CircleImageView) itemView.findViewById(R.id.face_area);
			 	imgView.setImageResource(R.drawable.logo);
			}
		}
	};
		
	class FillRankHolder{
		CircleImageView faceView;// 头像
		Button markView;// 排名
		TextView nameView;// 用户昵称
		TextView pointsView;// 豆票
		ImageView topView; // 前三名图标
	}
	

}
