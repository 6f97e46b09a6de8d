/*
 * Collects static helpers used across the app: runtime permission checks and requests, dp
 * conversion, network and device information, Base64 encoding, shared-preference and manifest
 * meta-data reads, and saving a bitmap to the gallery. getLastTime and saveLastTime keep one
 * timestamp per table in the private database "userdb". Through the static database field, each
 * call opens the database, uses it, closes it and resets the field to null before returning.
 * downloadVideo copies an MP4 stream box by box and writes zeros in place of each mdat payload;
 * the private byte readers serve it alone.
 */
package com.lantenix.lexiang.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.util.Log;

import com.lantenix.lexiang.model.PhoneInfo;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.ProtocolException;
import java.net.SocketException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.TimeZone;
import java.util.UUID;

public class SystemUtils {
    /**
     * Both request methods below pass request code 1, so an activity's result callback cannot tell
     * phone-state results from storage results by code.
     */
    private static String[] phoneStatePermissions = {Manifest.permission.READ_PHONE_STATE};
    private static String[] locationPermissions = {Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION};
    private static String[] storagePermissions = {Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};
    private static SQLiteDatabase database = null;

    /**
     * Delegates to the support library and returns PERMISSION_GRANTED or PERMISSION_DENIED.
     */
    public static int checkSelfPermission(Activity ctx, String permission) {
        return android.support.v4.content.ContextCompat.checkSelfPermission(ctx, permission);
    }

