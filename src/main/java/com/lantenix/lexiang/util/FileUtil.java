/*
 * Static helpers that share no state. They cover fixed job-category tables for filters and grid
 * menus, a check for installed packages, and joins of arrays or lists into strings. They also
 * shrink bitmaps as JPEG, check external storage, and dump an object's public fields through
 * reflection. getimage feeds compressImage, and listToString feeds the quoting form of
 * arrayToString; the other methods stand alone.
 */
package com.lantenix.lexiang.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import com.lantenix.lexiang.R;
import com.lantenix.lexiang.model.Earn_Group_Model;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * 公用方法
 */
public class FileUtil {


    /**
     * 分类 字典
     *
     * @return 分类 id 与名称
     */
    public static HashMap<Integer, String> GetSortDic() {

        // A LinkedHashMap keeps insertion order, so iterating the result yields 0 first and then
        // the categories as listed, even though the declared return type is HashMap.
        LinkedHashMap<Integer, String> IDlist = new LinkedHashMap<Integer, String>();

        // Key 0 stands for no category filter and has no counterpart in GetSortList.
        IDlist.put(0, "不限类别");
        IDlist.put(6, "传单派发");
        IDlist.put(20, "话务员/文员");
        IDlist.put(21, "安保人员");
        IDlist.put(19, "促销/导购");
        IDlist.put(9, "临时工/工人");
        IDlist.put(5, "服务员/店员");
        IDlist.put(10, "礼仪/模特");
        IDlist.put(4, "销售/业务");
        IDlist.put(12, "家教/老师");


        return IDlist;
    }


    /***
     * 返回分组列表Model
     *
     * @return
     */

    public static List<Earn_Group_Model> GetSortList() {

        // Builds the same nine categories as GetSortDic without key 0, in the same order: 6, 20,
        // 21, 19, 9, 5, 10, 4, 12. The count field holds each category's drawable icon resource
        // id.
        List<Earn_Group_Model> Glist = new ArrayList<Earn_Group_Model>();

        Earn_Group_Model model6 = new Earn_Group_Model();
        model6.setgroupname("传单派发");
        model6.setid(6);
        model6.setcount(R.drawable.icon_chuandan);
        Glist.add(model6);
        Earn_Group_Model model20 = new Earn_Group_Model();
        model20.setgroupname("话务员/文员");
        model20.setid(20);
        model20.setcount(R.drawable.icon_dianhua);
        Glist.add(model20);
        Earn_Group_Model model21 = new Earn_Group_Model();
        model21.setgroupname("安保人员");
        model21.setid(21);
        model21.setcount(R.drawable.icon_anbao);
        Glist.add(model21);

        Earn_Group_Model model19 = new Earn_Group_Model();
        model19.setgroupname("促销/导购");
        model19.setid(19);
        model19.setcount(R.drawable.icon_cuxiao);


        Earn_Group_Model model9 = new Earn_Group_Model();
        model9.setgroupname("临时工/工人");
        model9.setcount(R.drawable.icon_gongren);
        model9.setid(9);
        Earn_Group_Model model5 = new Earn_Group_Model();
        model5.setgroupname("服务员/店员");
        model5.setcount(R.drawable.icon_fuwuy);
        model5.setid(5);

        // These are added only after all three are built, so their list positions still follow 21
        // and match the dictionary order.
        Glist.add(model19);
        Glist.add(model9);
        Glist.add(model5);


        Earn_Group_Model model10 = new Earn_Group_Model();
        model10.setgroupname("礼仪/模特");
        model10.setcount(R.drawable.icon_limo);
        model10.setid(10);
        Earn_Group_Model model4 = new Earn_Group_Model();
        model4.setgroupname("销售/业务");
        model4.setcount(R.drawable.icon_xiaoshou);
        model4.setid(4);
        Earn_Group_Model model12 = new Earn_Group_Model();
        model12.setgroupname("家教/老师");
        model12.setcount(R.drawable.icon_jiajiao);
        model12.setid(12);
        Glist.add(model10);
        Glist.add(model4);
        Glist.add(model12);

        return Glist;
    }


    /**
     * 初始化 列表数据
     *
     * @return
     */

