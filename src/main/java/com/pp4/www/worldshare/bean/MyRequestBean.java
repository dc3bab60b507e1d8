/*
 * Describes a request posted by a user. It holds the poster's id, name and face value, and the
 * request's id, info, location, send flag, post time, count and bonus, all as strings.
 * getRposttime formats the stored seconds timestamp for display. compareTo orders requests by the
 * numeric value of risend, so a list can be sorted with Collections.sort. toString gives the Gson
 * JSON form.
 */
package com.pp4.www.worldshare.bean;

import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.Date;

public class MyRequestBean implements Comparable<MyRequestBean> {
    private String uid;
    private String uname;
    private String uface;
    private String rid;
    private String rinfo;
    private String rlocation;
    private String risend;
    private String rposttime;
    private String rrecvnums;
    private String rbonus;

    public MyRequestBean(String uid, String uname, String uface, String rid, String rinfo, String rlocation, String risend, String rposttime, String rrecvnums, String rbonus) {
        this.uid = uid;
        this.uname = uname;
        this.uface = uface;
        this.rid = rid;
        this.rinfo = rinfo;
        this.rlocation = rlocation;
        this.risend = risend;
        this.rposttime = rposttime;
        this.rrecvnums = rrecvnums;
        this.rbonus = rbonus;
    }

    public MyRequestBean() {
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getUname() {
        return uname;
    }

    public void setUname(String uname) {
        this.uname = uname;
    }

    public String getUface() {
        return uface;
    }

    public void setUface(String uface) {
        this.uface = uface;
    }

    public String getRbonus() {
        return rbonus;
    }

    public void setRbonus(String rbonus) {
        this.rbonus = rbonus;
    }

    public String getRrecvnums() {
        return rrecvnums;
    }

    public void setRrecvnums(String rrecvnums) {
        this.rrecvnums = rrecvnums;
    }

    @Override
    public String toString() {
        Gson gson = new Gson();
        return gson.toJson(this);
    }

    public String getRposttime() {
        // The stored post time is in seconds and is scaled to milliseconds. For example, "3600"
        // becomes 3600000 ms, which formats as "01月01 01:00" in UTC. The device's default time
        // zone is used, and text that is not a number throws NumberFormatException.
        Long timestamp = Long.parseLong(rposttime) * 1000;
        String date = new SimpleDateFormat("MM月dd HH:mm").format(new Date(timestamp));
        return date;
    }

    public void setRposttime(String rposttime) {
        this.rposttime = rposttime;
    }

    public String getRid() {
        return rid;
    }

    public void setRid(String rid) {
        this.rid = rid;
    }

    public String getRisend() {
        return risend;
    }

    public void setRisend(String risend) {
        this.risend = risend;
    }

    public String getRlocation() {
        return rlocation;
    }

    public void setRlocation(String rlocation) {
        this.rlocation = rlocation;
    }

    public String getRinfo() {
        return rinfo;
    }

    public void setRinfo(String rinfo) {
        this.rinfo = rinfo;
    }

    @Override
    public int compareTo(MyRequestBean another) {
        // The comparison is numeric, not by text: "0" sorts before "1", and "2" sorts before "10".
        // A risend value that is null or not a number throws NumberFormatException while sorting.
        return Integer.valueOf(this.getRisend()).compareTo(Integer.valueOf(another.getRisend()));

    }
}