    public static int dpToPx(Context context, float dp) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds positive values to the nearest pixel: 3 dp at
        // density 1.5 gives 4.5 + 0.5, which becomes 5.
        return (int) (dp * scale + 0.5f);
    }

    /**
     * Loops because InputStream.read may return fewer bytes than asked for. It returns -1 only
     * when the stream ends before any byte is read, or the partial count when it ends midway:
     * asked for 4 with 2 left, it returns 2. After an IOException it returns the count read so
     * far.
     */
    private static int readChunk(InputStream in, int off, int len, byte[] buf) {
        int readSize = 0;
        try {
            int n;
            while (readSize < len) {
                if ((n = in.read(buf, off + readSize, len - readSize)) == -1) {
                    return readSize == 0 ? -1 : readSize;
                }
                readSize += n;
            }
            // Java assertions are off unless enabled at runtime, so this check normally does
            // nothing.
            assert readSize == len : String.format("len %d readSize %d", len, readSize);
        } catch (IOException e) {
            e.printStackTrace();
        }

        return readSize;
    }

    private static int readFully(InputStream in, byte[] buf) {
        return readChunk(in, 0, buf.length, buf);
    }

    /**
     * Decodes the first four bytes of buf whenever some bytes were read, even if fewer than four
     * arrived, so the leftover bytes from an earlier read fill the gap. It returns 0 only when the
     * stream is already at its end.
     */
    private static int readInt(InputStream in, byte[] buf) {
        if (readFully(in, buf) != -1) {
            return bytesToInt(buf, 0, 4);
        }
        return 0;
    }

    private static int bytesToInt(byte[] buf, int offset, int length) {
        int value = 0;
        for (int i = 0; i < length; i++) {
            int shift = (length - 1 - i) * 8;
            // Big-endian: the first byte lands in the top eight bits, so {0x00, 0x00, 0x01, 0x02}
            // gives 258. The & 0x0ff keeps a byte such as 0x80 from sign-extending into
            // 0xFFFFFF80.
            value |= (buf[offset + i] & 0x0ff) << shift;
        }

        return value;
    }

    /**
     * Turns a four-byte box type into text such as "moov"; if the charset lookup fails, it returns
     * an empty string.
     */
    private static String bytesToAscii(byte[] buf) {
        assert buf.length == 4;
        String res = new String();
        try {
            res = new String(buf, 0, buf.length, "ascii");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return res;
    }

    private static String readBoxType(InputStream in, byte[] buf) {
        // The read count is ignored: at the end of the stream buf keeps its old bytes, so the
        // previous type comes back again while readInt yields 0.
        readFully(in, buf);
        return bytesToAscii(buf);
    }

    public static long getChinaTimeMillis() {
        // Shifts the instant by eight hours so that a GMT calendar, as used by isDifferentDay,
        // reads UTC+8 wall-clock fields; the result is not a real epoch time.
        return System.currentTimeMillis() + (8 * 1000 * 60 * 60);
    }

    /**
     * Reads the UMENG_CHANNEL manifest meta-data, and falls back to "default" when it is absent or
     * cannot be read.
     */
    public static String getUmengChannel(Context context) {
        String channel = SystemUtils.getMetaData(context, "UMENG_CHANNEL");

        if (channel == null) {
            return "default";
        }

        return channel;
    }

    /**
     * The table name is concatenated straight into the SQL, so dbname must be a plain SQL
     * identifier. Each name gets its own single-column table inside "userdb".
     */
    public static String getLastTime(Context context, String dbname) {
        String lasttime = "";
        database = context.openOrCreateDatabase("userdb", Context.MODE_PRIVATE, null);
        database.execSQL("CREATE TABLE IF NOT EXISTS " + dbname + "(lasttime varchar)");
        Cursor cursor = database.rawQuery("SELECT lasttime FROM " + dbname, null);
        // saveLastTime keeps a single row per table, so the first row is the last saved time.
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            lasttime = cursor.getString(0);
            cursor.close();
        } else {
            cursor.close();
            // Evaluation runs left to right, so the subtraction is done in long arithmetic before
            // + "" turns it into text. The fallback is now minus 12 hours and is not stored, so a
            // 12-hour interval check sees it as already elapsed.
            lasttime = System.currentTimeMillis() - (long) 43200 * 1000 + "";
        }
        database.close();
        database = null;
        return lasttime;
    }
    /**
     * 把byte[]转成mac字符串
     */
    public static String formatMacAddress(byte[] mac) {
        String strMacAddr = "";
        if (mac != null) {
            StringBuffer buffer = new StringBuffer(mac.length);
            for (byte b : mac) {
                String str = Integer.toHexString(b & 0xFF);
                if (str.length() == 1) {
                    buffer = buffer.append("0").append(str).append(":");
                } else {
                    buffer = buffer.append(str).append(":");
                }
            }
            strMacAddr = buffer.toString();
            strMacAddr = strMacAddr.substring(0, strMacAddr.lastIndexOf(":"));
        }
        return strMacAddr;
    }

    /**
     * The request is asynchronous: the answer arrives later in the activity's
     * onRequestPermissionsResult, so the permission is not yet granted when this method returns.
     */
    public static void requestPhonePermission(Activity activity) {
        int hasPhoneStatePermission = SystemUtils.checkSelfPermission(activity, Manifest.permission.READ_PHONE_STATE);
        Log.e("welcomeActivity:", hasPhoneStatePermission + "");

        if (hasPhoneStatePermission != PackageManager.PERMISSION_GRANTED) {
            android.support.v4.app.ActivityCompat.requestPermissions(activity, phoneStatePermissions, 1);
        }
    }

    public static void saveBitmapToGallery(Context c, Bitmap bmp) {
        // mkdir creates only this last folder and needs the storage root to exist; its result is
        // not checked.
        File appDir = new File(Environment.getExternalStorageDirectory(), "chuxiang");
        if (!appDir.exists()) {
            appDir.mkdir();
        }
        // The name comes from the current millisecond, so two saves within the same millisecond
        // write to the same file.
        String fileName = System.currentTimeMillis() + ".jpg";
        File file = new File(appDir, fileName);
        try {
            FileOutputStream fos = new FileOutputStream(file);
            try {
                bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                fos.flush();
            } finally {
                fos.close();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Runs even if writing the file failed above, since those exceptions are only printed; a
        // missing file then raises FileNotFoundException here, which is also only printed.
        try {
            MediaStore.Images.Media.insertImage(c.getContentResolver(), file.getAbsolutePath(), fileName, null);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        c.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + appDir.getAbsolutePath() + "/" + fileName)));
    }

    /**
     * Writes the current time into the table named dbname: it updates every existing row, or
     * inserts one row when the table is empty, so the table holds one row afterwards.
     */
    public static void saveLastTime(Context context, String dbname, String user_id) {
        database = context.openOrCreateDatabase("userdb", Context.MODE_PRIVATE, null);
        database.execSQL("CREATE TABLE IF NOT EXISTS " + dbname + "(lasttime varchar)");
        Cursor cursor = database.rawQuery("SELECT lasttime FROM " + dbname, null);
        if (cursor.getCount() > 0) {
            cursor.close();
            database.execSQL("update " + dbname + " set lasttime='" + System.currentTimeMillis() + "'");
        } else {
            cursor.close();
            database.execSQL("insert into " + dbname + "(lasttime) values('" + System.currentTimeMillis() + "')");
        }
        database.close();
        database = null;
    }

    /**
     * skip can return 0 without the stream having ended, so a single read() tells progress apart
     * from the end of the stream. Asked for 10 bytes, a skip of 0 followed by a successful read
     * leaves 9. It throws RuntimeException when the stream ends early.
     */
    private static void skipFully(BufferedInputStream in, long size) throws IOException {
        long skipSize = 0;
        while (size > 0) {
            skipSize = in.skip(size);
            if (skipSize > 0) {
                size -= skipSize;
            } else if (in.read() != -1) {
                size--;
            } else {
                throw new RuntimeException("inputStream skip exception");
            }
        }
    }

    /**
     * 下载视频文件，mdat 数据块的内容以零填充
     *
     * Returns false when the download or the copy fails, so a partial file is not taken for a saved
     * one.
     */
    public static boolean downloadVideo(String path, File saveFile) {
        // Walks the top-level MP4 boxes in order. It copies each 8-byte header (big-endian size,
        // then the four-character type) and every non-mdat payload. Each mdat payload is skipped
        // in the stream and written as the same number of zero bytes, so offsets within the file
        // stay the same. The first moov header ends the walk, and the rest of the stream is copied
        // as it is.
        try {
            URL url = new URL(path);
            URLConnection conn = url.openConnection();

            // The old file is deleted first because RandomAccessFile in "rw" mode writes from
            // offset 0 and would leave older bytes past the new length.
            if (saveFile.exists()) {
                saveFile.delete();
            }
            saveFile.createNewFile();
            RandomAccessFile saveAccessFile = new RandomAccessFile(saveFile, "rw");
            try {
            int byteSum = 0;
            int byteRead = 0;

            conn.connect();
            // Equals -1 when the server sends no Content-Length; it is used only as the mark limit
            // further down.
            int totalSize = conn.getContentLength(); // 根据响应获取文件大小

            InputStream is = conn.getInputStream();
            BufferedInputStream bis = new BufferedInputStream(is);
            byte[] buf = new byte[64 * 64];
            byte[] lenBuf = new byte[4];
            byte[] typeBuf = new byte[4];

            try {
                // The first header is read before the loop, so a stream that starts with moov
                // skips the loop and goes straight to the tail copy.
                int boxSize = readInt(bis, lenBuf);
                String boxType = readBoxType(bis, typeBuf);

                saveAccessFile.write(lenBuf);
                saveAccessFile.write(typeBuf);

                int computeSum = 0;
                // Example: ftyp of size 24 copies its 16 payload bytes; mdat of size 1000008 skips
                // 1000000 input bytes and writes 1000000 zeros; the next header, moov, ends the
                // loop.
                while (!boxType.equalsIgnoreCase("moov")) {
                    // A size field of 1 (64-bit size) or 0 (box runs to the end) gives a negative
                    // dataSize here and is rejected with IOException. So does the 0 that readInt
                    // returns at the end of the stream.
                    int dataSize = boxSize - 8;
                    if (!boxType.equalsIgnoreCase("mdat")) {
                        if (dataSize < 0) {
                            throw new IOException("invalid box size " + boxSize);
                        }
                        // computeSum adds up the sizes of copied boxes only; mdat boxes are not
                        // counted.
                        computeSum += boxSize;
                        int remaining = dataSize;
                        while (remaining > 0) {
                            int n = bis.read(buf, 0, Math.min(remaining, buf.length));
                            if (n == -1) {
                                // If the stream ends inside a payload, fewer bytes are written;
                                // the next header read then hits the end of the stream, and its
                                // negative size throws.
                                break;
                            }
                            saveAccessFile.write(buf, 0, n);
                            remaining -= n;
                        }
                    } else {
                        if (dataSize < 0) {
                            throw new IOException("invalid box size " + boxSize);
                        }
                        bis.mark(totalSize - computeSum);
                        // If the stream ends inside mdat, skipFully throws RuntimeException, which
                        // the catch below turns into false.
                        skipFully(bis, dataSize);
                        // New Java arrays start zero-filled, so this buffer supplies the zero
                        // bytes.
                        byte[] zeroBuf = new byte[buf.length];
                        int remaining = dataSize;
                        while (remaining > 0) {
                            int n = Math.min(remaining, zeroBuf.length);
                            saveAccessFile.write(zeroBuf, 0, n);
                            remaining -= n;
                        }
                    }
                    boxSize = readInt(bis, lenBuf);
                    boxType = readBoxType(bis, typeBuf);
                    saveAccessFile.write(lenBuf);
                    saveAccessFile.write(typeBuf);
                }

                try {
                    while (true) {
                        byte[] tmpBuf = buf;
                        // Copies moov and everything after it, 4096 bytes at a time, until read
                        // returns -1.
                        if ((byteRead = bis.read(tmpBuf)) == -1) {
                            break;
                        }
                        byteSum += byteRead;
                        saveAccessFile.write(tmpBuf, 0, byteRead);
                    }
                } catch (ProtocolException e) {
                    System.out.println(e.getMessage());
                    return false;
                }
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            } finally {
                bis.close();
            }
            } finally {
                saveAccessFile.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        // True means the box walk and the tail copy finished without an exception; a stream that
        // ends cleanly during the tail copy still counts as a success.
        return true;
    }

    /**
     * Compares only year, month and day in a GMT calendar, so 23:30 and 00:10 on the next date
     * give true, while two times on the same date give false. Pass getChinaTimeMillis values to
     * compare UTC+8 dates.
     */
    public static boolean isDifferentDay(long firstMillis, long secondMillis) {
        boolean res = false;
        Calendar c = Calendar.getInstance();
        c.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));
        c.setTimeInMillis(firstMillis);
        int ayear = c.get(Calendar.YEAR);
        int amonth = c.get(Calendar.MONTH);
        int aday = c.get(Calendar.DAY_OF_MONTH);
        int ahour = c.get(Calendar.HOUR_OF_DAY);

        c.setTimeInMillis(secondMillis);
        int byear = c.get(Calendar.YEAR);
        int bmonth = c.get(Calendar.MONTH);
        int bdate = c.get(Calendar.DAY_OF_MONTH);
        int bhour = c.get(Calendar.HOUR_OF_DAY);
        if (ayear != byear || amonth != bmonth || aday != bdate) {
            res = true;
        }

        return res;
    }

    private static final String HTTP_REGEX = "^(http|https)://([\\w-]+\\.)+[\\w-]+(/[\\w+\\./?%&=#-]*)?$";

    //validate url with regex
    public static boolean isValidUrl(String urlStr) {
        // matches requires the whole string to fit the pattern, and a null argument throws
        // NullPointerException.
        return urlStr.matches(HTTP_REGEX);
    }

    public static long getOneMinuteMillis() {
        // The int product 60000 is widened to long on return.
        return 1000 * 60;
    }

    /**
     * 获取网络状态，wifi,2g,3g.
     */
    public static String getNetworkType(Context context) {
        String netType = "2";

        ConnectivityManager connectivityManager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        //获取网络连接的信息
        NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();

        //判断WIFI
        NetworkInfo wifiInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if (wifiInfo != null) {
            NetworkInfo.State state = wifiInfo.getState();
            if (state != null) {
                // CONNECTING counts as connected, so Wi-Fi still being set up is reported as "1".
                if (state == NetworkInfo.State.CONNECTED || state == NetworkInfo.State.CONNECTING) {
                    //上网方式是wifi上网
                    netType = "1";
                    return netType;

                }
            }
        }

        NetworkInfo networkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        if (networkInfo != null) {
            NetworkInfo.State state = networkInfo.getState();
            String strSubTypeName = networkInfo.getSubtypeName();
            if (state != null) {
                if (state == NetworkInfo.State.CONNECTED || state == NetworkInfo.State.CONNECTING) {
                    // The subtype switched on comes from the active network, while the connected
                    // test above uses the mobile network's own info.
                    switch (activeNetInfo.getSubtype()) {
                        case TelephonyManager.NETWORK_TYPE_GPRS:
                        case TelephonyManager.NETWORK_TYPE_CDMA:
                        case TelephonyManager.NETWORK_TYPE_EDGE:
                        case TelephonyManager.NETWORK_TYPE_1xRTT:
                        case TelephonyManager.NETWORK_TYPE_IDEN:
                            netType = "3";
                            return netType;
                        case TelephonyManager.NETWORK_TYPE_UMTS:
                        case TelephonyManager.NETWORK_TYPE_EVDO_0:
                        case TelephonyManager.NETWORK_TYPE_EVDO_A:
                        case TelephonyManager.NETWORK_TYPE_HSDPA:
                        case TelephonyManager.NETWORK_TYPE_HSUPA:
                        case TelephonyManager.NETWORK_TYPE_HSPA:
                        case TelephonyManager.NETWORK_TYPE_EVDO_B:
                        case TelephonyManager.NETWORK_TYPE_EHRPD:
                        case TelephonyManager.NETWORK_TYPE_HSPAP:
                            //上网方式是3g
                            netType = "4";
                            return netType;
                        case TelephonyManager.NETWORK_TYPE_LTE: //LTE是4g
                            netType = "5";
                            return netType;
                        default:
                            //其他3G制式
                            if (strSubTypeName.equalsIgnoreCase("TD-SCDMA")
                                    || strSubTypeName.equalsIgnoreCase("WCDMA")
                                    || strSubTypeName.equalsIgnoreCase("CDMA2000")) {
                                netType = "3";
                                return netType;
                            } else {
                                netType = "2";
                                return netType;
                            }
                    }
                }
            }
        }

        return netType;
    }

    /**
     * Requests both storage permissions, checking only WRITE_EXTERNAL_STORAGE to decide.
     */
    public static void requestStoragePermission(Activity activity) {
        int hasPhoneStatePermission2 = SystemUtils.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (hasPhoneStatePermission2 != PackageManager.PERMISSION_GRANTED) {
            android.support.v4.app.ActivityCompat.requestPermissions(activity, storagePermissions, 1);
        }
    }

    /**
     * Stored in the "setupapp" preferences under the key "mechineid", so getSetupPref(context,
     * "mechineid") reads it back. commit writes synchronously, and its success result is ignored.
     */
    public static void saveMachineId(Context context, String value) {
        SharedPreferences settings = context.getSharedPreferences("setupapp", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("mechineid", value);
        editor.commit();
    }

    /**
     * Casts context to Activity, so any other kind of Context throws ClassCastException. Returns
     * null when there is no TelephonyManager or READ_PHONE_STATE is not granted; otherwise it
     * fills a PhoneInfo with identifiers, build data, screen size, IP, MAC and network type.
     */
    public static PhoneInfo getPhoneInfo(Context context) {
        TelephonyManager tm = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);

        PhoneInfo phoneInfo = null;

        //保证有该权限的话执行下面的读取设备信息，拒绝该权限的话执行下面代码会导致getDeviceId()导致app崩溃
        int hasPhoneStatePermission = SystemUtils.checkSelfPermission((Activity) context, Manifest.permission.READ_PHONE_STATE);

        if (tm != null) {
            if (hasPhoneStatePermission == PackageManager.PERMISSION_GRANTED) {
                // Appending "" turns a null identifier into the text "null" instead of leaving
                // null.
                String imei = tm.getDeviceId() + "";// imei
                String tmSerial = tm.getSimSerialNumber() + "";
                String tmDevice = tm.getSubscriberId() + "";
                String androidId = android.provider.Settings.Secure.getString(context.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID) + "";
                // The high 64 bits come from the Android ID's hash code; the low 64 bits put the
                // IMEI hash in the upper half and OR in the SIM serial hash.
                UUID deviceUuid = new UUID(androidId.hashCode(), ((long) imei.hashCode() << 32) | tmSerial.hashCode());
                String uniqueId = deviceUuid.toString();

                String operator = tm.getSimOperator();
                String version = android.os.Build.VERSION.RELEASE;
                String systemModel = android.os.Build.MODEL;
                String brand = android.os.Build.BRAND;
                String mac = "";
                String ip = "";
                // Any failure while resolving the MAC, including a null IP, leaves mac as "" while
                // ip keeps whatever getLocalIp returned.
                try {
                    ip = getLocalIp();
                    InetAddress ia = InetAddress.getByName(ip);
                    NetworkInterface ni = NetworkInterface.getByInetAddress(ia);
                    byte[] macdata = ni.getHardwareAddress();
                    mac = formatMacAddress(macdata);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                //屏幕宽高
                int width = context.getResources().getDisplayMetrics().widthPixels;
                int height = context.getResources().getDisplayMetrics().heightPixels;

                phoneInfo = new PhoneInfo();
                phoneInfo.setImei(imei);
                phoneInfo.setBrand(brand);
                phoneInfo.setModel(systemModel);
                phoneInfo.setImsi(tmDevice);
                phoneInfo.setMac(mac);
                phoneInfo.setAndroidId(androidId);
                phoneInfo.setVersion(version);
                phoneInfo.setOperator(operator);
                phoneInfo.setDevicewidth(width);
                phoneInfo.setDeviceheight(height);
                phoneInfo.setIp(ip);
                phoneInfo.setNetworktype(SystemUtils.getNetworkType(context));
            }
        }
        return phoneInfo;
    }

    /**
     * 获取本地IP地址
     */
    private static String getLocalIp() {
        try {
            for (Enumeration<NetworkInterface> networkInterfaces = NetworkInterface.getNetworkInterfaces(); networkInterfaces.hasMoreElements(); ) {
                NetworkInterface networkInterface = networkInterfaces.nextElement();
                for (Enumeration<InetAddress> inetAddresses = networkInterface.getInetAddresses(); inetAddresses.hasMoreElements(); ) {
                    InetAddress inetAddress = inetAddresses.nextElement();
                    if (!inetAddress.isLoopbackAddress()) {
                        return inetAddress.getHostAddress().toString();
                    }
                }
            }
        } catch (SocketException ex) {
        }
        return null;
    }

    /**
     * Returns "" when the key has never been stored.
     */
    public static String getSetupPref(Context context, String name) {
        SharedPreferences settings = context.getSharedPreferences("setupapp", Context.MODE_PRIVATE);
        return settings.getString(name, "");
    }

    private static String getMetaData(Context ctx, String key) {
        ApplicationInfo ai;
        try {
            ai = ctx.getPackageManager().getApplicationInfo(ctx.getPackageName(),
                    PackageManager.GET_META_DATA);
            // metaData is null when the manifest has no meta-data; the resulting
            // NullPointerException is caught and the method returns null.
            Object value = ai.metaData.get(key);
            if (value != null) {
                // Non-string values are converted with toString, so numeric meta-data comes back
                // as its digits.
                return value.toString();
            }
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * base 64 encode
     */
    public static String base64Encode(String str) {
        // getBytes uses the platform default charset. Android's Base64 wraps lines unless NO_WRAP
        // is set, and CRLF ends each wrapped line with "\r\n", so long inputs yield multi-line
        // text.
        byte[] buff = Base64.encode(str.getBytes(), Base64.CRLF);
        return new String(buff);
    }
}