    @SuppressLint("UseSparseArrays")
    public static List<Earn_Group_Model> GetinitList() {


        // Returns six entries for two menu rows, four and then two. Each has a remote icon URL, a
        // label and an id (-9, 3, 777, 888, 666, 999), and list order is display order.
        List<Earn_Group_Model> initView = new ArrayList<Earn_Group_Model>();

        // 第一行
        Earn_Group_Model earn_group_scree = new Earn_Group_Model();

        earn_group_scree.setgroupimg("http://www.appsite.example/c/img/mobile/icon_money_software.png");
        earn_group_scree.setgroupname("最赚钱");
        earn_group_scree.setid(-9);
        initView.add(earn_group_scree);

        Earn_Group_Model earn_group_cunline = new Earn_Group_Model();
        earn_group_cunline.setgroupimg("http://www.appsite.example/c/img/mobile/icon_money_Write.png");
        earn_group_cunline.setgroupname("专属任务");
        earn_group_cunline.setid(3);

        Earn_Group_Model earn_group_meirenwu = new Earn_Group_Model();
        earn_group_meirenwu.setgroupimg("http://www.appsite.example/c/img/mobile/icon_money_meiri.png");
        earn_group_meirenwu.setgroupname("每日任务");
        earn_group_meirenwu.setid(777);

        Earn_Group_Model earn_group_dashang = new Earn_Group_Model();
        earn_group_dashang.setgroupimg("http://www.appsite.example/C/img/mobile/icon_money_reward.png");
        earn_group_dashang.setgroupname("求打赏");
        earn_group_dashang.setid(888);

        // These three follow the first entry, so the first row runs -9, 3, 777, 888.
        initView.add(earn_group_cunline);
        initView.add(earn_group_meirenwu);
        initView.add(earn_group_dashang);

        // 第二行

        Earn_Group_Model earn_group_lucky_money = new Earn_Group_Model();
        earn_group_lucky_money.setgroupimg("http://www.appsite.example/C/img/mobile/icon_money_purse.png");
        earn_group_lucky_money.setgroupname("抢红包");
        earn_group_lucky_money.setid(666);

        Earn_Group_Model earn_group_jiaoliu = new Earn_Group_Model();
        earn_group_jiaoliu.setgroupimg("http://www.appsite.example/c/img/mobile/icon_money_exchange.png");
        earn_group_jiaoliu.setgroupname("用户交流");
        earn_group_jiaoliu.setid(999);

        initView.add(earn_group_lucky_money);
        initView.add(earn_group_jiaoliu);

        return initView;
    }


