package com.lantenix.lexiang.model;

import org.json.JSONObject;

public class MsgAndCodeNew
{
    private String error_code;
    private String error_msg;
    private String data;

    public String getData()
    {
        return data;
    }

    public String getError_code()
    {
        return error_code;
    }

    public String getError_msg()
    {
        return error_msg;
    }

    public void setData(String data)
    {
        this.data = data;
    }

    public void setError_code(String error_code)
    {
        this.error_code = error_code;
    }

    public void setError_msg(String error_msg)
    {
        this.error_msg = error_msg;
    }

    /**
     * Never throws. Any exception, including a missing key or a null or malformed str, is
     * swallowed. Fields read before the failure keep their values and the rest stay null; a
     * missing "error_msg" only leaves error_msg null.
     */
    public static MsgAndCodeNew StringToModel(String str)
    {
        MsgAndCodeNew mac = new MsgAndCodeNew();
        try
        {
            JSONObject object = new JSONObject(str);
            // The keys are read in this order, so a missing "error_code" also leaves error_msg and
            // data null.
            mac.setError_code(object.getString("error_code"));
            mac.setError_msg(object.optString("error_msg", null));
            mac.setData(object.getString("data"));
        }
        catch (Exception e)
        {
        }
        return mac;
    }

}
