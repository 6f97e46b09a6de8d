/*
 * Turns a JSON array text into one string with each element followed by a space, and turns a map's
 * values into a JSON array text of quoted strings. Both return an empty string when the input is
 * missing or cannot be used.
 */
package com.lantenix.lexiang;

import android.util.Log;

import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;

public class HobbyFormatter {

    /*
    把jsonarray转为字符串
     */
    public static String parseJsonArray(String str) {

        // Stays "" when parsing fails, so bad text gives an empty result. For example, ["a","b"]
        // gives "a b ", with a trailing space.
        String  formatted = "";

        JSONArray jsonArray;
        try {
            jsonArray =new JSONArray(str);
        for (int i=0;i<jsonArray.length();i++){
            formatted+=jsonArray.getString(i)+" ";
        }
        }catch (Exception e){
        }
        if(!formatted.equals("")){

        }
        Log.e("hobby",formatted);

        return formatted;
    }

    public static String toJsonArray(Map<String, String> map) {
        String formatted = "";
        if (map == null || map.isEmpty()) {

        } else {
            formatted = "[";
            Iterator iterator = map.keySet().iterator();
            while (iterator.hasNext()) {
                formatted += "\"" + map.get(iterator.next()) + "\",";
            }
            // Replaces the trailing comma with the closing bracket. Values {k1:x, k2:y} become
            // ["x","y"], in the map's key iteration order.
            formatted=formatted.substring(0,formatted.length()-1)+"]";
            Log.e("hobby", formatted);
        }
        return formatted;
    }
}
