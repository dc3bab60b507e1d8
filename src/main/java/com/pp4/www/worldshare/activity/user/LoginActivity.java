/*
 * Logs the user in with a phone number and password, then loads the user's profile before moving
 * on to the main screen. A press of the login button checks the inputs locally, posts them, and
 * passes the reply to handleResult. On status "0" the returned userid and token are kept in Common
 * and in the preferences editor from MicroPai, and a second GET for the profile goes on the same
 * queue. Only when that GET succeeds is the profile saved, MainActivity started and this screen
 * finished. The register link opens RegisterActivity, and other status codes or failures show a
 * toast.
 */
package com.pp4.www.worldshare.activity.user;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.pp4.www.worldshare.R;
import com.pp4.www.worldshare.activity.main.MainActivity;
import com.pp4.www.worldshare.activity.main.TitleActivity;
import com.pp4.www.worldshare.bean.UserBean;
import com.pp4.www.worldshare.util.Common;
import com.pp4.www.worldshare.util.MicroPai;
import com.pp4.www.worldshare.util.MyJsonObjectRequest;
import com.pp4.www.worldshare.util.MyToast;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录页面
 * status:
 * 0   登陆成功
 * -1  访问数据库错误
 * -2  用户不存在或者密码错
 * -3  提交的参数有误
 */
public class LoginActivity extends TitleActivity implements
        View.OnClickListener {
    private static final String TAG = "LoginActivity";

    /**
     * Created in onCreate; the login request and the follow-up profile request both go through it,
     * and onDestroy cancels and stops it.
     */
    private RequestQueue requsetQueue;

    private Button btnLogin;
    private TextView tvRegister;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        setupViews();
        requsetQueue = Volley.newRequestQueue(this);
    }

    private void setupViews() {
        setTitle("登录");
        showBackwardView(R.id.tv_titleAty_back, true);
        btnLogin = (Button) findViewById(R.id.btn_login);
        tvRegister = (TextView) findViewById(R.id.tv_login_register);

        btnLogin.setOnClickListener(this);
        tvRegister.setOnClickListener(this);

    }

    @Override
    protected void onDestroy() {
        requsetQueue.cancelAll("");
        requsetQueue.stop();
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btn_login:
                // The inputs are looked up and read on each press, not cached.
                String phoneNum = ((EditText) findViewById(R.id.et_login_phone)).getText().toString();
                String passwd = ((EditText) findViewById(R.id.et_login_password)).getText().toString();

                // The phone number must be exactly 11 characters long; for example "1380013800"
                // has 10 and goes to the else branch, which shows the short-phone toast.
                if (phoneNum != null && phoneNum != ""
                        && passwd != null && !passwd.equals("") && phoneNum.length() == 11) {
                    // The credentials travel in the POST body through setParams, not in the URL.
                    Map<String, String> map = new HashMap<String, String>();
                    map.put("mobile", phoneNum);
                    map.put("password", passwd);
                    MyJsonObjectRequest loginRequest = new MyJsonObjectRequest(Request.Method.POST,
                            "http://203.0.113.10/index.php/Api/User/login", new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject jsonObject) {
                            try {
                                // A JSONException from handleResult, such as a reply with no
                                // status field, is only printed, so the user sees no message in
                                // that case.
                                handleResult(jsonObject);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError volleyError) {
                            MyToast.shortShow(LoginActivity.this, R.string.error_network);
                        }
                    });

                    loginRequest.setParams(map);
                    requsetQueue.add(loginRequest);

                } else {
                    // Checked in the order empty phone, wrong length, empty password, so only the
                    // first problem is shown; a 10-digit phone with an empty password shows only
                    // the short-phone message.
                    if (phoneNum.equals("") || phoneNum == null) {
                        MyToast.shortShow(this,R.string.login_invalid_phone);
                    } else if(phoneNum.length() != 11){
                        MyToast.shortShow(this, R.string.login_short_phone);
                    } else if(passwd.equals("") || passwd==null) {
                        MyToast.shortShow(this,R.string.login_invalid_password);
                    }
                }

                break;
            case R.id.tv_login_register:
                Intent intent1 = new Intent(this, RegisterActivity.class);
                startActivity(intent1);
                break;
            default:
                break;

        }
    }

    /**
     * 处理返回结果
     *
     * @param json 服务器返回的json
     */
    private void handleResult(JSONObject json) throws JSONException {
        // Status codes follow the table in the class comment; only "0" goes on to the profile
        // request.
        switch (json.getString("status")) {
            case "0":
                // Nothing is committed unless both userid and token are read; if token is missing,
                // Common.userid has already changed but Common.token and the stored values have
                // not, and the method returns without the profile request.
                final SharedPreferences.Editor editor = MicroPai.getEditor();
                try{
                    Common.userid = json.getJSONObject("userlogin").getString("userid");  //用户唯一id和登录token存入缓存和本地缓存
                    Common.token = json.getJSONObject("userlogin").getString("token");
                    editor.putString("userid", json.getJSONObject("userlogin").getString("userid"));
                    editor.putString("token", json.getJSONObject("userlogin").getString("token"));
                    // commit writes synchronously, so the id and token are stored before the
                    // profile request is built.
                    editor.commit();
                } catch (JSONException e) {
                    MyToast.shortShow(this, R.string.json_error);
                    e.printStackTrace();
                    return;
                }

                //获取用户个人信息
                MyJsonObjectRequest myInfoRequest = new MyJsonObjectRequest(
                        Request.Method.GET,
                        "http://api.example/index.php/Api/User/myinfo?userid=" + Common.userid + "&token=" + Common.token,
                        new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject jsonObject) {
                                try {
                                    // A new editor is fetched here because this runs later, when
                                    // the response is delivered, after handleResult has returned.
                                    SharedPreferences.Editor editor = MicroPai.getEditor();
                                    editor.putString("userInfo", jsonObject.getJSONObject
                                            ("userinfo").toString());
                                    editor.commit();
                                    // The same userinfo object is kept twice: as raw JSON text in
                                    // preferences and as a UserBean in Common.userLocal.
                                    Common.userLocal = new Gson().fromJson(jsonObject.getJSONObject("userinfo").toString(), UserBean.class);
                                    MicroPai.initSharedPreference();
                                    Intent intent = new Intent(LoginActivity.this, MainActivity.class);
                                    startActivity(intent);
                                    // Finishing takes the login screen off the back stack, so Back
                                    // from MainActivity does not return here.
                                    LoginActivity.this.finish();
                                } catch (JSONException e) {
                                    // If userinfo is missing, the id and token stay saved but the
                                    // user stays on this screen.
                                    MyToast.shortShow(LoginActivity.this, R.string.json_error);
                                    e.printStackTrace();
                                }
                            }
                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        MyToast.shortShow(LoginActivity.this, R.string.error_network);
                    }
                });
                // The profile URL was built from the Common values set just above, which is why
                // they are assigned before this request exists.
                requsetQueue.add(myInfoRequest);

                break;
            case "-1":
                MyToast.shortShow(this,R.string.inner_error);
                break;
            case "-2":
                MyToast.shortShow(this,R.string.login_error_password);
                break;
            case "-3":
                MyToast.shortShow(this,R.string.invalid_submit);
                break;
            // Any status not listed, including "1", shows the generic unknown-error toast.
            default:
                MyToast.shortShow(this,R.string.unkonw_error);
                break;

        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The analytics session and the TAG page timing close here and reopen in onResume.
        MobclickAgent.onPause(this);
        MobclickAgent.onPageEnd(TAG);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        MobclickAgent.onPageStart(TAG);
    }

}
