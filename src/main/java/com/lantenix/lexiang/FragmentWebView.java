/*
 * Shows the shop web page inside a tab for signed-in members, and sends guests to login and
 * members whose mtype is "0" to IdentitySelection before any view is built. onCreateView reads the
 * session map from toolsActivity.validatelogin. It then sets up the WebView with a client that
 * shows and hides loadingDialog and keeps only https links on the shop host inside the view. It
 * also exposes a JavaScript bridge named "chudian", whose savelocal call runs saveImagesToAlbum on
 * a background thread and sends the outcome to handler as message 1 or 2. onDestroy releases the
 * WebView.
 */
package com.lantenix.lexiang;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

import com.lantenix.lexiang.commonlib.activity.toolsActivity;
import com.lantenix.lexiang.dialog.LoadingDialog2;
import com.lantenix.lexiang.util.SystemUtils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Map;

@SuppressLint("SetJavaScriptEnabled") public class FragmentWebView extends Fragment implements View.OnClickListener {
    /**
     * Base address loaded with the uid appended; its host also decides which links stay inside the
     * WebView.
     */
    private static final String SHOP_URL = "https://1.shop.example/";
    private LoadingDialog2 loadingDialog;
    private TextView backButton;
    private TextView titleView;
    private WebView webView;
    private String uid;
    private String scode;
    private Context context;

    /**
     * Does nothing when the WebView has no back history.
     */
    private void goBack() {
        if (this.webView.canGoBack()) {
            this.webView.goBack();
        }
    }

    private static boolean isShopPage(String url) {
        Uri uri = Uri.parse(url);
        String scheme = uri.getScheme();
        return "https".equalsIgnoreCase(scheme)
            && Uri.parse(SHOP_URL).getHost().equalsIgnoreCase(uri.getHost());
    }

