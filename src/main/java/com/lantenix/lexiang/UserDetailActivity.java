/*
 * Shows and edits the logged-in user's profile. On creation it checks the login state and
 * redirects to the login or identity-selection screen when needed; otherwise it fills the rows
 * from intent extras and loads the avatar on a worker thread. Tapping a row opens an editor with
 * request code 20, and onActivityResult writes the returned value into the matching TextView.
 * Changing the avatar runs pick or capture (requests 0 and 1), then crop (2), then writes the
 * result as a PNG to avatarFile and uploads it. A successful upload sends a profile update whose
 * listener stores the new face URL in the application object.
 */
package com.lantenix.lexiang;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.lantenix.lexiang.application.MyApplication;
import com.lantenix.lexiang.commonlib.activity.toolsActivity;
import com.lantenix.lexiang.commonlib.model.MsgAndCode;
import com.lantenix.lexiang.commonlib.model.UserInfoModel;
import com.lantenix.lexiang.commonlib.netconn.HttpHelper;
import com.lantenix.lexiang.commonlib.netconn.User;
import com.lantenix.lexiang.database.UserInfoDao;
import com.lantenix.lexiang.ui.CropImage.CropIntentBuilder;
import com.lantenix.lexiang.ui.RoundImageView;
import com.lantenix.lexiang.util.StorageUtils2;
import com.lantenix.lexiang.util.SystemUtils;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnClickListener, so every clickable row, the back button and logout share one onClick
 * that dispatches by view id.
 */
public class UserDetailActivity extends Activity implements View.OnClickListener {

    /**
     * Assigned in onCreate after setContentView; the toasts in the HTTP listeners and the channel
     * lookup in loadUserInfo read it.
     */
    private Context context;

    private TextView titleText;

    private View backButton;

    /**
     * Row containers: a tap anywhere in the row reaches onClick, which opens the matching editor.
     */
    private View nicknameArea;
    private View sexArea;
    private View ageArea;
    private View teleArea;
    private View mailArea;
    private View hobbyArea;
    private View faceArea;

    private TextView nicknameText;
    private TextView sexText;
    private TextView ageText;
    private TextView teleText;
    private TextView mailText;
    private TextView hobbyText;
    private TextView wxaccountText;
    private TextView logoutButton;

    /**
     * Values copied from the launching intent's extras. An absent extra becomes "", and the
     * literal text "null" is treated as no value, so the row keeps its layout text.
     */
    private String initialNickname;
    private String initialSex;
    private String initialAge;
    private String initialTele;
    private String initialMail;
    /**
     * Holds the hobbies as JSON array text; loadUserInfo overwrites it with the server's value.
     */
    private String initialNature;
    private String initialWxaccount;


    private RoundImageView avatarView;
    private Drawable avatarDrawable; //头像图片
    /**
     * URL that avatarLoader downloads from, taken from the "face" extra.
     */
    private String faceUrl;
    /**
     * Empty when the user had no avatar on entry. It is sent as "oldface" in the update request
     * and decides which toast userInfoListener shows.
     */
    private String originalFaceUrl;
    /**
     * The new avatar URL returned in the upload response's items; saved to the application only
     * after the profile update succeeds.
     */
    private String uploadedFaceUrl;

    /**
     * Taken from the login validation map and sent as "uid" and "scode" with every request this
     * screen makes.
     */
    private String userId;
    private String sessionCode;

    /**
     * The dialog's item indexes map to showAvatarPicker's switch: 0 opens the gallery and 1 opens
     * the camera.
     */
    private String[] avatarOptions = {"选择本地图片", "拍照"};

    /**
     * Field initializers run when the activity object is built, before onCreate.
     * getExternalStoragePath returns "" when storage is not mounted, so the prefix is then empty.
     */
    private String imageDirPath = getExternalStoragePath() + "/chuxiang/lexiangpic/";
    private File imageDir = new File(imageDirPath);
    /**
     * The name is fixed once per activity instance, so each capture and crop in this screen writes
     * to the same file. The name has the form PNG_yyyyMMdd_HHmmss.png.
     */
    private File avatarFile = new File(imageDirPath + createImageFileName()); //保存头像的文件

