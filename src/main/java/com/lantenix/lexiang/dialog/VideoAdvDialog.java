/*
 * Form dialog for entering a video advertisement: the second at which it is inserted, its text, an
 * image URL and a link URL. The constructor pre-fills the four fields from the given map. On
 * submit the fields are checked in order, and the first failure shows a toast and keeps the dialog
 * open. Otherwise all four values are written back under the same keys, the map goes to the
 * Callback and the dialog dismisses.
 */
package com.lantenix.lexiang.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.lantenix.lexiang.R;
import com.lantenix.lexiang.util.SystemUtils;

import java.util.HashMap;
import java.util.Map;

public class VideoAdvDialog extends Dialog implements View.OnClickListener {

	private Button submitButton;
	private Button cancelButton;
	private EditText secondInput;
    private EditText textInput;
    private EditText imgUrlInput;
    private EditText linkInput;

	private Callback listener;
    private Context context;

    /**
     * The constructor replaces this with its argument, so it may be null, and submit then creates
     * a new map. The keys second, text, imgurl and advlink are shared by pre-fill and submit.
     */
    public Map<String, String> data = new HashMap<String, String>();
    
    LayoutInflater inflater;

    public VideoAdvDialog(Context context, Callback listener, Map<String, String> data){
		super(context);
		
		this.context = context;
		this.listener = listener;
        this.data = data;

		initViews();
	}

	private void initViews() {
		// Must come before setContentView, because the window rejects feature requests once
		// content is set.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.dialog_videoadv);
		
		inflater = this.getLayoutInflater();

        secondInput = (EditText) this.findViewById(R.id.input_second);
        textInput = (EditText) this.findViewById(R.id.input_text);
        imgUrlInput = (EditText) this.findViewById(R.id.input_imgurl);
        linkInput = (EditText) this.findViewById(R.id.input_advlink);
		submitButton = (Button) this.findViewById(R.id.submit_btn_submit);
		cancelButton = (Button) this.findViewById(R.id.cancel_btn);

		submitButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);

        // A missing key yields null, which leaves that field empty.
        if(data != null){
            secondInput.setText(data.get("second"));
            textInput.setText(data.get("text"));
            imgUrlInput.setText(data.get("imgurl"));
            linkInput.setText(data.get("advlink"));
        }
	}

	public void setFullSize(Activity activity) {
		Display display = activity.getWindowManager().getDefaultDisplay();
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.width = display.getWidth();
		// Height is 80% of the display, truncated to an int; for example, 1920 px gives 1536.
		lp.height = (int) (display.getHeight() * 0.8);
		getWindow().setAttributes(lp);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.submit_btn_submit:
                // A field fails when it is empty or holds only whitespace. Both URL fields must
                // also pass SystemUtils.isValidUrl, which is given the untrimmed text. The seconds
                // value is only checked for being non-blank.
                if(secondInput.getText().length() == 0 || secondInput.getText().toString().trim().isEmpty()){
                    Toast.makeText(context, "请填写插入广告时间秒数", Toast.LENGTH_SHORT).show();
                }else if(textInput.getText().length() == 0 || textInput.getText().toString().trim().isEmpty()){
                    Toast.makeText(context, "请填写广告文本内容", Toast.LENGTH_SHORT).show();
                }else if(imgUrlInput.getText().length() == 0 || imgUrlInput.getText().toString().trim().isEmpty()){
                    Toast.makeText(context, "请填写广告图片地址", Toast.LENGTH_SHORT).show();
                }else if(!SystemUtils.isValidUrl(imgUrlInput.getText().toString())){
                    Toast.makeText(context, "请填写正确格式的广告图片地址", Toast.LENGTH_SHORT).show();
                }else if(linkInput.getText().length() == 0 || linkInput.getText().toString().trim().isEmpty()){
                    Toast.makeText(context, "请填写广告链接地址", Toast.LENGTH_SHORT).show();
                }else if(!SystemUtils.isValidUrl(linkInput.getText().toString())){
                    Toast.makeText(context, "请填写正确格式的广告链接地址", Toast.LENGTH_SHORT).show();
                }else{
                    // The map passed to the constructor is reused, so the caller's map receives
                    // the new values in place.
                    if(data == null){
                        data = new HashMap<String, String>();
                    }
                    data.put("second", secondInput.getText().toString());
                    data.put("text", textInput.getText().toString());
                    data.put("imgurl", imgUrlInput.getText().toString());
                    data.put("advlink", linkInput.getText().toString());

                    if(listener != null){
                        listener.onSubmit(data);
                    }
                    // Dismisses after the callback has run, and also when no callback is set.
                    this.dismiss();
                }
				break;
			case R.id.cancel_btn:
				// Cancel leaves the map untouched, so edits typed into the fields are not kept.
				this.dismiss();
				break;
			default:
				break;
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	// //////////////////////////////////////////////////////////////////////////////////////////////////////////////
	// ///Dialog
	// //////////////////////////////////////////////////////////////////////////////////////////////////////////////

	@Override
	public void show() {
		Window window = this.getWindow();
		window.setGravity(Gravity.BOTTOM);
		window.setWindowAnimations(R.style.mystyle);

		super.show();
	}

	public interface Callback {
		public void onSubmit(Map<String, String> data);
	}

}
