/*
 * Holds a title, two URL strings and three int values for one image entry. Its lowercase-named
 * accessors only read and write fields.
 */
package com.lantenix.lexiang.model;

public class HomeImg
{
    private String   clickurl;
    /**
     * An int field defaults to 0 when never set, so callers can't tell an unset imgresource from
     * an explicit 0. The same holds for lv and type.
     */
    private int      imgresource;
    private String   imgurl;
    private int      lv;
    private String   title;
    private int      type;

    public String getclickurl() { return clickurl; }

    public int getimgresource() { return imgresource; }

    public String getimgurl() { return imgurl; }

    public int getlv() { return lv; }

    public String gettitle() { return title; }

    public int gettype() { return type; }

    public void setclickurl(String clickurl) { this.clickurl = clickurl; }

    public void setimgresource(int imgresource) { this.imgresource = imgresource; }

    public void setimgurl(String imgurl) { this.imgurl = imgurl; }

    public void setlv(int lv) { this.lv = lv; }

    public void settitle(String title) { this.title = title; }

    public void settype(int type) { this.type = type; }

}