    /**
     * Set by startCrop and read back by applyCroppedImage, so a crop must have been started before
     * result code 2 arrives.
     */
    private Uri cropUri;
    UserInfoDao dataCache;
    /**
     * Starts as the copy held by the application and is replaced by the server response in
     * loadUserInfo.
     */
    private UserInfoModel userInfo;

    /**
     * Runs on the thread started in onCreate. It downloads faceUrl and decodes it with sample size
     * 3 to shrink the bitmap. It passes the drawable through the avatarDrawable field, because
     * only the main thread may touch avatarView.
     */
    Runnable avatarLoader = new Runnable()										//async  updateimage
    {
        public void run()
        {
            try
            {
                URL imageurl = new URL(faceUrl);
                URLConnection imgconn = imageurl.openConnection();
                imgconn.connect();
                InputStream is = imgconn.getInputStream();
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inSampleSize = 3;                                         //压缩图片
                Bitmap bm = BitmapFactory.decodeStream(is, null, options);
                is.close();
                // Stored before sendMessage so the handler finds it set; the message itself
                // carries no data.
                avatarDrawable = new BitmapDrawable(null, bm);
                Message avatar_mes = new Message();
                Bundle avatar_data = new Bundle();
                avatar_mes.setData(avatar_data);
                avatarUpdateHandler.sendMessage(avatar_mes);

            }
            catch (IOException e)
            {
                // A malformed URL also lands here, since MalformedURLException is an IOException;
                // the placeholder icon is then shown.
                e.printStackTrace();
                Message placeholder_message = new Message();
                placeholderHandler.sendMessage(placeholder_message);

            }
        }
    };

    /**
     * Created while the activity is built on the main thread, so handleMessage runs there and can
     * update avatarView.
     */
    Handler avatarUpdateHandler = new Handler() {										//update img by path
        @Override
        public void handleMessage(Message mes)
        {
            avatarView.setImageDrawable(avatarDrawable);
        }
    };

    /**
     * Fallback path from avatarLoader's catch block; shows the same default icon used when no face
     * extra exists.
     */
    Handler placeholderHandler = new Handler() {										//presetimg
        @Override
        public void handleMessage(Message mes)
        {
            avatarView.setImageResource(R.drawable.icon_user_001);
        }
    };

    /**
     * Second step of the avatar chain. The upload's items field holds the new file URL; when it is
     * empty, no profile update is sent and only the log line runs.
     */
    HttpHelper.HttpStatusListener uploadListener = new HttpHelper.HttpStatusListener() {
        @Override
        public void failed(String arg0) {
            Toast.makeText(UserDetailActivity.this, "图片上传失败", Toast.LENGTH_SHORT).show();
            Log.e("test", arg0);
        }

        @Override
        public void success(String arg0) {
            MsgAndCode mstr = MsgAndCode.StringToModel(arg0);
            if (!mstr.getitems().equals("")) {
                Map<String, String> map = new HashMap<String, String>();
                uploadedFaceUrl = mstr.getitems();
                map.put("face", mstr.getitems());
                // Sends the previous URL alongside the new one, so the update carries both the old
                // and the new face.
                map.put("oldface", originalFaceUrl);
                map.put("uid", userId);
                map.put("scode", sessionCode);
                User.updateUserInfo(map, userInfoListener);
            }

            Log.e("test", "====upload_success=====" + arg0);
        }
    };

