/*
 * Holds one message as three strings: the alert text, a request value and a Unix time in seconds.
 * getMtime turns the time into a display string, and toString gives the Gson JSON form.
 */
package com.pp4.www.worldshare.bean;

import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.Date;

public class MessageBean {
    private String malert;
    private String mrequest;
    private String mtime;

    public MessageBean(String malert, String mrequest, String mtime) {
        this.malert = malert;
        this.mrequest = mrequest;
        this.mtime = mtime;
    }

    public MessageBean() {
    }

    public String getMtime() {
        // The value is in seconds, so it is multiplied by 1000 for Date. For example, "60" becomes
        // 60000 ms, which formats as "01月01 00:01" in UTC. The device's default time zone is used,
        // and text that is not a number throws NumberFormatException.
        Long timestamp = Long.parseLong(mtime) * 1000;
        String date = new SimpleDateFormat("MM月dd HH:mm").format(new Date(timestamp));
        return date;
    }

    public void setMtime(String mtime) {
        this.mtime = mtime;
    }

    public String getMalert() {
        return malert;
    }

    public void setMalert(String malert) {
        this.malert = malert;
    }

    public String getMrequest() {
        return mrequest;
    }

    public void setMrequest(String mrequest) {
        this.mrequest = mrequest;
    }

    @Override
    public String toString() {
        Gson gson = new Gson();
        return gson.toJson(this);
    }
}
