/*
 * Plain holder for two string values, jl and uid, with no parsing or checks in its accessors.
 */
package com.lantenix.lexiang.model;

public class ZhongJiangModel {

    private String jl;
    private String uid;

    public String getJl() {
        return jl;
    }

    public String getUid() {
        return uid;
    }

    public void setJl(String jl) {
        this.jl = jl;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }
}
