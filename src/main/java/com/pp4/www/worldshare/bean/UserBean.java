/*
 * Holds the current user's profile fields, each with a getter and setter, and serializes itself to
 * JSON through Gson in toString.
 */
package com.pp4.www.worldshare.bean;

import com.google.gson.Gson;

public class UserBean {
    private String username;
    private String face;
    private String age;
    /** 1 男, 0 女, 其他 未填写 */
    private int sex;
    private String sign;

    /**
     * A fresh bean starts with empty strings and sex -1, so it reads as not filled in rather than
     * null, and Gson writes these fields instead of leaving them out as it does with nulls.
     */
    public UserBean() {
        username = "";
        face = "";
        age = "";
        sex = -1;
        sign = "";
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getFace() {
        return face;
    }

    public void setFace(String face) {
        this.face = face;
    }

    public String getAge() {
        return age;
    }

    public void setAge(String age) {
        this.age = age;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    @Override
    public String toString() {
        Gson gson = new Gson();
        return gson.toJson(this);
    }
}
