/*
 * Holds a price, limit and description as strings and builds them from a JSON object string; all
 * three fields start null and stay null for keys the JSON lacks.
 */
package com.lantenix.lexiang.commonlib.model;

import org.json.JSONObject;

public class VoteTaskLimitModel {

    private String price;
    private String limit;
    private String desc;

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getLimit() {
        return limit;
    }

    public void setLimit(String limit) {
        this.limit = limit;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    /**
     * Copies "price", "limit" and "desc" when present; any parse or read exception is swallowed,
     * so the model comes back non-null and holds whatever was set before the failure.
     */
    public static VoteTaskLimitModel StringToModel(String str){
        VoteTaskLimitModel taskCountLimitModel = new VoteTaskLimitModel();

        try{
            JSONObject jsonObject = new JSONObject(str);

            if (jsonObject.has("price")) {
                taskCountLimitModel.setPrice(jsonObject.getString("price"));
            }

            if (jsonObject.has("limit")) {
                taskCountLimitModel.setLimit(jsonObject.getString("limit"));
            }

            if (jsonObject.has("desc")) {
                taskCountLimitModel.setDesc(jsonObject.getString("desc"));
            }

        }catch (Exception e){}

        return taskCountLimitModel;
    }
}