    /**
     * Returns null when it redirects, which leaves this fragment with no view; webView then stays
     * null, which onDestroy checks for.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.context = getActivity();
        String className = this.context.getClass().getName();
        Map map = toolsActivity.validatelogin();
        // A "login" key means there is no valid session. The match is on the fully qualified class
        // name, so the package prefix makes the index greater than 0. The host tab is reset to 0
        // so the guest does not stay on this tab.
        if (map.containsKey("login")) {
            startActivity(new Intent(this.context, LoginActivityNew.class));
            if (className.indexOf("GuestHallActivity") > 0) {
                ((GuestHallActivity) this.context).getTabHost().setCurrentTab(0);
            }
            return null;
        } else if (map.get("mtype").toString().equals("0")) {
            startActivity(new Intent(this.context, IdentitySelection.class));
            return null;
        } else {
            this.uid = map.get("uid").toString();
            this.scode = map.get("scode").toString();
            View v = inflater.inflate(R.layout.activity_my_web_view, null);
            this.backButton = (TextView) v.findViewById(R.id.content_bar_back);
            this.backButton.setVisibility(View.GONE);
            this.titleView = (TextView) v.findViewById(R.id.content_bar_title);
            this.titleView.setText("夺宝");
            this.loadingDialog = new LoadingDialog2(this.context);
            this.webView = (WebView) v.findViewById(R.id.browser);
            WebSettings ws = this.webView.getSettings();
            ws.setJavaScriptEnabled(true);
            // Every load goes to the network instead of the WebView cache.
            ws.setCacheMode(WebSettings.LOAD_NO_CACHE);
            this.webView.setDownloadListener(new FileDownloadListener());
            this.webView.setWebViewClient(new WebViewClient() {

                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    // onPageStarted shows the dialog on every navigation, so it is dismissed here
                    // only if it is still showing.
                    if (FragmentWebView.this.loadingDialog != null && FragmentWebView.this.loadingDialog.isShowing()) {
                        FragmentWebView.this.loadingDialog.dismiss();
                    }
                }

                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    super.onPageStarted(view, url, favicon);
                    if (FragmentWebView.this.loadingDialog != null) {
                        FragmentWebView.this.loadingDialog.show();
                    }
                }

                // Always returns true, so the WebView never navigates on its own. Shop pages are
                // loaded explicitly, and any other URL goes to an ACTION_VIEW intent. If no app
                // can handle it, the exception is logged and the tap has no effect.
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    if (isShopPage(url)) {
                        view.loadUrl(url);
                    } else {
                        try {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                        } catch (ActivityNotFoundException e) {
                            e.printStackTrace();
                        }
                    }
                    return true;
                }
            });
            // Page scripts call these methods as window.chudian.*; getInfo always returns an empty
            // string.
            this.webView.addJavascriptInterface(new Object() {
                @JavascriptInterface public String getInfo() {
                    return "";
                }

                // saveImagesToAlbum does blocking network reads, so it runs on a new thread. The
                // result goes through handler because toasts must be shown from the main thread.
                @JavascriptInterface public void savelocal(final String imageUrls) {
                    new Thread(new Runnable() {
                        @Override public void run() {
                            Message message = new Message();
                            message.what = saveImagesToAlbum(imageUrls) ? 1 : 2;
                            handler.sendMessage(message);
                        }
                    }).start();

                }

                @JavascriptInterface public void openwechat() {
                    // Returns null when the WeChat package is not installed, which leads to the
                    // toast instead of a launch.
                    Intent intent = FragmentWebView.this.context.getPackageManager()
                        .getLaunchIntentForPackage("com.tencent.mm");
                    if (intent != null) {
                        startActivity(intent);
                    } else {
                        Toast.makeText(FragmentWebView.this.context, "没有找到微信", Toast.LENGTH_SHORT).show();
                    }
                }
            }, "chudian");
            this.webView.loadUrl(SHOP_URL + "?uid=" + this.uid);
            return v;
        }
    }

    // Downloads each comma-separated image URL and stores it in the gallery
    private boolean saveImagesToAlbum(String urls) {
        // "a.jpg,,b.jpg" splits into three entries, and the empty middle one is skipped at the
        // check below. An empty input splits to one empty entry, so nothing is fetched and the
        // method returns true.
        String[] urlArr = urls.split(",");
        boolean failed = false;
        // The result is true unless some entry failed to download or decode. Entries skipped for
        // their scheme do not count as failures.
        if (urlArr.length > 0) {
            for (int i = 0; i < urlArr.length; i++) {
                String onePicUrl = urlArr[i];

                try {

                    if (!onePicUrl.equals("")) {
                        URL url = new URL(onePicUrl);
                        String protocol = url.getProtocol();
                        // Only http and https are fetched; a file: or other scheme is passed over
                        // silently.
                        if (!"http".equalsIgnoreCase(protocol) && !"https".equalsIgnoreCase(protocol)) {
                            continue;
                        }
                        URLConnection conn = url.openConnection();
                        conn.connect();
                        InputStream is = conn.getInputStream();

                        Bitmap bmp = null;
                        // The whole body is buffered in 1024-byte chunks because decodeByteArray
                        // needs the complete byte array.
                        ByteArrayOutputStream baos = new ByteArrayOutputStream();
                        byte[] buffer = new byte[1024];

                        int len;

                        try {
                            while ((len = is.read(buffer)) != -1) {
                                baos.write(buffer, 0, len);
                            }
                        } finally {
                            // Closes the network stream even when a read throws; the exception
                            // then reaches the outer catch.
                            is.close();
                        }
                        baos.close();

                        byte[] byteArray = baos.toByteArray();
                        if (byteArray != null) {
                            bmp = BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length);
                        }
                        // Bytes that are not a decodable image give a null bitmap, which marks a
                        // failure and moves on to the next URL.
                        if (bmp == null) {
                            failed = true;
                            continue;
                        }

                        SystemUtils.saveBitmapToGallery(context, bmp);
                    }

                } catch (Exception e) {
                    // Any exception here, such as a malformed URL or an I/O error, fails only this
                    // entry, and the loop continues with the rest.
                    e.printStackTrace();
                    failed = true;
                }

            }
        }
        return !failed;
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.content_bar_back:
                goBack();
            default:
        }
    }

    public void onDestroy() {
        super.onDestroy();
        // Null when onCreateView redirected. Setting it to null afterwards makes a second call
        // skip destroy.
        if (this.webView != null) {
            this.webView.destroy();
            this.webView = null;
        }
    }

    /**
     * Logs what the WebView offers for download and hands the URL to an external viewer through
     * ACTION_VIEW, instead of saving it in the app.
     */
    private class FileDownloadListener implements DownloadListener {
        private FileDownloadListener() {
        }

        public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype,
            long contentLength) {
            Log.i("tag", "url=" + url);
            Log.i("tag", "userAgent=" + userAgent);
            Log.i("tag", "contentDisposition=" + contentDisposition);
            Log.i("tag", "mimetype=" + mimetype);
            Log.i("tag", "contentLength=" + contentLength);
            startActivity(new Intent("android.intent.action.VIEW", Uri.parse(url)));
        }
    }

    /**
     * Bound to the looper of the thread that creates the fragment. what 1 shows the saved toast, 2
     * the failed toast, and other values are ignored.
     */
    private Handler handler = new Handler() {

        public void handleMessage(Message msg) {

            switch (msg.what) {
                case 1:
                    Toast.makeText(context, "已保存到本地相册", Toast.LENGTH_SHORT).show();
                    break;
                case 2:
                    Toast.makeText(context, "保存失败", Toast.LENGTH_SHORT).show();
                    break;
            }
            super.handleMessage(msg);
        }

    };
}
