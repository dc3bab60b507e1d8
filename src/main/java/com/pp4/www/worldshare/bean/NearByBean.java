/*
 * Holds one nearby item: a request id, two coordinate strings, a bonus and a distance, all kept as
 * given. It also keeps a static list of such items that all code can share.
 */
package com.pp4.www.worldshare.bean;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class NearByBean {
    private String nrequestid;
    private String nwei;
    private String njing;

    private String nbonus;
    private String ndistance;
    /**
     * Created once when the class loads and never reassigned here, so every caller reads and
     * changes the same list. Gson skips static fields by default, so toString never includes this
     * list.
     */
    public static List<NearByBean> nearByBeans;

    static {
        nearByBeans = new ArrayList<>();
    }

    /**
     * The constructor takes nwei before njing, and the assignments follow the names, not the order
     * they are written in.
     */
    public NearByBean(String nrequestid, String nwei, String njing, String nbonus, String ndistance) {
        this.nrequestid = nrequestid;
        this.njing = njing;
        this.nwei = nwei;
        this.nbonus = nbonus;
        this.ndistance = ndistance;
    }

    public String getNrequestid() {
        return nrequestid;
    }

    public void setNrequestid(String nrequestid) {
        this.nrequestid = nrequestid;
    }

    public String getNjing() {
        return njing;
    }

    public void setNjing(String njing) {
        this.njing = njing;
    }

    public String getNwei() {
        return nwei;
    }

    public void setNwei(String nwei) {
        this.nwei = nwei;
    }

    public String getNbonus() {
        return nbonus;
    }

    public void setNbonus(String nbonus) {
        this.nbonus = nbonus;
    }

    public String getNdistance() {
        return ndistance;
    }

    public void setNdistance(String ndistance) {
        this.ndistance = ndistance;
    }

    @Override
    public String toString() {
        Gson gson = new Gson();
        return gson.toJson(this);
    }
}
