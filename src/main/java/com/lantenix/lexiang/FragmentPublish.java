/*
 * Shows the publishing menu only to a logged-in user whose account type is set, otherwise sending
 * them to login or identity selection. Each menu button starts a publishing screen for a result
 * with its own request code. onActivityResult maps that code back to a task label and shows the
 * returned message as a toast. The user id and session code come from
 * toolsActivity.validatelogin() when the view is created.
 */
package com.lantenix.lexiang;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.lantenix.lexiang.commonlib.activity.toolsActivity;
import com.lantenix.lexiang.publish.PublicVoteTaskActivity;
import com.lantenix.lexiang.publish.PublishClickTaskActivity;
import com.lantenix.lexiang.publish.PublishFilmreviewTaskActivity;
import com.lantenix.lexiang.publish.PublishLikeTaskActivity;
import com.lantenix.lexiang.publish.PublishMovieTaskActivity;
import com.lantenix.lexiang.publish.PublishShareTaskActivity;
import com.lantenix.lexiang.scenes.activity.PublishDocumentActivity;

import java.util.Map;

public class FragmentPublish extends Fragment implements View.OnClickListener{
	
	private Context hostActivity;
 
	private String userId,sessionCode;
	private View contentBarBack;
	private View publishDocumentButton;
	private View clickTaskButton,movieTaskButton;
	private View filmReviewTaskButton,likeTaskButton;
	private View voteTaskButton;
	private View shareTaskButton;
      
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		hostActivity = getActivity(); 
		 View view;
		 String tag = hostActivity.getClass().getName();
	     // The map decides the branch: a "login" key means not logged in, an "mtype" of "0" means
	     // no identity chosen yet, and otherwise "uid" and "scode" are read.
	     Map result = toolsActivity.validatelogin(); 
	     // Not logged in: open the login screen and switch the hall back to its first tab
	     if(result.containsKey("login"))
	     {startActivity(new Intent(hostActivity,LoginActivityNew.class));
	     // The tab is reset only when the host's class name contains GuestHallActivity past index
	     // 0, so the cast runs only for that host.
	     if (tag.indexOf("GuestHallActivity")>0)
	       {((GuestHallActivity)hostActivity).getTabHost().setCurrentTab(0);}  
	     	// Returning a null view leaves the fragment without a UI while the other screen opens.
	     	view = null;}
	     else{if(result.get("mtype").toString().equals("0")){
	    	 startActivity(new Intent(hostActivity,IdentitySelection.class));
	    	 view = null;
	     }
	     else{
	          userId = result.get("uid").toString();   
		      sessionCode = result.get("scode").toString();
		      view = inflater.inflate(R.layout.fragment_publish, container, false);    
		      // initViews runs only in this branch, so the button fields stay null whenever login
		      // or identity selection was launched instead.
		      initViews(view);
			 }} 
		    return view;
	}
	
	private void initViews(View v) {
		contentBarBack = v.findViewById(R.id.content_bar_back);
		// The shared header's back control is hidden in this fragment.
		contentBarBack.setVisibility(View.GONE);
		publishDocumentButton = v.findViewById(R.id.pub_document);
		publishDocumentButton.setOnClickListener(FragmentPublish.this);
		shareTaskButton = v.findViewById(R.id.pub_task);
		movieTaskButton = v.findViewById(R.id.pub_guanyingtask);
		clickTaskButton = v.findViewById(R.id.pub_clicktask);
		filmReviewTaskButton = v.findViewById(R.id.pub_yingpingtask);
		likeTaskButton = v.findViewById(R.id.pub_jizantask);
		clickTaskButton.setOnClickListener(FragmentPublish.this);
		shareTaskButton.setOnClickListener(FragmentPublish.this);
		filmReviewTaskButton.setOnClickListener(FragmentPublish.this);
		movieTaskButton.setOnClickListener(FragmentPublish.this);
		likeTaskButton.setOnClickListener(FragmentPublish.this);
		voteTaskButton = v.findViewById(R.id.pub_votetask);
		voteTaskButton.setOnClickListener(FragmentPublish.this);
	}
	
	 @Override
	 public void onActivityResult(int requestCode, int resultCode, Intent data) {
	     super.onActivityResult(requestCode, resultCode, data);
	     // A toast appears only when the result is RESULT_OK and a non-empty "msg" extra came
	     // back; a cancelled result is ignored.
	     if (resultCode == Activity.RESULT_OK){
		     
	    	 if (data.hasExtra("msg")){ 
	    		 String msg = data.getStringExtra("msg");
	    		 if(!msg.equals("")){
	    		 
		    	 // These codes match the ones passed in onClick: 0 document, 1 share, 2 click, 3
		    	 // film review, 4 movie, 5 like, 6 vote. For example, the click task returning "X"
		    	 // arrives with code 2 and shows "您的悬赏曝光，X". Any other code shows the message
		    	 // without a prefix.
		    	 if (requestCode == 1)
		    		 msg= "您的转发任务，"+msg;
		    	 else if(requestCode == 2)
		    		 msg= "您的悬赏曝光，"+msg;
		    	 else if(requestCode == 3)
		    		 msg= "您的影评任务，"+msg;
		    	 else if(requestCode == 4) 
		    		 msg= "您的观影任务，"+msg;
		    	 else if(requestCode == 5) 
		    		 msg= "您的集赞任务，"+msg;
		    	 else if(requestCode == 6) 
		    		 msg= "您的微任务，"+msg;
		    	 else if(requestCode == 0) 
		    		 msg= "您的现场，"+msg;
	    	 Toast.makeText(hostActivity, msg, Toast.LENGTH_SHORT).show();}}
	    	
	     }
	 }

	 @Override
		public void onClick(View v) {
			// Every task button passes a "tagname" extra with its display label; the document
			// button passes none.
			switch (v.getId()) {
			case R.id.pub_document:
				{
					Intent intent = new Intent(hostActivity,PublishDocumentActivity.class);
					// Request code 0 selects the document prefix in onActivityResult.
					startActivityForResult(intent, 0); 
				}
				break;
				
            case R.id.pub_clicktask:
					{    
						Intent intent = new Intent(hostActivity,PublishClickTaskActivity.class);
						intent.putExtra("tagname","悬赏点击");
						// Code 2 is used for the click task, not 1, which belongs to the share
						// task below.
						startActivityForResult(intent, 2); 
					}
					break;
            case R.id.pub_task:
				{
					Intent intent = new Intent(hostActivity,PublishShareTaskActivity.class);
					intent.putExtra("tagname","转发任务");
					startActivityForResult(intent, 1); 
				}
				break;
            case R.id.pub_guanyingtask:
				{
					Intent intent = new Intent(hostActivity,PublishMovieTaskActivity.class); 
					intent.putExtra("tagname","小视频");
					// The label sent is "小视频", while the result prefix for code 4 reads "观影任务".
					startActivityForResult(intent, 4); 
				}
				break;
				
            case R.id.pub_yingpingtask:
					{
						Intent intent = new Intent(hostActivity,PublishFilmreviewTaskActivity.class);
						intent.putExtra("tagname","影视评论");
						startActivityForResult(intent, 3); 
					}
					break;
		 case R.id.pub_jizantask:
						{
							Intent intent = new Intent(hostActivity,PublishLikeTaskActivity.class);
							intent.putExtra("tagname","集赞任务");
							startActivityForResult(intent, 5); 
						}
						break;
		 case R.id.pub_votetask:
							{  
								Intent intent = new Intent(hostActivity,PublicVoteTaskActivity.class);  
								intent.putExtra("tagname","微任务");
								// Code 6 links the vote screen's result to the "微任务" prefix.
								startActivityForResult(intent, 6); 
							}
							break;
				} 
	 }
	
}
