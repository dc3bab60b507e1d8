/*
 * Holds app-wide static state: server path constants, the logged-in user's id, token, profile and
 * account beans, location, and a storage path. The two commit methods store the beans in the
 * shared preferences opened by MicroPai, under "userInfo" and "myAccount", as their toString text.
 * MicroPai.initSharedPreference reads that text back with Gson, so the round trip depends on
 * toString producing JSON that Gson can parse. The commit methods work only after
 * MicroPai.onCreate has set up the preferences.
 */
package com.pp4.www.worldshare.util;

import android.content.SharedPreferences;
import android.os.Environment;

import com.pp4.www.worldshare.bean.MyAccountBean;
import com.pp4.www.worldshare.bean.UserBean;

public class Common {
    /**
     * Both base URLs end in "Api/" and the path constants start without a slash, so plain
     * concatenation such as BASEURL + USERLOGIN gives one slash between the parts.
     */
    public static final String BASEURL = "http://app.example/index.php/Api/";
    public static final String BASEIP = "http://203.0.113.10/index.php/Api/";
    public static final String IMAGESMALL = "http://img.app.example/Public/pics/small/";
    public static final String IMAGEBIG = "http://img.app.example/Public/pics/big/";
    public static final String FACEPATH = "http://img.app.example/Public/face/";

    public static final String VERSION = "2.1";

    /**
     * Starts as an empty bean so it is non-null before MicroPai.initSharedPreference runs, which
     * then replaces it in both of its branches.
     */
    public static UserBean userLocal = new UserBean();
    //MyAccount
    public static MyAccountBean myAccountBean = new MyAccountBean();

    /**
     * Both are null until initSharedPreference runs; after that they hold the stored values, or ""
     * when no token is saved.
     */
    public static String userid;
    public static String token;

    //user location and city, kept here so they can be used directly when needed
    public static String ujing;
    public static String uwei;
    public static String city;



    //sdcardFilePath
    public static String sdcardPath = Environment.getExternalStorageDirectory() + "/micropai/";


    //user management
    public static final String USERREGISTER = "User/register";
    public static final String USERLOGIN = "User/login";
    public static final String USERADDCODE = "User/addcode";
    public static final String USERMYINFO = "User/myinfo";
    public static final String USERLOGOUT = "User/logout";
    public static final String USEREDITINFO = "User/editinfo";
    public static final String USERMYACCOUNT = "User/myaccount";
    public static final String USERTAKECASH = "User/takecash";
    public static final String USERMESSAGE = "User/message";
    public static final String OTHERINFO = "User/otherinfo";

    //request
    public static final String REQUESTSUBMIT = "Request/submit";
    public static final String REQUESMYREQ = "Request/myreq";
    public static final String REQUESTMYREQINFO = "Request/myreqinfo";
    public static final String REQUESTENDMYREQ = "Request/endmyreq";
    public static final String REQUSETSETSHARE = "Request/setshare";
    public static final String REQUSETSETBEST = "Request/setbest";

    //response
    public static final String RESPONSENEARBY = "Response/nearby";
    public static final String RESPONSEVIEWREQUEST = "Response/viewrequest";
    public static final String RESPONSEATTEND = "Response/attend";
    public static final String RESPONSEMYREPLY = "Response/myreply";
    public static final String RESPONSEMYREPLYINFO = "Response/myreplyinfo";
    public static final String RESPONSESAVEPHOTO = "Response/savephoto";


    /**
     * 保存用户信息
     */
    public static void commitUserInfo() {
        // getEditor throws NullPointerException if MicroPai.onCreate has not yet set the
        // preferences.
        SharedPreferences.Editor editor = MicroPai.getEditor();
        // The toString text is what initSharedPreference later passes to Gson.fromJson.
        editor.putString("userInfo", userLocal.toString());
        // commit() writes synchronously, so the value is stored when this method returns.
        editor.commit();
    }

    /**
     * 保存账户信息
     */
    public static void commitMyAccount(){
        SharedPreferences.Editor editor = MicroPai.getEditor();
        // Read back only when a non-empty token is stored.
        editor.putString("myAccount",myAccountBean.toString());
        editor.commit();
    }

}
