/*
 * Pairs an int task id with a task name, alongside a static int.
 */
package com.lantenix.lexiang.model;

public class MyTaskBidModel
{
    private int         mytaskid;

    private String      mytaskname;

    /**
     * Static, so one value is shared by every instance, and none of the accessors here touch it.
     */
    public static int id = 0;

    public int getMytaskid()
    {
        return mytaskid;
    }

    public String getMytaskname()
    {
        return mytaskname;
    }

    public void setMytaskid(int mytaskid)
    {
        this.mytaskid = mytaskid;
    }

    public void setMytaskname(String mytaskname)
    {
        this.mytaskname = mytaskname;
    }

}
