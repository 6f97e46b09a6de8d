/*
 * Shows a paged grid of screenshots submitted for one task, lets the user tick some of them, then
 * sends approvals to the server or passes rejections to another screen. onCreate checks the login,
 * reads the task id and release time from the intent, inflates the layout and calls initViews,
 * which wires the listeners and calls loadImages for the current page. loadImages parses the reply
 * with Gson into checkImages for page 1 or into moreImages for later pages, and messageHandler
 * then applies the result to the grid adapter. Message 2 clears the grid and reloads; it is sent
 * after an approval succeeds and whenever another activity returns a result.
 */
package com.lantenix.lexiang.usercontroler;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.lantenix.lexiang.IdentitySelection;
import com.lantenix.lexiang.LoginActivityNew;
import com.lantenix.lexiang.R;
import com.lantenix.lexiang.adapter.TaskCheckAdapter;
import com.lantenix.lexiang.application.ImageLoader2;
import com.lantenix.lexiang.commonlib.activity.toolsActivity;
import com.lantenix.lexiang.commonlib.netconn.HttpHelper;
import com.lantenix.lexiang.commonlib.netconn.Task;
import com.lantenix.lexiang.dialog.ImagePreviewDialog;
import com.lantenix.lexiang.dialog.LoadingDialog2;
import com.lantenix.lexiang.model.TaskCheckImageModel;
import com.lantenix.lexiang.ui.MyScrollGridView;
import com.lantenix.lexiang.ui.MyScrollView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MyTaskCheckActivity extends Activity implements View.OnClickListener {

	private String uid;
	private String scode;
	private Context context;
	private View rootView;
	private MyScrollGridView gridView;
	private TaskCheckAdapter adapter;
	private MyScrollView scrollView;
	/**
	 * Sent as the "page" parameter; 1 replaces checkImages, any other value appends through
	 * moreImages.
	 */
	private int page=1;
	private boolean ready=true;
	private View noDataView;
	private LoadingDialog2 loadingDialog;
	/**
	 * Backs the grid adapter, and index i of this list is matched to grid cell i when selections
	 * are collected.
	 */
	private List<TaskCheckImageModel> checkImages=new ArrayList<TaskCheckImageModel>();
	/**
	 * Holds a later page only until messageHandler case 1 appends it to checkImages and clears it.
	 */
	private List<TaskCheckImageModel> moreImages=new ArrayList<TaskCheckImageModel>();
	private TextView titleView;
	private TextView backView;
	private TextView releaseTimeView;
	private TextView picNumView;
	private Button agreeButton;
	private Button cancelButton;
	private View selectAllView;
	private View cancelAllView;
	private String taskId;
	private ImageLoader2 imageLoader;	
	private String releaseTime; //发布时间
	/**
	 * Created on the first successful image load and reused for later previews.
	 */
	ImagePreviewDialog previewDialog;
    ImageLoader2.BitmapCallback imageLoadListener=new ImageLoader2.BitmapCallback(){
        @Override
        public void onLoadFailed(String path) {
            // nothing to do when the image cannot be loaded
        }

        @Override
        public void onLoadSuccess(String path, Bitmap bitmap) {
            // The cast is valid because onCreate sets context to this activity.
            if(previewDialog==null){
				previewDialog=new ImagePreviewDialog(context);		
				previewDialog.setFullWidth((Activity)context);
			}		
			previewDialog.setImage(bitmap);
			previewDialog.show();

        }
    };
	/**
	 * Views are looked up through the rootView field, not the parameter, so onCreate must assign
	 * rootView before calling this.
	 */
	private void initViews(View rootv){
		
		loadingDialog=new LoadingDialog2(context);	
		imageLoader=ImageLoader2.getInstance((Activity)context);
		backView=(TextView)rootView.findViewById(R.id.content_bar_back);
		backView.setOnClickListener(this);
		titleView=(TextView)rootView.findViewById(R.id.content_bar_title);
		titleView.setText("任务审核");
		releaseTimeView=(TextView)rootView.findViewById(R.id.text_releastime);
		// releaseTime is read from the intent in onCreate before this runs.
		releaseTimeView.setText(releaseTime);
		picNumView=(TextView)rootView.findViewById(R.id.taskpic_num);
		scrollView=(MyScrollView)rootView.findViewById(R.id.home_scroll);
		noDataView=rootView.findViewById(R.id.nodata_div);
		gridView=(MyScrollGridView)rootView.findViewById(R.id.gridlist);
		agreeButton=(Button)rootView.findViewById(R.id.btn_agree);
		cancelButton=(Button)rootView.findViewById(R.id.btn_cancel);
		selectAllView=rootView.findViewById(R.id.btn_selall);
		cancelAllView=rootView.findViewById(R.id.btn_cancelall);
		agreeButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
		selectAllView.setOnClickListener(this);
		cancelAllView.setOnClickListener(this);	
		
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// position indexes checkImages, the same list the adapter displays, and the
				// model's script path is the image that gets loaded.
				final String imgpath=checkImages.get(position).getO_task_script();
				imageLoader.setMaxSize(640);
				// The bitmap arrives in imageLoadListener, which fills and shows the preview
				// dialog.
				imageLoader.loadBitmapAsync("pre", imgpath, imageLoadListener);
			}
		});		
		//显示第一页图片
		loadImages();		
		
	}
	
	private void loadImages(){
		// If a loading dialog is already showing it is shown again; otherwise any old one is
		// dismissed and replaced by a new one.
		if(loadingDialog!=null&&loadingDialog.isShowing()){
			loadingDialog.show();
		}else{
			if(loadingDialog!=null) loadingDialog.dismiss();
			loadingDialog=new LoadingDialog2(context);
			loadingDialog.show();
		}
		final Map<String,String>tempMap=new HashMap<String,String>();
		tempMap.put("uid", this.uid);
		tempMap.put("scode", this.scode);
		tempMap.put("taskid", this.taskId);
		tempMap.put("page", String.valueOf(this.page));
		// The reply is JSON with "code", "msg", "items" (the image list) and "count" (the total
		// shown in picNumView).
		Task.getTaskUnCheckedImage(tempMap, new HttpHelper.HttpStatusListener(){
			@Override
			public void failed(String err) {
				if(loadingDialog!=null)loadingDialog.hide();
				Toast.makeText(context, "请检查网络", Toast.LENGTH_SHORT).show();;
			}
			@Override
			public void success(String response) {
				try{
					JSONObject rep = new JSONObject(response);
					int code=rep.getInt("code");
					String msg=rep.getString("msg");
					if(code!=0){
						if(loadingDialog!=null)loadingDialog.hide();
						Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
						// The no-data view appears only when nothing is displayed yet, so a failed
						// later page leaves the existing grid visible.
						if(checkImages.size()==0)noDataView.setVisibility(View.VISIBLE);
					}else{
						noDataView.setVisibility(View.GONE);

						String itemsString=rep.getString("items");							
						String countString=rep.getString("count");							
						picNumView.setText("共"+countString+"张截图");
						// Only fields of TaskCheckImageModel marked with @Expose are filled from
						// the JSON.
						Gson gson = new GsonBuilder()
						.excludeFieldsWithoutExposeAnnotation().create();	
						if(page==1){
							try{
								checkImages=gson.fromJson(itemsString,new TypeToken<List<TaskCheckImageModel>>(){}.getType());
								// The adapter is replaced through messageHandler, which was
								// created on the main thread with the activity, so the view work
								// runs there whatever thread delivers this callback.
								messageHandler.sendEmptyMessage(0);
							}catch (Exception e) {
								// A Gson parse failure only hides the loader; the grid keeps its
								// earlier contents.
								if(loadingDialog!=null)loadingDialog.hide();
							}
						}else{							

							try{
								moreImages=gson.fromJson(itemsString,new TypeToken<List<TaskCheckImageModel>>(){}.getType());
								messageHandler.sendEmptyMessage(1);
							}catch (Exception e) {
								if(loadingDialog!=null)loadingDialog.hide();
							}
							
						}
					}						
												
				}catch (JSONException e){
					// Bad JSON or a missing key hides the loader and shows the no-data view if
					// nothing has loaded yet.
					e.printStackTrace();
					if(loadingDialog!=null)loadingDialog.hide();
					if(checkImages.size()==0)noDataView.setVisibility(View.VISIBLE);
				}
				
			}
			
		});
	}
	
	Handler messageHandler=new Handler(){
		@Override
		public void handleMessage(Message msg){
			// what 0 shows the first page, 1 appends a later page, 2 clears the grid and reloads.
			switch(msg.what){
			case 0:
				// A new adapter is built over checkImages because loadImages replaced that list
				// with a new object for page 1.
				adapter=new TaskCheckAdapter(checkImages, context, gridView);
				gridView.setAdapter(adapter);
				
				if(loadingDialog!=null&&loadingDialog.isShowing()){
					loadingDialog.dismiss();
				}
				ready=true;
				break;
			case 1:
				Log.d("Message", "二次及以后");
				if(loadingDialog!=null&&loadingDialog.isShowing()){
					loadingDialog.dismiss();
				}					
		
				// If no adapter exists yet, moreImages is left as is and nothing is appended; an
				// empty later page only shows the "no more data" toast.
				if(adapter!=null){
					if(moreImages.size()>0){
						checkImages.addAll(moreImages);
						adapter.setItems(checkImages);
						moreImages.clear();
					}else{
						Toast.makeText(context, "没有更多数据", Toast.LENGTH_SHORT).show();
					}
					
				}
				ready=true;
				break;
			case 2: //刷新数据
				// The reload uses the current page value, so with page 1 it replaces the cleared
				// list.
				clearAdapter();
				loadImages();
				break;
			default:
				break;
			}			
		}
	};
	/**
	 * Empties checkImages in place and puts a new adapter over the empty list so old cells and
	 * their check tags disappear; nothing changes when the grid has no adapter or no items.
	 */
	public void clearAdapter(){
		TaskCheckAdapter taa=(TaskCheckAdapter)gridView.getAdapter();
		if(taa!=null&&taa.getCount()>0){
			checkImages.clear();
			gridView.setAdapter(new TaskCheckAdapter(checkImages, context, gridView));	
		}
	}
	
	/**
	 * oidStr is the "0|0,oid|uid,..." string built in onClick. On success the server's "items"
	 * text is shown and message 2 reloads the grid.
	 */
	public void confirmPass(final String oidStr){
		AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.Msgdialog);
		builder.setTitle("截图审核");
		builder.setMessage("是否要通过选中的截图？"); 
		builder.setPositiveButton("确定",new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			if(loadingDialog!=null&&loadingDialog.isShowing()){
				loadingDialog.show();
			}else{
				if(loadingDialog!=null) loadingDialog.dismiss();
				loadingDialog=new LoadingDialog2(context);
				loadingDialog.show();
			}
			Map<String,String>tempMap=new HashMap<String,String>();
			tempMap.put("uid", uid);
			tempMap.put("scode", scode);
			tempMap.put("tid", taskId);
			tempMap.put("status", "2");
			tempMap.put("oidstr", oidStr);
			Task.VerifyTaskOrder(tempMap, new HttpHelper.HttpStatusListener(){
				@Override
				public void failed(String err) {
					if(loadingDialog!=null)loadingDialog.hide();
					Toast.makeText(context, err, Toast.LENGTH_SHORT).show();
				}
				@Override
				public void success(String response) {
					try {
						JSONObject rep = new JSONObject(response);
						int code=rep.getInt("code");
						String msg=rep.getString("msg");
						// The loader is hidden before the code is checked, so both the error and
						// the success branch end with it hidden.
						if(loadingDialog!=null)loadingDialog.hide();
						if(code!=0){
							Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
						}else{
							String itemsString=rep.getString("items");
							Toast.makeText(context, itemsString, Toast.LENGTH_SHORT).show();							
							messageHandler.sendEmptyMessage(2);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
				}
				
			});	
					
			// The confirm dialog closes as soon as the request is started, without waiting for the
			// reply.
			dialog.dismiss();
		  }
		});
		builder.setNegativeButton("取消",new DialogInterface.OnClickListener() {		
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});	
		builder.create().show();	
	}
	
	@Override
	public void onActivityResult(int requestCode,int resultCode,Intent data){
		super.onActivityResult(requestCode, resultCode, data);
		// requestCode and resultCode are not checked, so any returning activity, including a
		// cancelled rejection screen, triggers a clear and reload.
		messageHandler.sendEmptyMessage(2);
	}
	
	@Override
	public void onClick(View v) {
		// "0|0" is the starting value; each ticked cell appends ",o_id|o_uid", so ticking cells 0
		// and 2 with ids 15/7 and 18/9 gives "0|0,15|7,18|9". If the string still equals "0|0",
		// nothing was ticked.
		String oidList="0|0";
		switch(v.getId()){
		case R.id.content_bar_back:
			finish();
			break;
		case R.id.btn_selall:
			if(gridView!=null){
				for(int i=0;i<gridView.getCount();i++){
					// The selection state lives only in the visibility of the "chk"+i and
					// "nochk"+i views inside each cell; selecting all shows every check and hides
					// every empty box.
					ImageView chkimg=(ImageView)gridView.findViewWithTag("chk"+i);
					ImageView nochkimg=(ImageView)gridView.findViewWithTag("nochk"+i);
					chkimg.setVisibility(View.VISIBLE);
					nochkimg.setVisibility(View.GONE);			
				}		
			}
			break;
		case R.id.btn_cancelall:
			if(gridView!=null){
				for(int i=0;i<gridView.getCount();i++){
					ImageView chkimg=(ImageView)gridView.findViewWithTag("chk"+i);
					ImageView nochkimg=(ImageView)gridView.findViewWithTag("nochk"+i);
					chkimg.setVisibility(View.GONE);
					nochkimg.setVisibility(View.VISIBLE);
				}
			}
			break;
		case R.id.btn_agree:
			if(gridView!=null){
				for(int i=0;i<gridView.getCount();i++){
					ImageView chkimg=(ImageView)gridView.findViewWithTag("chk"+i);
					// A visible check image marks cell i as ticked, and its ids are read from
					// checkImages at the same index.
					if(chkimg.getVisibility()==View.VISIBLE){
						oidList+=","+checkImages.get(i).getO_id()+"|"+checkImages.get(i).getO_uid();
					}
				}
			}	
			if(oidList.equals("0|0")){
				Toast.makeText(context, "还没有选择用户截图", Toast.LENGTH_SHORT).show();	
			}else{
				confirmPass(oidList);
			}
			break;
		case R.id.btn_cancel:
			if(gridView!=null){
				for(int i=0;i<gridView.getCount();i++){
					ImageView chkimg=(ImageView)gridView.findViewWithTag("chk"+i);
					if(chkimg.getVisibility()==View.VISIBLE){
						oidList+=","+checkImages.get(i).getO_id()+"|"+checkImages.get(i).getO_uid();					
					}
				}
			}	
			if(oidList.equals("0|0")){
				Toast.makeText(context, "还没有选择用户截图", Toast.LENGTH_SHORT).show();			
			}else{
				// Rejections are finished in UserRefuseAuditingActivity with request code 10, and
				// onActivityResult reloads the grid when it returns.
				Intent injectIntent=new Intent(this,UserRefuseAuditingActivity.class);
				injectIntent.putExtra("oidlist", oidList);
				injectIntent.putExtra("taskid", taskId);
				startActivityForResult(injectIntent, 10);
			}
			break;
		default:
			break;			
		}				
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context=this;
		Map<String,String> vlmap=toolsActivity.validatelogin();
		// A "login" key sends the user to the login screen, and mtype "0" sends them to identity
		// selection. In both cases no layout is set and initViews does not run.
		if(vlmap.containsKey("login")){
			Intent loginIntent=new Intent(context,LoginActivityNew.class);
			startActivity(loginIntent);
		}else{
			if(vlmap.get("mtype").toString().equals("0")){
				Intent loginIntent=new Intent(context,IdentitySelection.class);
				startActivity(loginIntent);
			}else{
				this.uid=vlmap.get("uid").toString();
				this.scode=vlmap.get("scode").toString();		
				
				Intent ownIntent=getIntent();
				// Missing extras default to task id "0" and an empty release time.
				this.taskId=ownIntent.hasExtra("taskid")?ownIntent.getStringExtra("taskid"):"0";
				this.releaseTime=ownIntent.hasExtra("limittime")?ownIntent.getStringExtra("limittime"):"";
				
				// rootView must be assigned before initViews, which looks up every view through
				// this field.
				this.rootView=getLayoutInflater().inflate(R.layout.activity_my_task_check, null);
				setContentView(rootView);				
				initViews(rootView);
			}
		}

	}

	
	
}
