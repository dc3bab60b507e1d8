/*
 * Holds account details as strings and gives JSON through Gson in toString. The no-argument
 * constructor sets every field to the literal text "null", which marks it as unset. Each getter
 * swaps that marker for display text: "未填写", or "无" for the invite code. The swap is written back
 * into the field, so a later toString shows the display text and not "null".
 */
package com.pp4.www.worldshare.bean;

import com.google.gson.Gson;

public class MyAccountBean {
    private String rank;
    private String balance;
    private String wechat;
    private String invitecode;
    private String alipay;
    private String truename;

    /**
     * These literal "null" values are what the getters check for. A real Java null passed to the
     * other constructor or a setter makes that getter throw NullPointerException.
     */
    public MyAccountBean(){
        rank="null";
        balance="null";
        wechat="null";
        invitecode="null";
        alipay="null";
        truename="null";
    }

    public MyAccountBean(String rank, String balance, String wechat, String invitecode, String alipay, String truename) {
        this.rank = rank;
        this.balance = balance;
        this.wechat = wechat;
        this.invitecode = invitecode;
        this.alipay = alipay;
        this.truename = truename;
    }

    @Override
    public String toString() {
        Gson gson = new Gson();
        return gson.toJson(this);
    }

    public String getRank() {
        // Only the exact text "null" is replaced. An empty string or "NULL" is returned as it is.
        if (rank.equals("null"))
            rank="未填写";
        return rank;
    }

    public void setRank(String rank) {
        this.rank = rank;
    }

    public String getBalance() {
        if (balance.equals("null"))
            balance="未填写";
        return balance;
    }

    public void setBalance(String balance) {
        this.balance = balance;
    }

    public String getWechat() {
        if (wechat.equals("null"))
            wechat="未填写";
        return wechat;
    }

    public void setWechat(String wechat) {
        this.wechat = wechat;
    }

    public String getInvitecode() {
        // The invite code uses a different placeholder from the other fields.
        if (invitecode.equals("null"))
            invitecode="无";
        return invitecode;
    }

    public void setInvitecode(String invitecode) {
        this.invitecode = invitecode;
    }

    public String getAlipay() {
        if (alipay.equals("null"))
            alipay="未填写";
        return alipay;
    }

    public void setAlipay(String alipay) {
        this.alipay = alipay;
    }

    public String getTruename() {
        if (truename.equals("null"))
            truename="未填写";
        return truename;
    }

    public void setTruename(String truename) {
        this.truename = truename;
    }
}
