/*
 * Lets a logged-in user file an appeal for a task with a written reason and one screenshot.
 * onCreate checks the login state and sends the user to the login or identity screen if needed;
 * otherwise it reads uid, scode and the "taskid" extra and wires the views. Pictures go into the
 * shared static list Bimp.tempSelectBitmap, from the camera (request 1) or the album and gallery
 * screens (request 2), and are shown in a grid. On submit, validateInput runs, UploadPictureTask
 * uploads the picture paths, and then submitAppeal posts the first returned URL with the text and
 * ids. The shared list is recycled and cleared after a successful upload and again in onDestroy.
 */
package com.lantenix.lexiang.usercontroler;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lantenix.lexiang.IdentitySelection;
import com.lantenix.lexiang.LoginActivityNew;
import com.lantenix.lexiang.R;
import com.lantenix.lexiang.dialog.LoadingDialog2;
import com.lantenix.lexiang.commonlib.activity.toolsActivity;
import com.lantenix.lexiang.commonlib.adapter.ImgGridAdapter;
import com.lantenix.lexiang.commonlib.model.ImageItem;
import com.lantenix.lexiang.commonlib.netconn.HttpHelper;
import com.lantenix.lexiang.commonlib.netconn.Task;
import com.lantenix.lexiang.commonlib.ui.AlbumActivity;
import com.lantenix.lexiang.commonlib.ui.GalleryActivity;
import com.lantenix.lexiang.commonlib.util.Bimp;
import com.lantenix.lexiang.commonlib.util.PublicWay;
import com.lantenix.lexiang.commonlib.util.UploadPictureTask;
import com.lantenix.lexiang.util.BitmapSaver;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UserAppealActivity extends Activity implements View.OnClickListener {

	private Context context;
	private View rootView;
	private ImgGridAdapter imageAdapter;
	private GridView imageGrid;
	private TextView titleView;
	private View backButton;
	private EditText appealInput;
	private String taskId;
	private Button submitButton;
	private String userId;
	private String secureCode;
	/* 上传的图片地址列表 */
	private List<String> uploadedPictures;
	private LoadingDialog2 loadingDialog;

	/* 选择图片的弹出布局 */
	private LinearLayout popupLayout;
	/**
	 * Public static and decoded in onCreate from the add-picture drawable, so code outside this
	 * class can reach it.
	 */
	public static Bitmap addPicBitmap;
	private PopupWindow popupWindow = null;

	/**
	 * The text is trimmed only for the check, so a reason of "   " is rejected. The picture count
	 * comes from the shared Bimp list, not from the grid.
	 */
	private boolean validateInput() {
		String appeal = appealInput.getText().toString();
		if (appeal.trim().equals("")) {
			Toast.makeText(this.context, "请填写申诉理由", Toast.LENGTH_SHORT).show();
			return false;
		} else if (Bimp.tempSelectBitmap.size() == 0) {
			Toast.makeText(this.context, "请上传任务截图", Toast.LENGTH_SHORT).show();
			return false;
		}
		return true;
	}

	private void submitAppeal() {
		String appeal = appealInput.getText().toString();
		// With upload results ["a", "b"] only "a" is sent; an empty list sends "".
		String pics = (this.uploadedPictures.size() > 0) ? this.uploadedPictures
				.get(0) : "";
		Map<String, String> args = new HashMap<String, String>();
		args.put("uid", this.userId);
		args.put("scode", this.secureCode);
		args.put("appeal", appeal);
		args.put("picture", pics);
		args.put("taskid", this.taskId);
		// Both callbacks dismiss the loading dialog first. Only code 0 closes the screen; any
		// other code shows the server message and keeps the screen open.
		Task.appealReason(args, new HttpHelper.HttpStatusListener() {
			@Override
			public void failed(String msg) {
				loadingDialog.dismiss();
				Toast.makeText(UserAppealActivity.this, msg, Toast.LENGTH_SHORT)
						.show();
				Log.d("appeal", msg);
			}

			@Override
			public void success(String msgs) {
				loadingDialog.dismiss();

				try {
					JSONObject jsonMsg = new JSONObject(msgs);

					if (jsonMsg.has("items"))
						jsonMsg.getString("items");

					// getInt throws if "code" is missing; the catch only prints it, so the screen
					// stays open with no toast.
					if (jsonMsg.getInt("code") != 0) {
						Log.e("publish err", jsonMsg.getString("msg"));
						Toast.makeText(UserAppealActivity.this,
								jsonMsg.getString("msg"), Toast.LENGTH_SHORT)
								.show();
					} else {
						Toast.makeText(UserAppealActivity.this, "提交申诉成功",
								Toast.LENGTH_SHORT).show();
						finish();
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Called from onCreate after setContentView, because the grid lookup below needs the content
	 * view already set.
	 */
	public void setupPictureSelector() {
		popupWindow = new PopupWindow(this);

		View view = getLayoutInflater().inflate(
				R.layout.item_popupwindows, null);
		popupLayout = (LinearLayout) view.findViewById(R.id.ll_popup);
		popupWindow.setWidth(LayoutParams.MATCH_PARENT);
		popupWindow.setHeight(LayoutParams.WRAP_CONTENT);
		ColorDrawable dw = new ColorDrawable(0xB0000000);
		popupWindow.setBackgroundDrawable(dw);
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setContentView(view);

		// Tapping the popup's backdrop outside the buttons dismisses it the same way as the cancel
		// button.
		RelativeLayout parent = (RelativeLayout) view.findViewById(R.id.parent);
		Button bt1 = (Button) view.findViewById(R.id.item_popupwindows_camera);
		Button bt2 = (Button) view.findViewById(R.id.item_popupwindows_Photo);
		Button bt3 = (Button) view.findViewById(R.id.item_popupwindows_cancel);
		parent.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				popupWindow.dismiss();
				popupLayout.clearAnimation();

			}
		});
		bt1.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				openCamera();
				popupWindow.dismiss();
				popupLayout.clearAnimation();

			}
		});
		bt2.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(UserAppealActivity.this,
						AlbumActivity.class);
				// The album uses request 2, the same as the gallery, so onActivityResult only
				// refreshes the grid for it.
				startActivityForResult(intent, 2);
				overridePendingTransition(R.anim.activity_translate_in,
						R.anim.activity_translate_out);
				popupWindow.dismiss();
				popupLayout.clearAnimation();

			}
		});
		bt3.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				popupWindow.dismiss();
				popupLayout.clearAnimation();

			}
		});

		// 加载显示图片GridView
		imageGrid = (GridView) findViewById(R.id.noScrollgridview);
		imageGrid.setSelector(new ColorDrawable(Color.TRANSPARENT));
		imageAdapter = new ImgGridAdapter(this);
		// The adapter is capped at one picture, and PublicWay.num is set to the same value.
		imageAdapter.setMaxCount(1);
		PublicWay.num = 1;
		imageAdapter.update();
		imageGrid.setAdapter(imageAdapter);
		imageGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position,
					long id) {
				// The cell whose index equals the selected count opens the picker. With no
				// picture, position 0 shows the popup. With one picture, position 0 opens
				// GalleryActivity with that index as "ID".
				if (position == Bimp.tempSelectBitmap.size()) {
					// 隐藏软键盘
					InputMethodManager imm = (InputMethodManager) getSystemService(
							Context.INPUT_METHOD_SERVICE);
					// The keyboard is hidden so it does not cover the popup shown at the bottom of
					// the root view.
					imm.hideSoftInputFromWindow(rootView.getWindowToken(), 0);

					Log.i("ddddddd", "----------");

					popupLayout.startAnimation(AnimationUtils.loadAnimation(
							UserAppealActivity.this,
							R.anim.activity_translate_in));
					popupWindow.showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
				} else {
					Intent intent = new Intent(UserAppealActivity.this,
							GalleryActivity.class);
					intent.putExtra("position", "1");
					intent.putExtra("ID", position);
					startActivityForResult(intent, 2);
				}
			}
		});
	}

	/**
	 * 拍照
	 */
	public void openCamera() {
		Intent openCameraIntent = new Intent(
				MediaStore.ACTION_IMAGE_CAPTURE);
		// The camera returns a thumbnail bitmap in the extras under "data", which request 1 in
		// onActivityResult reads.
		startActivityForResult(openCameraIntent, 1);
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
				
			case 1:
				// The photo is kept only if the result is OK and fewer than two pictures are held:
				// with 0 or 1 it is added, with 2 it is dropped.
				if (Bimp.tempSelectBitmap.size() < 2 && resultCode == RESULT_OK) {

					String fileName = String.valueOf(System
							.currentTimeMillis());
					Bitmap bm = (Bitmap) data.getExtras().get("data");
					// The current time in milliseconds names the saved file, so each capture gets
					// its own file.
					String path = BitmapSaver.saveBitmap(bm, fileName);

					ImageItem takePhoto = new ImageItem();
					takePhoto.setImagePath(path);
					// A soft reference lets the bitmap be reclaimed under memory pressure, while
					// the saved path stays available for the upload.
					takePhoto.setBitmap(new SoftReference<Bitmap>(bm));
					Bimp.tempSelectBitmap.add(takePhoto);// 往Bimp临时图片集合加入当前图片
					imageAdapter.update();
				}
				break;
			case 2:
				if (resultCode == RESULT_OK) {
					imageAdapter.update();
				}
				break;
		}
	}
	
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.content_bar_back:
				finish();
				break;
			case R.id.appeal_btn_submit:
				if (validateInput()) {
					// The show is guarded so a dialog already on screen is not shown again.
					if (this.loadingDialog != null) {
						if (!this.loadingDialog.isShowing()) {
							this.loadingDialog.setFullWidth(this);
							this.loadingDialog.show();
						}
					}
					// The upload takes file paths, not bitmaps, in the order of the shared list.
					List<String> paths = new ArrayList<String>();
					ArrayList<ImageItem> list = Bimp.tempSelectBitmap;
					for (int i = 0; i < list.size(); i++) {
						paths.add(list.get(i).getImagePath());
					}
					// Reset before the upload so a failed upload leaves it empty and the appeal is
					// sent with picture "".
					this.uploadedPictures = new ArrayList<String>();
					new UploadPictureTask(this, new UploadPictureTask.OnTaskListener() {
						@Override
						public void onSuccess(Object result) {
							// The selection is cleared before the appeal is sent. If the server
							// then rejects the appeal, a new picture must be picked before
							// validateInput passes again.
							uploadedPictures = (List<String>) result;
							Bimp.tmpBitmapRecycle();
							Bimp.tempSelectBitmap.clear();
							Log.e("upload pic",
									String.valueOf(uploadedPictures.size()));
							submitAppeal();
						}

						@Override
						public void onFailed() {
							// No URL came back: sent as with an empty result (picture ""), and the
							// answer closes the dialog.
							submitAppeal();
						}
					}).execute(paths);
				}
				break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		rootView = getLayoutInflater()
				.inflate(R.layout.activity_user_appeal, null);
		setContentView(rootView);
		//初始化添加图片图标
		addPicBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.icon_addpic_unfocused);
		
		// A "login" key means no session, which opens the login screen. An mtype of "0" opens
		// identity selection. Both paths finish this screen and skip all view setup.
		Map<String, Object> user = toolsActivity.validatelogin();
		if (user.containsKey("login")) {
			startActivity(new Intent(this, LoginActivityNew.class));
			finish();
		} else {
			if (user.get("mtype").toString().equals("0")) {
				startActivity(new Intent(this, IdentitySelection.class));
				finish();
			} else {
				this.userId = user.get("uid").toString();
				this.secureCode = user.get("scode").toString();
				Intent intent = this.getIntent();
				// A missing extra makes taskid "".
				this.taskId = (intent.hasExtra("taskid")) ? intent
						.getStringExtra("taskid") : "";

				this.context = this;
				this.titleView = (TextView) this
						.findViewById(R.id.content_bar_title);
				this.titleView.setText("任务申诉");
				this.loadingDialog = new LoadingDialog2(this.context);
				this.backButton = this.findViewById(R.id.content_bar_back);
				this.backButton.setOnClickListener(this);
				this.appealInput = (EditText) this
						.findViewById(R.id.input_appealtext);
				this.submitButton = (Button) this
						.findViewById(R.id.appeal_btn_submit);
				submitButton.setOnClickListener(this);
				setupPictureSelector();
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clearing the static list here means the next screen that uses Bimp starts with no
		// pictures.
		Bimp.tmpBitmapRecycle();
		Bimp.tempSelectBitmap.clear();
	}
}