    /**
     * Third step of the avatar chain. A nonzero code shows the server's message; code 0 saves the
     * new face URL to the application.
     */
    HttpHelper.HttpStatusListener userInfoListener = new HttpHelper.HttpStatusListener() {
        @Override
        public void failed(String arg0) {
            Toast.makeText(context, "请检查网络", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void success(String arg0) {
            MsgAndCode mstr = MsgAndCode.StringToModel(arg0);
            System.out.println(arg0);
            if (mstr.getcode() != 0) {
                Toast.makeText(context, mstr.getmsg(), Toast.LENGTH_SHORT).show();
            } else {

                MyApplication.getInstance().saveUserInfo(userId, "", uploadedFaceUrl, "");

                // When the user had no avatar before, originalFaceUrl takes the new URL. A second
                // upload in the same session therefore shows the plain success toast and sends
                // this URL as oldface.
                if (originalFaceUrl.equals("")) {
                    originalFaceUrl = uploadedFaceUrl;
                    Toast.makeText(context, "成功！完成新手任务获得2曝光币", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(context, "修改成功", Toast.LENGTH_SHORT).show();
                }

            }
        }

    };


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A "login" key in the returned map means no valid session; the login screen opens and
        // this activity finishes.
        Map<String, Object> valmap = toolsActivity.validatelogin();
        if (valmap.containsKey("login")) {
            startActivity(new Intent(this, LoginActivityNew.class));
            finish();
        } else {
            //验证mtype值判断身份权限
            if (valmap.get("mtype").toString().equals("0")) {
                startActivity(new Intent(this, IdentitySelection.class));
                finish();
                return;
            }
            userId = valmap.get("uid").toString();
            sessionCode = valmap.get("scode").toString();
            dataCache = new UserInfoDao(context);
            userInfo = MyApplication.getInstance().loadUserInfo();

            setContentView(R.layout.fragment_user_detail);

            // Set before any listener or network callback can run, since those are created or
            // fired later in this method.
            context = this;


            titleText = (TextView) findViewById(R.id.content_bar_title);
            titleText.setText("个人资料");

            backButton = findViewById(R.id.content_bar_back);
            backButton.setOnClickListener(this);

            nicknameArea = findViewById(R.id.nickname_area);
            nicknameArea.setOnClickListener(this);
            sexArea = findViewById(R.id.sex_area);
            sexArea.setOnClickListener(this);
            ageArea = findViewById(R.id.age_area);
            ageArea.setOnClickListener(this);
            teleArea = findViewById(R.id.tele_area);
            teleArea.setOnClickListener(this);
            mailArea = findViewById(R.id.mail_area);
            mailArea.setOnClickListener(this);
            hobbyArea = findViewById(R.id.hobby_area);
            hobbyArea.setOnClickListener(this);
            faceArea = findViewById(R.id.face_area);
            faceArea.setOnClickListener(this);
            logoutButton = (TextView) findViewById(R.id.loginout);
            logoutButton.setOnClickListener(this);
            findViewById(R.id.wxaccount_area).setOnClickListener(this);
            //设置头像
            Intent intent = getIntent();

            avatarView = (RoundImageView) findViewById(R.id.face);
            // The avatar is fetched only for a non-empty face extra; otherwise the default icon
            // shows at once and originalFaceUrl is "".
            if (intent.hasExtra("face") && !intent.getStringExtra("face").equals("")) {					//has face image
                faceUrl = intent.getStringExtra("face");
                originalFaceUrl = faceUrl;
                new Thread(avatarLoader).start();
            } else {                                                                                //has no face image
                avatarView.setImageResource(R.drawable.icon_user_001);
                originalFaceUrl = "";
            }

            initialNickname = intent.hasExtra("uname") ? intent.getStringExtra("uname") : "";
            initialSex = intent.hasExtra("sex") ? intent.getStringExtra("sex") : "";
            initialAge = intent.hasExtra("age") ? intent.getStringExtra("age") : "";
            initialTele = intent.hasExtra("tele") ? intent.getStringExtra("tele") : "";
            initialMail = intent.hasExtra("mail") ? intent.getStringExtra("mail") : "";
            initialNature = intent.hasExtra("nature") ? intent.getStringExtra("nature") : "";
            initialWxaccount = intent.hasExtra("wxaccount") ? intent.getStringExtra("wxaccount") : "";

            nicknameText = (TextView) findViewById(R.id.nickname);
            sexText = (TextView) findViewById(R.id.sex);
            ageText = (TextView) findViewById(R.id.age);
            teleText = (TextView) findViewById(R.id.tele);
            mailText = (TextView) findViewById(R.id.mail);
            hobbyText = (TextView) findViewById(R.id.hobby);
            wxaccountText = (TextView) findViewById(R.id.wxaccount);

            if (!initialNickname.equals("null"))
                nicknameText.setText(initialNickname);
            if (!initialSex.equals("null"))
                sexText.setText(initialSex);

            // Age also hides "0", so an unset age leaves the row blank instead of showing zero.
            if (!initialAge.equals("null") && !initialAge.equals("0"))
                ageText.setText(initialAge);
            if (!initialTele.equals("null"))
                teleText.setText(initialTele);
            if (!initialMail.equals("null"))
                mailText.setText(initialMail);
            if (!initialWxaccount.equals("null"))
                wxaccountText.setText(initialWxaccount);
            // Only the literal "null" or [""] falls through to the server request. An absent extra
            // yields "", which takes this branch and is parsed as is.
            if (!(initialNature.equals("null")) && !(initialNature.equals("[\"\"]"))) {
                String natuvals = "";
                Log.e("hobby", initialNature);
                if (!initialNature.equals("null") && !initialNature.equals("[\"\"]")) {
                    natuvals = HobbyFormatter.parseJsonArray(initialNature);
                    hobbyText.setText(natuvals);
                }
                // More than 17 characters is left-aligned, so long lists wrap from the start. For
                // example, 18 characters gives LEFT and 17 gives RIGHT.
                if (natuvals.length() > 17) {
                    hobbyText.setGravity(Gravity.LEFT);
                } else {
                    hobbyText.setGravity(Gravity.RIGHT);
                }
            } else { //load hobby
                // Fetches the profile so the hobby row can be filled from the server's nature
                // value.
                loadUserInfo();
            }

            // The password row is registered last; onClick opens ChangePwdActivity directly
            // without a result.
            findViewById(R.id.changepwd).setOnClickListener(this);
        }
    }

    //展示图片
    private void applyCroppedImage(Intent data) {

        // Reads the cropped image from cropUri, not from the returned intent. The intent only has
        // to be non-null for the caller to get here.
        try {
            InputStream cropStream = getContentResolver().openInputStream(cropUri);
            Bitmap bmap = BitmapFactory.decodeStream(cropStream);
            cropStream.close();
            //取得裁剪后的图片
            avatarView.setImageDrawable(new BitmapDrawable(null, bmap));
            //将该图片写入文件
            saveAvatarFile(bmap);
            Log.e("test", avatarFile.getAbsolutePath());
        } catch (IOException e) {
        }
    }

    /**
     * Creates the directory and file if needed and writes the bitmap as PNG. PNG is lossless, so
     * the 90 quality has no effect. The upload starts only after the stream is flushed and closed,
     * so the whole file is sent.
     */
    private void saveAvatarFile(Bitmap bmap) {
        try {
            if (!imageDir.exists()) {
                imageDir.mkdirs();
            }
            if (!avatarFile.exists()) {
                avatarFile.createNewFile();
            }
            FileOutputStream fos = new FileOutputStream(this.avatarFile);
            if (fos != null) {
                //按PNG格式将图片压缩到指定文件
                bmap.compress(Bitmap.CompressFormat.PNG, 90, fos);
                //刷新此缓冲区的输出流
                fos.flush();
                //关闭此文件输出流并释放与此流有关的所有系统资源
                fos.close();
                //上传头像
                uploadAvatar();
                Log.e("test", avatarFile.getAbsolutePath());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The category picks the editor: "nature" and "sex" have their own screens and every other key
     * uses the generic editor. Request code 20 routes the reply to onActivityResult's first
     * branch. The keys must match that method's switch, for example "tel" rather than "tele".
     */
    private void openEditor(String category, String categoryval) {
        //个人资料编辑
        Intent intent;
        switch (category) {
            case "nature":
                intent = new Intent(this, ChangeNatureActivity.class);
                break;
            case "sex":
                intent = new Intent(this, ChangeSexActivity.class);
                break;
            default:
                intent = new Intent(this, UserNormalEditActivity.class);
                break;
        }

        intent.putExtra("category", category);
        intent.putExtra("categoryval", categoryval);
        startActivityForResult(intent, 20);

    }

    /**
     * Returns the external storage root when it is mounted and "" otherwise. It runs during field
     * initialization, so it cannot depend on onCreate.
     */
    private String getExternalStoragePath() {
        boolean sdCardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
        File sdPath = null;
        if (sdCardExist) {
            sdPath = Environment.getExternalStorageDirectory();
        }

        return sdPath != null ? sdPath.toString() : "";
    }

    private String createImageFileName() {
        Date searchDate = new Date(System.currentTimeMillis());
        // The quoted 'PNG' is literal text, so the result looks like PNG_yyyyMMdd_HHmmss. Both
        // format calls use the same Date, so the logged name equals the returned one.
        SimpleDateFormat format = new SimpleDateFormat("'PNG'_yyyyMMdd_HHmmss");
        Log.e("test", format.format(searchDate) + ".png");
        return format.format(searchDate) + ".png";
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        System.out.println(requestCode + "" + resultCode + "" + data);
        if (requestCode == 20) {
            if (data != null) {
                String category = data.getStringExtra("category");
                String categoryval = data.getStringExtra("categoryval");
                System.out.println(category + categoryval);
                switch (resultCode) {
                    case 1001:
                        // Case labels mirror the keys sent by openEditor; an unknown key changes
                        // nothing.
                        switch (category) {
                            case "uname":
                                nicknameText.setText(categoryval);
                                break;
                            case "sex":
                                sexText.setText(categoryval);
                                break;
                            case "age":
                                ageText.setText(categoryval);
                                break;
                            case "tel":
                                teleText.setText(categoryval);
                                break;
                            case "mail":
                                mailText.setText(categoryval);
                                break;
                            case "wxaccount":
                                wxaccountText.setText(categoryval);
                                break;
                            case "nature":
                                System.out.println(categoryval.length());
                                // Applies the same 17-character alignment rule as onCreate and
                                // loadUserInfo, so the hobby row lines up the same way whichever
                                // path filled it.
                                if (categoryval.length() > 17) {
                                    hobbyText.setGravity(Gravity.LEFT);
                                } else {
                                    hobbyText.setGravity(Gravity.RIGHT);
                                }
                                hobbyText.setText(categoryval);
                                break;
                        }
                        break;
                }
            }
        } else if (resultCode != 0) {
            switch (requestCode) {
                case 0:
                    // The gallery reply carries a content Uri in data, which becomes the crop
                    // source.
                    startCrop(data.getData());
                    break;
                case 1:
                    // The camera was told to write into avatarFile, so that file is cropped
                    // instead of the returned intent.
                    startCrop(Uri.fromFile(avatarFile));
                    break;
                case 2:
                    if (data != null) {
                        applyCroppedImage(data);
                    }
                    break;
            }
        }
    }

    //========================跳转到裁减========================================
    public void startCrop(Uri uri) {
        if (uri == null) {
            Log.i("tag", "The uri is not exist.");
        }
        String mo = Build.MODEL;
        Intent intent = new Intent("com.android.camera.action.CROP");
        mo = mo.toLowerCase();
        cropUri = Uri.fromFile(new File(this.getFilesDir(),
                "face_crop.jpg"));
        CropIntentBuilder cropintentbuilder = new CropIntentBuilder(480,
                480, cropUri);
        cropintentbuilder.setOutlineColor(0xff03a9f4);
        cropintentbuilder.setSourceImage(uri);
        intent = cropintentbuilder.buildIntent(this);
        startActivityForResult(intent, 2);

    }

    /**
     * Posts avatarFile to the upload endpoint; the response goes to uploadListener, which chains
     * the profile update.
     */
    protected void uploadAvatar() {
        HttpHelper.UploadFilenew(HttpHelper.theurlnew + "/file/upload/", true, uploadListener, avatarFile, false);
    }

    @Override
    public void onClick(View v) {

        // Each row passes its current text to the editor as the starting value.
        switch (v.getId()) {
            case R.id.loginout:
                confirmLogout();
                break;
            case R.id.content_bar_back:
                finishWithResult();
                break;
            case R.id.age_area:
                openEditor("age", ageText.getText().toString());
                break;
            case R.id.tele_area:
                openEditor("tel", teleText.getText().toString());
                break;
            case R.id.mail_area:
                openEditor("mail", mailText.getText().toString());
                break;
            case R.id.changepwd:
                startActivity(new Intent(UserDetailActivity.this, ChangePwdActivity.class));
                break;
            case R.id.wxaccount_area:
                openEditor("wxaccount", wxaccountText.getText().toString());
                break;
            case R.id.hobby_area:
                openEditor("nature", hobbyText.getText().toString());
                break;
            case R.id.nickname_area:
                openEditor("uname", nicknameText.getText().toString());
                break;
            case R.id.sex_area:
                openEditor("sex", sexText.getText().toString());
                break;
            case R.id.face_area:
                showAvatarPicker();
                break;


        }
    }

    /**
     * Returns the nickname under "uname" with result 1001. getText gives a CharSequence, so it is
     * stored as that type. Both the back button and the back key end here.
     */
    private void finishWithResult() {
        Intent data = new Intent();
        data.putExtra("uname", nicknameText.getText());

        //在退出前传递用户名
        setResult(1001, data);
        finish();
    }

    /**
     * Item 0 asks any content picker for an image (request 0). Item 1 opens the camera (request 1)
     * with avatarFile as output only when external storage is mounted. Otherwise it shows a toast,
     * but the camera still starts.
     */
    private void showAvatarPicker() {
        new AlertDialog.Builder(this, R.style.Msgdialog)
                .setTitle("设置头像")
                .setItems(avatarOptions, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case 0:
                                //选择本地图片
                                Intent intent = new Intent();
                                // 开启Pictures画面Type设定为image
                                intent.setType("image/*");
                                // 使用Intent.ACTION_GET_CONTENT这个Action
                                intent.setAction(Intent.ACTION_GET_CONTENT);
                                // 取得相片后返回本画面
                                startActivityForResult(intent, 0);
                                break;
                            case 1:
                                //拍照
                                Intent intent2 = new Intent(
                                        MediaStore.ACTION_IMAGE_CAPTURE);
                                if (StorageUtils2.isExternalStorageMounted()) {
                                    intent2.putExtra(MediaStore.EXTRA_OUTPUT,
                                            Uri.fromFile(avatarFile));
                                } else {
                                    Toast.makeText(getApplicationContext(),
                                            "未找到存储卡，无法存储照片！", Toast.LENGTH_SHORT).show();
                                }
                                startActivityForResult(intent2, 1);

                        }
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                    }
                }).show();
    }

    /**
     * Sends uid, scode and the analytics channel id. When the response has items, they replace
     * userInfo; without items, the application's copy is checked instead.
     */
    private void loadUserInfo() {
        Map<String, String> map = new HashMap<String, String>();
        map.put("uid", userId);
        map.put("scode", sessionCode);
        map.put("channelid", SystemUtils.getUmengChannel(context));// 客户端渠道编号
        User.getUserInfo(map, new HttpHelper.HttpStatusListener() {
            @Override
            public void failed(String msg) {
                System.out.println(msg);
                Toast.makeText(context, "请检查网络", Toast.LENGTH_SHORT).show();

            }

            @Override
            public void success(String arg0) {
                System.out.println(arg0);
                JSONObject jsonobj = null;
                try {
                    jsonobj = new JSONObject(arg0);
                    if (jsonobj.has("items")) {
                        String items = jsonobj.getString("items");
                        userInfo = UserInfoModel.StringToModel(items);
                        System.out.println(userInfo.getnature());
                    }
                    // Uses the same "null" and [""] filter as onCreate before formatting; a JSON
                    // parse failure only prints the stack trace.
                    if (!userInfo.getnature().equals("null") && !userInfo.getnature().equals("[\"\"]")) {
                        Log.e("hobby", initialNature);
                        // Stores the server's value so the field matches what the hobby row shows.
                        initialNature = userInfo.getnature();

                        String natuvals1 = HobbyFormatter.parseJsonArray(initialNature);
                        hobbyText.setText(natuvals1);
                        if (natuvals1.length() > 17) {
                            hobbyText.setGravity(Gravity.LEFT);
                        } else {
                            hobbyText.setGravity(Gravity.RIGHT);
                        }

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Reacts only to the first back event, not repeats from a held key. It does not call the
     * superclass handler and always returns false.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent ev) {
        if (keyCode == KeyEvent.KEYCODE_BACK && ev.getRepeatCount() == 0) {
            finishWithResult();
        }
        return false;
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }


    /**
     * The analytics agent needs onPause and onResume called in pairs for each activity to measure
     * page sessions.
     */
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    /**
     * Confirming signs off the analytics profile, clears the stored user info, opens the login
     * screen and finishes this activity; cancel only closes the dialog.
     */
    protected void confirmLogout() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.Msgdialog);

        builder.setMessage("确认退出吗？");
        builder.setTitle("提示");
        builder.setPositiveButton("确认", new android.content.DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                MobclickAgent.onProfileSignOff();
                // 友盟统计
                dialog.dismiss();
                MyApplication.getInstance().clearUserInfo();
                startActivity(new Intent(UserDetailActivity.this, LoginActivityNew.class));
                finish();
            }
        });

        builder.setNegativeButton("取消", new android.content.DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }
}
