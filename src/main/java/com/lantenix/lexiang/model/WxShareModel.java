/*
 * Turns a JSON string into a share record (link, title, picture and text) using org.json rather
 * than Gson. The getters and setters just pass values through.
 */
package com.lantenix.lexiang.model;

import org.json.JSONObject;

public class WxShareModel {

    private String share_link;
    private String share_pic;
    private String share_text;
    private String share_title;

    /**
     * Reads each key only when it is present, in the order link, title, pic, text. Any exception,
     * such as from input that is not a JSON object, is swallowed, and the model keeps whatever was
     * set before it. This method therefore never returns null, but fields may be null:
     * {"share_link":"a"} yields link a and the other three null.
     */
    public static WxShareModel StringToModel(String str){
        WxShareModel model = new WxShareModel();
        try {
            JSONObject jsonObject = new JSONObject(str);
            if(jsonObject.has("share_link")){
                model.setShare_link(jsonObject.getString("share_link"));
            }
            if(jsonObject.has("share_title")){
                model.setShare_title(jsonObject.getString("share_title"));
            }
            if(jsonObject.has("share_pic")){
                model.setShare_pic(jsonObject.getString("share_pic"));
            }
            if(jsonObject.has("share_text")){
                model.setShare_text(jsonObject.getString("share_text"));
            }
        }catch (Exception e){}
        return model;
    }

    public String getShare_link() {
        return share_link;
    }

    public String getShare_pic() {
        return share_pic;
    }

    public String getShare_text() {
        return share_text;
    }

    public String getShare_title() {
        return share_title;
    }

    public void setShare_link(String share_link) {
        this.share_link = share_link;
    }

    public void setShare_pic(String share_pic) {
        this.share_pic = share_pic;
    }

    public void setShare_text(String share_text) {
        this.share_text = share_text;
    }

    public void setShare_title(String share_title) {
        this.share_title = share_title;
    }
}
