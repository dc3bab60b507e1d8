/*
 * Holds one media item as strings: ids, a link and a pisvideo flag. It has both a full constructor
 * and a no-argument one, and toString gives the Gson JSON form.
 */
package com.pp4.www.worldshare.bean;

import com.google.gson.Gson;

public class PictureBean {
    private String pid;
    private String plink;
    private String pisvideo;
    private String aid;

    /**
     * Every value is stored as given, with no checks. Callers must read pisvideo themselves to
     * tell what kind of item this is.
     */
    public PictureBean(String pid, String plink, String pisvideo, String aid) {
        this.pid = pid;
        this.plink = plink;
        this.pisvideo = pisvideo;
        this.aid = aid;
    }

    public PictureBean() {
    }

    public String getPid() {
        return pid;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    public String getPlink() {
        return plink;
    }

    public void setPlink(String plink) {
        this.plink = plink;
    }

    public String getPisvideo() {
        return pisvideo;
    }

    public void setPisvideo(String pisvideo) {
        this.pisvideo = pisvideo;
    }

    public String getAid() {
        return aid;
    }

    public void setAid(String aid) {
        this.aid = aid;
    }

    @Override
    public String toString() {
        Gson gson = new Gson();
        return gson.toJson(this);
    }
}
