/*
 * Builds each row of a task list from the TaskListModel at that position, choosing an
 * advertisement layout when the task type is empty and a task layout otherwise. Picture rows get a
 * horizontally sized GridView backed by DetailImageAdapter; a tap either opens the task's share
 * link through an ACTION_VIEW intent or loads a larger bitmap that qrCallback shows in a lazily
 * created preview dialog. On running type "3" tasks the share button either calls Task.joinTask,
 * whose joinListener finds the task again by id and copies its share text to the clipboard, or
 * copies that text directly. The Context is cast to Activity in the constructor and in qrCallback,
 * so it must be an Activity.
 */
package com.lantenix.lexiang.adapter;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.lantenix.lexiang.R;
import com.lantenix.lexiang.application.ImageLoader2;
import com.lantenix.lexiang.commonlib.adapter.LinearLayoutBaseAdapter;
import com.lantenix.lexiang.commonlib.model.MsgAndCode;
import com.lantenix.lexiang.commonlib.netconn.HttpHelper;
import com.lantenix.lexiang.commonlib.netconn.Task;
import com.lantenix.lexiang.dialog.ImagePreviewDialog;
import com.lantenix.lexiang.model.TaskListModel;
import com.lantenix.lexiang.ui.CircleImageView;
import com.lantenix.lexiang.ui.MulitTextView;
import com.lantenix.lexiang.util.SystemUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer;
import fm.jiecao.jcvideoplayer_lib.newJCVideoPlayerStandard;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class TaskListAdapter extends LinearLayoutBaseAdapter{

	private LayoutInflater inflater;
	ImageLoader2 imageLoader;
	private Context context;
	/**
	 * Scratch state overwritten by every getView call: pictures, imageAdapter and currentTask hold
	 * values for the most recently built row only.
	 */
	private List<String> pictures;
	private DetailImageAdapter imageAdapter;
	private TaskListModel currentTask;
	private String userId;
	/**
	 * Share actions only run when both userId and sessionCode are non-empty.
	 */
	private String sessionCode;
	
	
	/**
	 * Created on the first successful preview load and reused for later previews.
	 */
	ImagePreviewDialog qrDialog;
	
	public TaskListAdapter(Context context, List<TaskListModel> list,String userId,String sessionCode){
		super(context,list);
		setList(list);
		this.context = context;
		this.userId = userId;
		this.sessionCode = sessionCode;
		this.inflater = LayoutInflater.from(context);
		// The cast throws ClassCastException unless the adapter is given an Activity.
		imageLoader = ImageLoader2.getInstance((Activity)this.context);
	}
	
	@Override
	public View getView(int position) {
		// A fresh view and holder are inflated on every call; no view is recycled.
		View convertView = null;
		TaskListModel curo = (TaskListModel)getList().get(position);
		currentTask = curo;
		
		// An empty task type selects the advertisement layout; getTaskType, getUserHead and
		// getTaskReleaseTime must not return null here.
		if(curo.getTaskType().equals("")){
			convertView = inflater.inflate(R.layout.list_item_third_adv, null);
			AdvItemHolder holder = new AdvItemHolder(convertView);
			
			holder.title.setText(curo.getTaskName());
			
			holder.userFace.refreshDrawableState();
			if(!curo.getUserHead().equals("")){
				// The loader is shared, so this size limit also applies to later loads: 120 for
				// advertisement avatars, 100 for task rows, 768 for previews.
				imageLoader.setMaxSize(120);
				imageLoader.displayImage(holder.userFace, curo.getUserHead(),imageCallback); 
			}else{
				holder.userFace.setImageResource(R.drawable.icon_user_001);
			}
			
			pictures = new ArrayList<String>();
			if(curo.getTaskMediaPic() != null && curo.getTaskMediaPic().size()>0){
				pictures = curo.getTaskMediaPic();
			}
			if(pictures != null && pictures.size()> 0){
				holder.picScroll.setVisibility(View.VISIBLE);
				int size = pictures.size();
				float density = this.context.getResources().getDisplayMetrics().density;
		        // Sizes scale with screen density, e.g. 3 pictures at density 2.0 give a 240px
		        // tall grid 720px wide.
		        int itemWidth = (int) (120 * density);
		      
		        int gridWidth = (int)(120 * size * density);
		        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(gridWidth, itemWidth);
		        // Rows without detail text get a 5px top margin above the pictures.
		        if(curo.getTaskDetail() != null && !curo.getTaskDetail().equals("")){
		        	params.setMargins(0, 0, 0, 0);
		        }else{
		        	params.setMargins(0, 5, 0, 0);	
		        }
		       
		        holder.picGrid.setLayoutParams(params);
		        holder.picGrid.setColumnWidth(120);
		        holder.picGrid.setHorizontalSpacing(10);
		        holder.picGrid.setStretchMode(GridView.NO_STRETCH);
		        holder.picGrid.setNumColumns(3);
		        // The share link is stored on the grid so the click listener can read it back from
		        // the clicked item's parent.
		        holder.picGrid.setTag(curo.getTaskShareLink());
		        holder.picGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View itemView,
							int itemPosition, long itemId) {
				
						  // The item's parent is the GridView tagged above, so every picture in an
						  // advertisement row opens the same share link.
						  String url = (String)((View)itemView.getParent()).getTag();
						
						  Intent  intent = new Intent(Intent.ACTION_VIEW);
						  intent.setData(Uri.parse(url));
						  TaskListAdapter.this.context.startActivity(intent);
					}
				});
		        // Display mode 0 is used for advertisement pictures and mode 1 for task-row
		        // pictures.
		        imageAdapter = new DetailImageAdapter(this.context,holder.picGrid,pictures); 
		        imageAdapter.setDisplayMode(0);
		        holder.picGrid.setAdapter(imageAdapter);
			}else{
				holder.picScroll.setVisibility(View.GONE);
			}
		}else{
			convertView = inflater.inflate(R.layout.list_item_third, null);
			ThirdItemHolder holder = new ThirdItemHolder(convertView);
				
			String stitle = curo.getTaskName();
			// Titles over 15 characters are cut, e.g. a 20-character name becomes its first 15
			// characters plus "...".
			if(stitle != null && stitle.length()>15){
				stitle = stitle.substring(0,15)+"...";
			}
			holder.title.setText(stitle);
			holder.price.setText(curo.getTaskAward()+"");
			holder.totalGold.setText(curo.getTaskTotalprice());
			holder.progress.setText(curo.getTaskProgress()+"%");
			
			holder.joinNum.setText(curo.getJoinUser()+"");
			
			// An empty release time marks the task as ended: #f2f2f2 background and the end icon,
			// otherwise white background and the running icon.
			if(curo.getTaskReleaseTime().equals("")){
				holder.itemDiv.setBackgroundColor(Color.parseColor("#f2f2f2"));
				holder.processIcon.setImageResource(R.drawable.process_icon_end);
			}else{
				holder.processIcon.setImageResource(R.drawable.process_icon);
				holder.itemDiv.setBackgroundColor(Color.parseColor("#ffffff"));
			}
			
			holder.userFace.refreshDrawableState();
			if(!curo.getUserHead().equals("")){
				imageLoader.setMaxSize(100);
				imageLoader.displayImage(holder.userFace, curo.getUserHead(),imageCallback); 
			}else{
				holder.userFace.setImageResource(R.drawable.icon_user_001);
			}
			
			if(curo.getTaskType().equals("1")){
				holder.clickText.setText("");
			}else if(curo.getTaskType().equals("2")){
				holder.clickText.setText("");
			}else if(curo.getTaskType().equals("3")){
				holder.clickText.setText("");
				// Type "3" repeats the ended/running check to also toggle the share button: ended
				// tasks hide it, running tasks show it and hide the process icon.
				if(curo.getTaskReleaseTime().equals("")){
					holder.itemDiv.setBackgroundColor(Color.parseColor("#f2f2f2"));
					holder.processIcon.setVisibility(View.VISIBLE);
					holder.processIcon.setImageResource(R.drawable.process_icon_end);
					holder.shareButton.setVisibility(View.GONE);
				}else{
					holder.shareButton.setVisibility(View.VISIBLE);
					holder.processIcon.setVisibility(View.GONE);
					holder.processIcon.setImageResource(R.drawable.process_icon);
					holder.itemDiv.setBackgroundColor(Color.parseColor("#ffffff"));
					// The position goes into the tag so the listener reads the list entry at click
					// time instead of capturing this row's model.
					holder.shareButton.setTag(position);
					holder.shareButton.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View view) {
							int position = Integer.valueOf(view.getTag().toString());

							TaskListModel data = (TaskListModel)getList().get(position);
				
							// joinable tasks are joined first; otherwise a logged-in user just gets the link
							if(data.getCanJoin().equals("true") && !TaskListAdapter.this.userId.equals("") && !TaskListAdapter.this.sessionCode.equals("")){
								Map<String,String> params = new HashMap<String,String>();
								params.put("tid", data.getTaskId());
								params.put("uid", TaskListAdapter.this.userId);
								params.put("scode", TaskListAdapter.this.sessionCode);
								params.put("channelid", SystemUtils.getUmengChannel(TaskListAdapter.this.context));
								
								// The outcome arrives asynchronously in joinListener, which copies
								// the link only after the server reports success.
								Task.joinTask(params, joinListener);
							}else if(!TaskListAdapter.this.userId.equals("") && !TaskListAdapter.this.sessionCode.equals("")){
								// Copied text is the task name, a space, then the share link.
								TaskListAdapter.this.copyShareLink(data.getTaskName()+" "+data.getTaskShareLink());
							}
						}
					});
				}
			}else if(curo.getTaskType().equals("4")){
				holder.clickText.setText("");
			}else if(curo.getTaskType().equals("5")){
				holder.clickText.setText("");
			}else if(curo.getTaskType().equals("6")){
				holder.clickText.setText("");
			}
			// Type "5" shows the video player instead of the picture grid, and the grid's adapter
			// is cleared.
			if(curo.getTaskType().equals("5")){
				holder.picTextDiv.setVisibility(View.GONE);
				holder.videoDiv.setVisibility(View.VISIBLE);
				holder.picGrid.setVisibility(View.GONE);
				holder.picGrid.setAdapter(null);
				pictures = new ArrayList<String>();
				// Media pictures are preferred over share pictures; the first one becomes the
				// video thumbnail.
				if(curo.getTaskMediaPic() != null && curo.getTaskMediaPic().size()>0){
					pictures = curo.getTaskMediaPic();
				}else if(curo.getTaskSharePic() != null && curo.getTaskSharePic().size()>0){
					pictures = curo.getTaskSharePic();
				}
				// The play-time callback only logs the index and time.
				holder.videoPlayer.setOnPlayTimeLister(new JCVideoPlayer.iPlayTimeBack() {
					
					@Override
					public void onPlayTimeBack(int index, String currentTime) {
						Log.i("timechanged",currentTime);
						Log.i("index",String.valueOf(index));
					}
				},position);
				holder.videoPlayer.setMapList(curo.getTaskVedioAdv());
				holder.videoPlayer.setUp(
						curo.getTaskMediaLink(), 1,
						"");
				if(pictures != null && pictures.size() > 0){
					Glide.with(this.context).load(pictures.get(0)).into(holder.videoPlayer.thumbImageView);
				}
			}else{
				holder.picTextDiv.setVisibility(View.VISIBLE);
				holder.videoDiv.setVisibility(View.GONE);
		
				pictures = new ArrayList<String>();
				if(curo.getTaskMediaPic() != null && curo.getTaskMediaPic().size()>0){
					pictures = curo.getTaskMediaPic();
				}else if(curo.getTaskSharePic() != null && curo.getTaskSharePic().size()>0){
					pictures = curo.getTaskSharePic();
				}
				
				if(pictures != null && pictures.size()> 0){
					holder.picScroll.setVisibility(View.VISIBLE);
					int size = pictures.size();
					float density = this.context.getResources().getDisplayMetrics().density;
			        // Thumbnails are 60dp square, e.g. 3 pictures at density 2.0 give 120px items
			        // in a 360px wide grid.
			        int itemWidth = (int) (60 * density);
			        
			        holder.picGrid.setVisibility(View.VISIBLE);
			        int gridWidth = (int)(60 * size * density);
			        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(gridWidth, itemWidth);
			        if(curo.getTaskDetail() != null && !curo.getTaskDetail().equals("")){
			        	params.setMargins(0, 0, 0, 0);
			        }else{
			        	params.setMargins(0, 5, 0, 0);	
			        }
			       
			        holder.picGrid.setLayoutParams(params);
			        
			        holder.picGrid.setColumnWidth(itemWidth);
			        holder.picGrid.setMinimumHeight(itemWidth);
			        holder.picGrid.setGravity(Gravity.LEFT);
			        holder.picGrid.setHorizontalSpacing(10);
			        holder.picGrid.setStretchMode(GridView.NO_STRETCH);
			        // One column per picture keeps all thumbnails in a single horizontal row
			        // inside the scroll view.
			        holder.picGrid.setNumColumns(size);
			        
			        // The grid's tag holds the picture URLs, which the listener indexes by the
			        // tapped position after a bounds check.
			        holder.picGrid.setTag(pictures);
			        holder.picGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent, View itemView,
								int itemPosition, long itemId) {
							List<String> urls = (List<String>)((View)itemView.getParent()).getTag();
							if(itemPosition >= 0 && itemPosition < urls.size()){
								String url = urls.get(itemPosition);
						
								// The limit is raised before loading a larger bitmap for the
								// preview; the result goes to qrCallback.
								imageLoader.setMaxSize(768);
						
								imageLoader.loadBitmapAsync("",url, qrCallback); 
							
							}
						}
					});
			        imageAdapter = new DetailImageAdapter(this.context,holder.picGrid,pictures); 
			        imageAdapter.setDisplayMode(1);
			        holder.picGrid.setAdapter(imageAdapter);
				}else{
					holder.picScroll.setVisibility(View.GONE);
				}
			}
			
			// Detail text over 60 characters is cut to 60 plus "..."; without detail the title is
			// reset to the full task name, undoing the 15-character cut.
			if(curo.getTaskDetail() != null && !curo.getTaskDetail().equals("")){
				String detail = curo.getTaskDetail().toString();
				if(detail.length() > 60){
					detail = detail.substring(0,60)+"...";
				}
				holder.detail.setVisibility(View.VISIBLE);
				holder.detail.setText(detail);
			}else{
				holder.detail.setVisibility(View.GONE);
				holder.title.setText(curo.getTaskName());
			}
		}
		// Each row's tag carries its model.
		convertView.setTag(curo);
		return convertView;
	}
	
	static class ThirdItemHolder{
		@ViewInject(R.id.userface)
		CircleImageView userFace;
		@ViewInject(R.id.item_task_title)
		TextView title;
		@ViewInject(R.id.totalgold)
		TextView totalGold;
		@ViewInject(R.id.item_dianjitext)
		TextView clickText;
		@ViewInject(R.id.item_detail)
		MulitTextView detail;
		@ViewInject(R.id.item_task_price)
		TextView price;
		@ViewInject(R.id.item_task_joinnum)
		TextView joinNum;
		@ViewInject(R.id.item_jindu)
		TextView progress;
		@ViewInject(R.id.horizview)
		HorizontalScrollView picScroll;
		@ViewInject(R.id.item_img_grid)
		GridView picGrid;
		@ViewInject(R.id.process_icon)
		ImageView processIcon;
		@ViewInject(R.id.pictext_div)
		View picTextDiv;
		@ViewInject(R.id.vedio_div)
		View videoDiv;
		@ViewInject(R.id.player_list_video)
		newJCVideoPlayerStandard videoPlayer;
		@ViewInject(R.id.btn_share)
		TextView shareButton;
		@ViewInject(R.id.item_div)
		View itemDiv;
		public ThirdItemHolder(View view){
			 ViewUtils.inject(this, view);
		}
	}
	
	static class AdvItemHolder{
		@ViewInject(R.id.userface)
		CircleImageView userFace;
		@ViewInject(R.id.item_task_title)
		TextView title;
		@ViewInject(R.id.horizview)
		HorizontalScrollView picScroll;
		@ViewInject(R.id.item_img_grid)
		GridView picGrid;
		public AdvItemHolder(View view){
			 ViewUtils.inject(this, view);
		}
	}
	
	/**
	 * Handles the joinTask response: a non-zero code shows the server message, code 0 reads the
	 * task id from the items JSON.
	 */
	HttpHelper.HttpStatusListener joinListener = new HttpHelper.HttpStatusListener() {
		@Override
		public void success(String result) {
			Log.e("task",result);
			MsgAndCode fromJson = MsgAndCode.StringToModel(result);
			// The items string must be a JSON object with a "tid" key; a JSONException is only
			// printed and nothing is copied.
			String msg = fromJson.getitems();
			int code = fromJson.getcode();
	
			
			if(code != 0){
				Toast.makeText(context, fromJson.getmsg(), Toast.LENGTH_SHORT).show();
			}else{
				try {
					JSONObject obj = new JSONObject(msg);
					
					String tid = obj.getString("tid");
					
						// The task is looked up by id because the response arrives after the click
						// and carries no row position.
						TaskListModel curo = findTask(tid);
						
						if(curo != null){
							copyShareLink(curo.getTaskName()+" "+curo.getTaskShareLink());
							// Marking the task as not joinable sends the next share tap straight
							// to the copy branch.
							curo.setCanJoin("false");
						}
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}   
		}
		
		@Override
		public void failed(String result) {
			Log.e("task",result);
			// Any request failure shows a toast with empty text.
			Toast.makeText(context, "", Toast.LENGTH_SHORT).show();
		}
	};
	

	/**
	 * Puts the given text on the clipboard as a plain-text clip labelled "text", then shows a
	 * confirmation toast.
	 */
	private void copyShareLink(String taskShare){
        
        ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);  
        ClipData clip = ClipData.newPlainText("text",taskShare);  
        cm.setPrimaryClip(clip);
        Toast.makeText(context, "\u94fe\u63a5\u9886\u53d6\u6210\u529f\uff0c\u8f6c\u53d1\u83b7\u5f97\u70b9\u51fb\u5373\u53ef\u540e\u53f0\u67e5\u8be2\u6536\u76ca", Toast.LENGTH_SHORT).show();
	}
	
   /**
    * Linear scan of the adapter's list returning the first task whose id equals tid, or null when
    * none matches; each model's task id must be non-null.
    */
   private TaskListModel findTask(String tid){
		
		TaskListModel model = null;
     	for (Iterator iterator = getList().iterator(); iterator.hasNext();) {
     			model = ((TaskListModel)iterator.next());
     			if(model.getTaskId().equals(tid)){
     				return model;
     			}
     	}
     	return null;
	}
   
   /**
    * Avatar loads fall back to the default user icon when the drawable is null or the load fails.
    */
   ImageLoader2.ImageViewCallback imageCallback = new ImageLoader2.ImageViewCallback() {
		
		@Override
		public void onLoadSuccess(ImageView container, Drawable result) {
			if(result != null){
				container.setImageDrawable(result);
			}else{
				container.setImageResource(R.drawable.icon_user_001);
			}
		}
		
		@Override
		public void onLoadFailed(ImageView container) {
			container.setImageResource(R.drawable.icon_user_001);
		}
	};
	
	ImageLoader2.BitmapCallback qrCallback = new ImageLoader2.BitmapCallback() {

		@Override
		public void onLoadSuccess(String url, Bitmap result) {
			// The dialog is built once, not cancelable and full width, then only its image is
			// replaced on later loads.
			if(qrDialog == null){
				qrDialog = new ImagePreviewDialog(context);
				qrDialog.setCancelable(false);
				qrDialog.setFullWidth((Activity)context);
			}
		
		
			qrDialog.setImage(result);
			qrDialog.show();
		
		}

		// A failed preview load is ignored, so the tap gives no visible result.
		@Override
		public void onLoadFailed(String url) {
		}
	};
}
