/*
 * Shows a local HTML page in a WebView to users who pass a login check, and lets that page's file
 * inputs get a picture from the camera or the gallery. onCreate sends users whose check map holds
 * the login key to LoginActivityNew, and users whose mtype is "0" to IdentitySelection; everyone
 * else gets the configured WebView. A file input triggers onShowFileChooser, which parks the
 * callback and opens a dialog. The picked or captured picture comes back through onActivityResult,
 * and answerFileChooser hands it to the page. The toolbar back button and the back key share one
 * path that steps back through page history before closing.
 */
package com.lantenix.lexiang.publish;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.lantenix.lexiang.IdentitySelection;
import com.lantenix.lexiang.LoginActivityNew;
import com.lantenix.lexiang.R;
import com.lantenix.lexiang.dialog.LoadingDialog2;
import com.lantenix.lexiang.commonlib.activity.toolsActivity;

import java.io.File;
import java.util.Map;

public class H5WebActivity extends Activity implements View.OnClickListener{

    private WebView webView;
    private Context context;
    private TextView backView;
    private TextView titleView;
    private LoadingDialog2 loadingDialog;

    private String uid;
    private String scode;
    /**
     * Set each time the camera is offered. onActivityResult uses it when the result carries no
     * uri, which is how a capture written to EXTRA_OUTPUT comes back.
     */
    private String cameraFilePath;
    // The page's file input waiting for a picture; answered once (a file, or null when cancelled).
    private ValueCallback<Uri[]> filePathCallback;

    /**
     * Passing null tells the WebView the request was cancelled. Clearing the field afterwards
     * makes a second call do nothing, so the dialog's cancel paths and onActivityResult cannot
     * both answer the same request.
     */
    private void answerFileChooser(Uri picture) {
        if (filePathCallback != null) {
            filePathCallback.onReceiveValue(picture == null ? null : new Uri[]{picture});
            filePathCallback = null;
        }
    }

    private void openFileChooser() {
        showAvatarDialog();
    }

    /**
     * Both choices use request code 10000, so onActivityResult tells them apart only by whether
     * the result carries a uri. Picking an item dismisses the dialog without firing onCancel, so
     * the callback stays pending until the chosen activity returns. The negative button and a
     * back-out cancel answer null right away.
     */
    private void showAvatarDialog(){
        new AlertDialog.Builder(context)
                .setTitle("更改头像")
                .setItems(new String[]{"拍照", "图库选取"}, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case 0:
                                Intent intentFromCapture = createCameraIntent();
                                startActivityForResult(Intent.createChooser(intentFromCapture, "Image Chooser"), 10000);
                                break;
                            case 1:
                                Intent intentFromGallery = createPickImageIntent();
                                startActivityForResult(Intent.createChooser(intentFromGallery, "Image Chooser"), 10000);
                                break;
                        }
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        answerFileChooser(null);
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        answerFileChooser(null);
                    }
                })
                .show();
    }

    private void goBackOrFinish() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            finish();
        }

    }

    private Intent createPickImageIntent() {
        Intent getImageByCamera = new Intent("android.intent.action.GET_CONTENT");
        getImageByCamera.addCategory("android.intent.category.OPENABLE");
        getImageByCamera.setType("image/*");
        Intent puckImageByGallery = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        puckImageByGallery.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        return puckImageByGallery;
    }

    /**
     * Creates DCIM/browser-photo if needed and points the camera at a new file there named after
     * the current time in milliseconds, as browser-photo/<millis>.jpg. The path is stored in
     * cameraFilePath before the intent is returned, so the result handler can find the file.
     */
    private Intent createCameraIntent (){
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        File externalDataDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        System.out.println("externalDataDir:"+externalDataDir);
        File cameraDataDir = new File(externalDataDir.getAbsolutePath() +
                File.separator + "browser-photo");
        cameraDataDir.mkdirs();
        cameraFilePath = cameraDataDir.getAbsolutePath() + File.separator
                + System.currentTimeMillis() + ".jpg";
        System.out.println("mcamerafilepath:"+cameraFilePath);
        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File((cameraFilePath))));
        return cameraIntent;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.content_bar_back:
                goBackOrFinish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //检查用户登录信息
        Map map = toolsActivity.validatelogin();
        // uid and scode are read before the login check, so validatelogin's map must hold both
        // keys even when it contains the login key.
        uid = map.get("uid").toString();
        scode = map.get("scode").toString();
        // Each redirect finishes this activity, so back does not return to it. The WebView is set
        // up only in the last branch, so context, webView and loadingDialog stay null in the other
        // two.
        if(map.containsKey("login")){
            Intent intent = new Intent(this, LoginActivityNew.class);
            startActivity(intent);
            this.finish();
        }else{
            if(map.get("mtype").toString().equals("0")){
                Intent intent = new Intent(this, IdentitySelection.class);
                startActivity(intent);
                this.finish();
            }else{
                context = this;
                setContentView(R.layout.activity_h5_web);
                backView = (TextView)findViewById(R.id.content_bar_back);
                backView.setOnClickListener(this);
                titleView = (TextView)findViewById(R.id.content_bar_title);
                titleView.setText("微任务信息");
                loadingDialog = new LoadingDialog2(context);
                webView = (WebView) findViewById(R.id.browser);
                WebSettings webSettings = webView.getSettings();
                webSettings.setJavaScriptEnabled(true);
                webSettings.setAllowFileAccessFromFileURLs(true);
                webSettings.setAllowFileAccess(true);
                webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);

                webView.setWebChromeClient(new WebChromeClient(){

                    @Override
                    public void onConsoleMessage(String message, int lineNumber, String sourceID){
                        Log.e("h5端的log", String.format("%s -- From line %s of %s", message, lineNumber, sourceID));
                    }

                    @Override
                    public void onProgressChanged(WebView view, int newProgress) {
                        super.onProgressChanged(view, newProgress);
                    }

                    @Override
                    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                        H5WebActivity.this.filePathCallback = filePathCallback;
                        H5WebActivity.this.openFileChooser();
                        return true;
                    }
                });

                webView.setWebViewClient(new WebViewClient(){
                    @Override
                    public void onPageFinished(WebView view, String url) {
                        super.onPageFinished(view, url);
                        // The dialog is shown on every page start and dismissed on finish. The
                        // null and isShowing checks make a finish without a matching start do
                        // nothing.
                        if (loadingDialog != null && loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                        }
                    }

                    @Override
                    public void onPageStarted(WebView view, String url, Bitmap favicon) {
                        super.onPageStarted(view, url, favicon);
                        if (loadingDialog != null) {
                            loadingDialog.show();
                        }
                    }

                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        view.loadUrl(url);
                        return true;
                    }
                });
                webView.loadUrl("file:///android_asset/html/test.html");
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result that is not RESULT_OK, or an OK result with neither a uri nor a camera path,
        // answers null. This way every return on this request code closes the page's request.
        if (requestCode == 10000) {
            // The gallery answers with the picture's uri; the camera writes to cameraFilePath.
            Uri picture = null;
            if (resultCode == RESULT_OK) {
                if (data != null && data.getData() != null) {
                    picture = data.getData();
                } else if (cameraFilePath != null) {
                    picture = Uri.fromFile(new File(cameraFilePath));
                }
            }
            answerFileChooser(picture);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Log.d("KeyEvent", "" + keyCode);
        boolean isKeyUped = true;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:// 返回键
                goBackOrFinish();
                break;
            default:
                isKeyUped = false;
                break;
        }
        return isKeyUped;


    }
}
