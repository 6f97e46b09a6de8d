/*
 * Shows a user's home page: a profile header, a task list and a document list, with a follow
 * button and pull-to-refresh. onCreate reads the "homeuid" extra, then initViews checks the login
 * state and, only for a logged-in user whose mtype is not "0", binds the views and starts
 * loadUserInfo and loadHomeData. Their network callbacks fill the header directly, pass the parsed
 * lists to uiHandler and start avatarLoader on a background thread, which reports back through
 * avatarHandler. The fields uid, scode and homeUid are sent with every request, while taskModels,
 * docModels, avatarUrl and avatarBitmap carry data from the loaders to the handlers.
 */
package com.lantenix.lexiang.usercontroler;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.lantenix.lexiang.IdentitySelection;
import com.lantenix.lexiang.LoginActivityNew;
import com.lantenix.lexiang.R;
import com.lantenix.lexiang.TaskInfoActivity;
import com.lantenix.lexiang.dialog.LoadingDialog2;
import com.lantenix.lexiang.adapter.DocumentListAdapter;
import com.lantenix.lexiang.adapter.TaskListAdapter2;
import com.lantenix.lexiang.commonlib.activity.toolsActivity;
import com.lantenix.lexiang.commonlib.model.UserInfoModel;
import com.lantenix.lexiang.commonlib.netconn.Document;
import com.lantenix.lexiang.commonlib.netconn.HttpHelper;
import com.lantenix.lexiang.commonlib.netconn.Task;
import com.lantenix.lexiang.commonlib.netconn.User;
import com.lantenix.lexiang.model.DocumentListModel;
import com.lantenix.lexiang.model.TaskListModel;
import com.lantenix.lexiang.scenes.activity.DocumentDetailActivity;
import com.lantenix.lexiang.ui.MyScrollView;
import com.lantenix.lexiang.ui.PullDownScrollView;
import com.lantenix.lexiang.ui.RoundImageView;
import com.lantenix.lexiang.ui.ScrollListView;
import com.lantenix.lexiang.ui.RefreshHeaderView;
import com.lantenix.lexiang.util.ContextUtil;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MyHomePageActivity extends Activity implements View.OnClickListener,PullDownScrollView.RefreshListener{

	/**
	 * Set to this activity in onCreate before initViews runs, and used for every toast, intent and
	 * dialog here.
	 */
	private Context context;
	private TaskListAdapter2 taskAdapter;
	private DocumentListAdapter documentAdapter;
	
	private TextView titleText;
	private View backButton;
	private ScrollListView taskList,docList;
	private RoundImageView faceImage;
	private ImageView sexImage;
	private TextView unameText,fansNumText,loginTimeText;
	private TextView followButton;//关注
	private View taskMoreDiv,docMoreDiv;//更多数据 
	private View noDataDiv,noDataDiv1;
	
	/**
	 * uid and scode come from the login map and go with every request; homeUid is the profile
	 * being shown and is "" when the extra is absent.
	 */
	private String uid,scode,homeUid;
	/**
	 * Written by the avatarLoader thread and read on the main thread by avatarHandler after the
	 * message arrives.
	 */
	private Bitmap avatarBitmap;
	
	private LoadingDialog2 loadingDialog;
	
	/**
	 * Replaced by each successful loadHomeData rather than appended to; the item-click listeners
	 * look up models in these lists by position.
	 */
	private List<TaskListModel> taskModels = new ArrayList<TaskListModel>();
	private List<DocumentListModel>docModels=new ArrayList<DocumentListModel>();
	
	private PullDownScrollView pullDownScrollView;
	private MyScrollView scrollView;
	
	private void initViews(){
		// A "login" key in the result means the user is not logged in, so the login screen is
		// started and none of the views below are bound.
		Map<?, ?> userinfomap=toolsActivity.validatelogin();
		 if(userinfomap.containsKey("login")){
			 Intent intent=new Intent(context,LoginActivityNew.class);
			 startActivity(intent);
		 }else{
			 String mtype=userinfomap.get("mtype").toString();
			 // An mtype of "0" sends the user to identity selection instead, again without binding
			 // views or loading data.
			 if(mtype.equals("0")){
				 Intent intent=new Intent(context,IdentitySelection.class);
				 startActivity(intent); 
			 }else{
				 uid=userinfomap.get("uid").toString();
				 scode=userinfomap.get("scode").toString();
				 loadingDialog=new LoadingDialog2(context);

				 taskList=(ScrollListView)findViewById(R.id.list_mytask);//动作列表
				 docList=(ScrollListView)findViewById(R.id.list_mydocment);
				 pullDownScrollView = ((com.lantenix.lexiang.ui.PullDownScrollView) findViewById(R.id.refresh_root)); 
				 scrollView = ((com.lantenix.lexiang.ui.MyScrollView) findViewById(R.id.home_scroll)); 
				 // This activity is the refresh listener, so a pull gesture lands in onRefresh.
				 pullDownScrollView.setRefreshListener(this);
				 pullDownScrollView.setPullDownElastic(new RefreshHeaderView(context));
				
				backButton = findViewById(R.id.content_bar_back);
				backButton.setOnClickListener(this);
				titleText = (TextView) findViewById(R.id.content_bar_title);
				docMoreDiv=findViewById(R.id.div_docmore);
				taskMoreDiv=findViewById(R.id.div_taskmore);
				noDataDiv=findViewById(R.id.nodata_div);
				noDataDiv1=findViewById(R.id.nodata_div1);
				followButton=(TextView)findViewById(R.id.btn_follow);
				followButton.setOnClickListener(this);
				taskMoreDiv.setOnClickListener(this);
				docMoreDiv.setOnClickListener(this);
				
				unameText=(TextView)findViewById(R.id.txt_uname);
				fansNumText=(TextView)findViewById(R.id.txt_fansnum);
				faceImage=(RoundImageView)findViewById(R.id.facepic);
				sexImage=(ImageView)findViewById(R.id.img_sex);
				loginTimeText=(TextView)findViewById(R.id.txt_logintime);
				// The follow button is hidden only when the page being viewed belongs to the
				// logged-in user.
				if(uid.equals(homeUid)){
					followButton.setVisibility(View.GONE);
				}else{
					followButton.setVisibility(View.VISIBLE);
				}
				
				taskList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						TaskListModel tm=taskModels.get(position);
						String taskid=tm.getTaskId();
						// A task with an empty id is not opened.
						if(!taskid.equals("")){
							Intent intent=new Intent(context,TaskInfoActivity.class);
							intent.putExtra("taskid", taskid);
							intent.putExtra("tasktype", tm.getTaskType());
							intent.putExtra("channel", tm.getShareChannel());
							startActivity(intent);
						}
					}
				});
				
				docList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						
						DocumentListModel dlm=docModels.get(position);
				        // Every displayed field of the clicked document is copied into extras
				        // under fixed keys.
				        Intent intent=new Intent(context,DocumentDetailActivity.class);
				        intent.putExtra("docid", dlm.getDocid());
				        intent.putExtra("uname", dlm.getUname());
				        intent.putExtra("face", dlm.getFace());
				        intent.putExtra("uid", dlm.getUid());
				        intent.putExtra("age", dlm.getAge());
				        intent.putExtra("sex", dlm.getSex());
				        intent.putExtra("sendtime", dlm.getUsersendtime());
				        intent.putExtra("city", dlm.getCityname());
				        intent.putExtra("content", dlm.getContent());
				        intent.putExtra("replynum", dlm.getCommentnum());
				        intent.putExtra("goodnum", dlm.getLikednum());
				        intent.putExtra("eachother", dlm.getEachother());
				        intent.putExtra("isclickgood", dlm.getIsclickgood());
				        startActivity(intent);
					}
				});
				
				// Both requests start independently, so their callbacks can arrive in either
				// order.
				loadUserInfo();
				loadHomeData();
			 }
		 }
	}
	
	/**
	 * A response with code 0 switches the button to the followed style; other codes only show msg. Only a
	 * JSON error or a request failure shows an error toast.
	 */
	private void followUser(){
		
		Map<String, String> map=new HashMap<String, String>();
		map.put("uid", uid);
		map.put("scode", scode);
		map.put("touid", homeUid);
		Document.add_follow(map, new HttpHelper.HttpStatusListener() {
			
			@Override
			public void success(String result) {
				
			   try {

				   JSONObject resultObj=new JSONObject(result);
				   String msg=resultObj.getString("msg");
				   Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
				   if(resultObj.getInt("code")==0){
					   followButton.setBackgroundResource(R.drawable.followedbtnbg);
					   followButton.setText("已关注");
					   followButton.setTextColor(Color.parseColor("#333333"));
				   }
				   
				} catch (JSONException e) {
					Toast.makeText(context, e.getMessage(), Toast.LENGTH_SHORT).show();
				}
				
			}
			
			@Override
			public void failed(String failedmsg) {
				Toast.makeText(context, failedmsg, Toast.LENGTH_SHORT).show();
			}
		});
	}
	
	/**
	 * Created without a looper, so it runs on the thread that builds the activity. A what of 1
	 * rebuilds the document adapter, and any other value, which loadHomeData sends as 0, rebuilds
	 * the task adapter. Each message creates a new adapter over the current list instead of
	 * updating the old one.
	 */
	Handler uiHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			
			Log.d("Message", msg.toString());
			switch (msg.what) {
			
			case 1:
				// An empty list still gets an adapter, so the old rows are cleared, and a "no more
				// data" toast is shown.
				if(docModels.size()==0){
		        	 Toast.makeText(context, "没有更多数据", Toast.LENGTH_SHORT).show();
		         }
				documentAdapter=new DocumentListAdapter(docModels, docList, context, uid, scode);
		        docList.setAdapter(documentAdapter);
		        
				break;
			default:
				Log.d("Myhomepage", "task");
				if(taskModels.size()==0){
		        	 Toast.makeText(context, "没有更多数据", Toast.LENGTH_SHORT).show();
		         }
				taskAdapter=new TaskListAdapter2(taskModels, taskList, context, 2, 0, 0);
		         taskList.setAdapter(taskAdapter);
				break;
			}
		}
	};
	
	
	/**
	 * 加载用户信息
	 */
	private void loadUserInfo(){
		
		Map<String, String> map=new HashMap<String, String>();
		ContextUtil.prepare(context);
		map.put("uid", uid);
		map.put("scode", scode);
		map.put("homeuid", homeUid);
		User.getHomeUserInfo(map, new HttpHelper.HttpStatusListener() {
			
			@Override
			public void success(String result) {
				System.out.println(result);
				 try {
					 JSONObject jsonObject=new JSONObject(result);
					 // A nonzero code leaves the header as it is, with no message.
					 if(jsonObject.getInt("code")==0){
						 String itemsObj=jsonObject.getString("items");
						 UserInfoModel infos=UserInfoModel.StringToModel(itemsObj);
						 
						titleText.setText(infos.getuname());  
						unameText.setText(infos.getuname());
						fansNumText.setText(infos.getFanscount());
						loginTimeText.setText(infos.getLogintime());
						
						// Only "女" changes the sex icon; any other value keeps whatever the layout
						// shows.
						if(infos.getsex().equals("女")){
							sexImage.setImageResource(R.drawable.doc_sex_female);
						}
						
						// A non-empty face URL is stored for avatarLoader and fetched off the main
						// thread; an empty one shows the default icon at once.
						if(!infos.getface().equals("")){
							avatarUrl=infos.getface();
							new Thread(avatarLoader).start();
						}else{
							faceImage.setImageResource(R.drawable.icon_user_001);
						}
					 }
					 
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			}
			
			@Override
			public void failed(String failedmsg) {
				System.out.println(failedmsg);
				Toast.makeText(context, "请检查网络", Toast.LENGTH_SHORT).show();
			}
		});
	}
	
	
	/**
	 * 加载主页动作列表,文档列表
	 */
	public void loadHomeData(){

		Map<String, String> map=new HashMap<String, String>();
		map.put("uid", uid);
		map.put("scode", scode);
		map.put("homeuid", homeUid);
		Task.getMyHomeDataList(map, new HttpHelper.HttpStatusListener() {
			
			@Override
			public void success(String result) {
				// Both placeholders are hidden on any delivered response, even one whose code is
				// nonzero.
				noDataDiv.setVisibility(View.GONE);
				noDataDiv1.setVisibility(View.GONE);
				if(loadingDialog!=null){
					loadingDialog.hide();
				}
				try {

					final JSONObject resultObj=new JSONObject(result);
					int code=resultObj.getInt("code");
					String msg=resultObj.getString("msg");
					String itemsObj=resultObj.getString("items");
					
					if(code==0){
						JSONObject jsonObject=new JSONObject(itemsObj);
						String tasklist=jsonObject.getString("task");
						String doclist=jsonObject.getString("doc");
						
						// Only fields marked with @Expose are filled from the JSON.
						Gson gson=new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
						try {
							//动作列表
							taskModels=gson.fromJson(tasklist,  new TypeToken<List<TaskListModel>>(){}.getType());
							// The task message is sent before the documents are parsed, so a bad
							// document list still leaves the task list shown.
							uiHandler.sendEmptyMessage(0);
							//文档列表
							docModels=gson.fromJson(doclist, new TypeToken<List<DocumentListModel>>(){}.getType());
							uiHandler.sendEmptyMessage(1);
						} catch (Exception e) {
							Log.d("Message", e.toString());			
							if(loadingDialog!=null){
								loadingDialog.hide();
							}	
						}
					}else{
						// A nonzero code shows the server's msg.
						Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void failed(String failedmsg) {
				if(loadingDialog!=null){
					loadingDialog.hide();
				}
				// A failed request shows both no-data placeholders in place of the lists.
				noDataDiv.setVisibility(View.VISIBLE);
				noDataDiv1.setVisibility(View.VISIBLE);
			}
		});
	}
	
	/**
	 * Downloads avatarUrl and decodes it to a bitmap. It runs on a thread started by loadUserInfo
	 * because network access is not allowed on the main thread.
	 */
	Runnable avatarLoader=new Runnable() {
		
		@Override
		public void run() {
			
			URL head;
			try {
				head = new URL(avatarUrl);
				URLConnection conn = head.openConnection();
				conn.connect();
				InputStream is = conn.getInputStream();
				BitmapFactory.Options options=new BitmapFactory.Options();  
	    		// For example, a 300×300 source decodes to about 100×100, which is one ninth of
	    		// the pixels.
	    		options.inSampleSize = 3;  //图片长宽为原来的1/3
				avatarBitmap = BitmapFactory.decodeStream(is,null,options);
				is.close();
				
				Message m = new Message();
				Bundle b = new Bundle();
				m.setData(b);
				// decodeStream returns null for data it cannot decode, which is reported as what
				// 1, the same as an I/O error.
				avatarHandler.sendEmptyMessage(avatarBitmap!=null?0:1);
			} catch (IOException e) {
				e.printStackTrace();
				avatarHandler.sendEmptyMessage(1);			
			}
		}
	};
	
	/**
	 * What 0 shows the decoded bitmap. What 1 (an I/O failure or an undecodable image) falls back to the default icon.
	 */
	Handler avatarHandler=new Handler(){

		@Override
		public void handleMessage(Message msg) {
			
			switch (msg.what) {
			case 0:
				faceImage.setImageBitmap(avatarBitmap);
				break;
			case 1:
				faceImage.setImageResource(R.drawable.icon_user_001);
				break;

			default:
				break;
			}
		}	
	};
	/**
	 * Set by loadUserInfo just before the avatarLoader thread starts.
	 */
	private String avatarUrl;
	@Override
	public void onClick(View v) {
		Intent intent;
		// Back closes the page. The two "more" areas open the full task or document list for the
		// same homeuid, and the follow button sends the follow request.
		switch (v.getId()) {
		case R.id.content_bar_back:
			finish();
			break;
		case R.id.div_taskmore:
			intent=new Intent(this, UserTaskListActivity.class);
			intent.putExtra("homeuid", homeUid);
			startActivity(intent);
			break;
		case R.id.div_docmore:
			intent=new Intent(this, UserDocumentListActivity.class);
			intent.putExtra("homeuid", homeUid);
			startActivity(intent);
			break;
		case R.id.btn_follow:
			followUser();
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_home_page);
		this.context=this;
		Intent intent=getIntent();
		// Falling back to "" keeps homeUid non-null for the requests and for the comparison with
		// uid in initViews.
		homeUid=intent.hasExtra("homeuid")?intent.getStringExtra("homeuid"):"";


		initViews();
	}

	@Override
	public void onRefresh(PullDownScrollView view) {

		// After a 2000 ms delay on the main thread both loads start again. The refresh header is
		// closed right away with the current time in yyyy-MM-dd HH:mm:ss form, without waiting for
		// the responses.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				
				loadUserInfo();
				loadHomeData();
				
				SimpleDateFormat format = new SimpleDateFormat(
						"yyyy-MM-dd HH:mm:ss", Locale.getDefault());
				String date = format.format(new Date());
				pullDownScrollView.finishRefresh("上次刷新时间:" + date);		
			}
		}, 2000);
	
	}
}
