/*
 * Holds one answer as read from JSON: its ids, the answerer's name and face, the text, the post
 * time, the best flag and its pictures. toString writes it back out as JSON through Gson.
 */
package com.pp4.www.worldshare.bean;

import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class AnswerListBean {
    private String aid;
    private String rid;
    private String uid;
    private String uname;
    private String uface;
    private String atitle;
    private String aposttime;
    private String aisbest;
    private List<PictureBean> pictures;

    public AnswerListBean() {
    }

    public String getAid() {
        return aid;
    }

    public String getRid() {
        return rid;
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

    public String getAtitle() {
        return atitle;
    }

    public String getAposttime() {
        // aposttime holds Unix seconds as a string, so multiplying by 1000 gives milliseconds,
        // which are formatted in the device's default time zone. A null or non-numeric value makes
        // parseLong throw NumberFormatException.
        Long timestamp = Long.parseLong(aposttime) * 1000;
        String date = new SimpleDateFormat("MM月dd HH:mm").format(new Date(timestamp));
        return date;
    }

    public String getAisbest() {
        return aisbest;
    }

    public List<PictureBean> getPictures() {
        return pictures;
    }

    @Override
    public String toString() {
        Gson gson = new Gson();
        return gson.toJson(this);
    }
}