    /***
     * 判断软件是否存在
     *
     * @param packgename 包名
     * @return
     */
    public static boolean Testpackage(String packgename, Context context) {

        // A missing package makes getPackageInfo throw, which leaves packageInfo null and gives
        // false; any other exception also gives false.
        PackageInfo packageInfo = null;

        try {
            packageInfo = context.getPackageManager().getPackageInfo(packgename, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (packageInfo == null) {
            System.out.println("not installed");
            return false;
        }
        return true;


    }

    /**
     * 将string数组转化为字符串，每项加单引号，以“,”分割
     *
     * @param idset
     * @return
     */
    public static String arrayToString(String[] idset) {

        // Wraps each item in single quotes and separates items with commas, e.g. {"a","b","c"}
        // gives 'a','b','c', and an empty array gives an empty string. The loop stops before the
        // last item so that item is appended without a trailing comma.
        StringBuffer idbuffer = new StringBuffer("");
        for (int i = 0; i < idset.length - 1; i++) {

            idbuffer.append("'").append(idset[i]).append("'").append(",");
        }
        if (idset.length > 0) {
            idbuffer.append("'").append(idset[idset.length - 1]).append("'");
        }
        return idbuffer.toString();
    }

    /**
     * 将string数组用分隔符连接为字符串;
     */
    public static String arrayToString(String[] strAry, String spliter) {
        // Joins items with spliter and no quoting, e.g. {"a","b"} with "|" gives a|b. A single
        // item is returned alone, and a null array yields "".
        StringBuffer sb = new StringBuffer();
        if (strAry != null) {
            if (strAry.length > 0) {
                sb.append(strAry[0]);
            }
            for (int i = 1; i < strAry.length; i++) {
                sb.append(spliter);
                sb.append(strAry[i]);
            }
            return sb.toString();
        }
        return "";

    }

    /***
     * 质量压缩图片
     *
     * @param image
     * @return
     */
    public static Bitmap compressImage(Bitmap image) {

        // Re-encodes as JPEG until the size, measured in whole kilobytes by integer division, is
        // at most 100, i.e. under 103424 bytes. The first pass inside the loop still uses quality
        // 100, then 90, 80 and so on. The bytes are decoded into a new Bitmap, so pixel dimensions
        // stay the same and only quality drops.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.JPEG, 100, baos);// 质量压缩方法，这里100表示不压缩，把压缩后的数据存放到baos中
        int options = 100;
        while (baos.toByteArray().length / 1024 > 100) { // 循环判断如果压缩后图片是否大于100kb,大于继续压缩
            baos.reset();// 重置baos即清空baos
            image.compress(Bitmap.CompressFormat.JPEG, options, baos);// 这里压缩options%，把压缩后的数据存放到baos中
            options -= 10;// 每次都减少10
        }
        ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());// 把压缩后的数据baos存放到ByteArrayInputStream中
        Bitmap bitmap = BitmapFactory.decodeStream(isBm, null, null);// 把ByteArrayInputStream数据生成图片
        return bitmap;
    }

    /**
     * 等比压缩
     *
     * @param path
     * @return
     */
    public static Bitmap getimage(String path) {
        BitmapFactory.Options newOpts = new BitmapFactory.Options();
        // With this flag the first decode only fills in the dimensions and allocates no pixels.
        newOpts.inJustDecodeBounds = true;
        Bitmap bitmap = BitmapFactory.decodeFile(path, newOpts);// 此时返回bm为空
        newOpts.inJustDecodeBounds = false;
        int w = newOpts.outWidth;
        int h = newOpts.outHeight;
        // The factor is the width divided by 480, truncated: a 1920-pixel-wide image gives 4, and
        // anything under 480 wide gives 0, which is raised to 1. The decoder rounds the factor
        // down to a power of two, so 3 acts like 2.
        int hh = (int) (newOpts.outWidth / 480f);// 480表示目标宽度480像素
        if (hh <= 0)
            hh = 1;// 采样率至少为1

        newOpts.inSampleSize = hh;// 设置压缩
        // The second decode reads the subsampled pixels, which then pass through the quality loop
        // in compressImage.
        bitmap = BitmapFactory.decodeFile(path, newOpts);
        bitmap = compressImage(bitmap);// 调用上面定义的方法根据质量压缩
        return bitmap;
    }

    public static boolean hasSdcard() {
        // Only a fully mounted state counts; read-only media give false.
        String state = Environment.getExternalStorageState();
        if (state.equals(Environment.MEDIA_MOUNTED)) {
            return true;
        } else {
            return false;
        }
    }

    public static String listToString(List arraylist) {
        // Turns each element into text with toString and reuses the quoting join, e.g. [1, 2]
        // gives '1','2'. A null list yields "".
        StringBuffer idbuffer = new StringBuffer("");
        if (arraylist != null) {
            String[] idset = new String[arraylist.size()];
            for (int i = 0; i < arraylist.size(); i++) {
                idset[i] = arraylist.get(i).toString();
            }

            idbuffer.append(arrayToString(idset));
            return idbuffer.toString();
        }
        return "";


    }

    /**
     * Builds JSON-like text from the object's public fields, inherited ones included, in the form
     * [{name:"value",...}] with unquoted keys. Field order is whatever reflection returns. A null
     * object gives the literal "str_empty", and reflection errors are rethrown as RuntimeException
     * carrying the cause text.
     */
    public static String objToJsonString(Object rowDataBean) {
        if (rowDataBean == null) {
            return "str_empty";
        }
        StringBuilder json = new StringBuilder();
        Class clazz;
        Field[] fields = null;
        try {
            clazz = rowDataBean.getClass();
            fields = clazz.getFields();
            json.append("[");
            json.append("{");
            // Becomes true after the first field, so a comma precedes every later field but not
            // the first.
            boolean bPreAppend = false;
            for (Field field : fields) {
                if (bPreAppend) {
                    json.append(",");
                }
                json.append(field.getName()).append(":")
                        .append("\"");
                if (field.get(rowDataBean) != null) {
                    json.append(field.get(rowDataBean) == null ? "" : field.get(rowDataBean)).append("\"");
                }
                bPreAppend = true;
            }
            json.append("}");
            json.append("]");
            return json.toString();
        } catch (Exception e) {
            throw new RuntimeException("cause:" + e.toString());
        }
    }


}
