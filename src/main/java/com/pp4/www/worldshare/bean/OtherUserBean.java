package com.pp4.www.worldshare.bean;

/**
 * Read-only holder for another user's profile as filled by deserialization, with name, age, sex,
 * signature, face and distance all kept as strings.
 */
public class OtherUserBean {
    private String username;
    private String age;
    private String sex;
    private String sign;
    private String face;
    private String distance;

    public String getUsername() {
        return username;
    }

    public String getAge() {
        return age;
    }

    public String getSex() {
        return sex;
    }

    public String getSign() {
        return sign;
    }

    public String getFace() {
        return face;
    }

    public String getDistance() {
        return distance;
    }
}
