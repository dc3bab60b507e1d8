/*
 * Sets the password for the number checked on the previous screen and creates the account.
 * onCreate reads the number from the "phone" extra, and pressing sign posts mobile and password
 * only when the two password fields match. handleResult turns the server's status string into a
 * toast. On "0" it stores userid and token in Common and in shared preferences, fetches the user's
 * profile with them, saves it as "userInfo", calls MicroPai.initSharedPreference and opens
 * MainActivity. Both requests share one Volley queue, which is stopped in onDestroy.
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
import com.pp4.www.worldshare.R;
import com.pp4.www.worldshare.activity.main.MainActivity;
import com.pp4.www.worldshare.activity.main.TitleActivity;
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
 * 注册的第二个界面，设置新用户的密码
 */
public class RegisterTwoActivity extends TitleActivity implements View.OnClickListener {

    private static final String TAG = "RegisterTwoActivity";
    private TextView tvMobile;
    private EditText etConfirm;
    private EditText etPasswd;
    private Button btnSign;
    private String mobile;

    private RequestQueue requsetQueue;

    /**
     * Holds the POST form fields and is rebuilt on every sign press.
     */
    private Map<String, String> map;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_two);

        Intent intent = getIntent();
        // Null if the activity is started without the extra. The value is shown read-only and sent
        // as the account number.
        mobile = intent.getStringExtra("phone");

        requsetQueue = Volley.newRequestQueue(this);
        setupViews();
    }

    public void setupViews() {

        setTitle("填写密码");
        showBackwardView(R.id.tv_titleAty_back, true);

        tvMobile = (TextView) findViewById(R.id.tv_register_mobile);
        tvMobile.setText(mobile);
        tvMobile.setEnabled(false);

        etConfirm = (EditText) findViewById(R.id.et_register_confirm_passwd);
        etPasswd = (EditText) findViewById(R.id.et_register_passwd);

        btnSign = (Button) findViewById(R.id.btn_register_sign);
        btnSign.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {

        super.onClick(v);
        switch (v.getId()) {

            case R.id.btn_register_sign:
                String passwd = etPasswd.getText().toString();
                String confirm = etConfirm.getText().toString();
                // Only equality is checked, so two empty fields also match and are submitted.
                if (passwd.equals(confirm)) {
                    map = new HashMap<String, String>();
                    map.put("mobile", mobile);
                    map.put("password", passwd);

                    String API_URL = "http://service.example/index.php/Api/User/register";

                    MyJsonObjectRequest registerRequest = new MyJsonObjectRequest(Request.Method.POST, API_URL, new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject jsonObject) {
                            try {
                                // A JSONException from handleResult is only printed, so the user
                                // sees no message in that case.
                                handleResult(jsonObject);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }, new Response.ErrorListener() {

                        @Override
                        public void onErrorResponse(VolleyError volleyError) {
                            MyToast.shortShow(RegisterTwoActivity.this, R.string.error_network);
                        }
                    });

                    registerRequest.setParams(map);
                    requsetQueue.add(registerRequest);

                } else {
                    MyToast.shortShow(this, R.string.register_different);
                }
                break;
        }
    }

    private void handleResult(JSONObject json) throws JSONException {

        // getString throws JSONException if status is missing, and the listener's catch receives
        // it.
        String status = json.getString("status");

        // A status other than the four listed here gives no feedback.
        switch (status) {

            case "-1":
                MyToast.shortShow(this, R.string.inner_error);
                break;

            case "-2":
                MyToast.shortShow(this, R.string.register_exits);
                break;

            case "-3":
                MyToast.shortShow(this, "手机号格式不正确");
                break;

            case "0":

                // The same values go into Common for the running session and into preferences so
                // they persist. commit writes them synchronously before the profile request is
                // built.
                SharedPreferences.Editor editor = MicroPai.getEditor();
                try {
                    Common.userid = json.getJSONObject("userreg").getString("userid");
                    Common.token = json.getJSONObject("userreg").getString("token");
                    editor.putString("userid", json.getJSONObject("userreg").getString("userid"));
                    editor.putString("token", json.getJSONObject("userreg").getString("token"));
                    editor.commit();
                } catch (JSONException e) {
                    MyToast.shortShow(this, R.string.json_error);
                    e.printStackTrace();
                    // Returns without requesting the profile, because that request needs userid
                    // and token in its query string.
                    return;
                }

                // 访问服务器获取用户信息
                MyJsonObjectRequest myInfoRequest = new MyJsonObjectRequest(Request.Method.GET, "http://service.example/index.php/Api/User/myinfo?userid=" + Common.userid + "&token=" + Common.token, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {

                        try {
                            SharedPreferences.Editor editor = MicroPai.getEditor();
                            editor.putString("userInfo", jsonObject.getJSONObject("userinfo").toString());
                            editor.commit();

                            // Runs only after userid, token and userInfo have all been committed.
                            MicroPai.initSharedPreference();

                            Intent intent = new Intent(RegisterTwoActivity.this, MainActivity.class);
                            // MainActivity opens only when the profile parses; on a JSON error the
                            // user stays on this screen with a toast.
                            startActivity(intent);
                        } catch (JSONException e) {
                            MyToast.shortShow(RegisterTwoActivity.this, R.string.json_error);
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        MyToast.shortShow(RegisterTwoActivity.this, R.string.error_network);
                    }
                });
                // The profile request reuses the same queue and runs only in the status "0"
                // branch.
                requsetQueue.add(myInfoRequest);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        requsetQueue.stop();
    }

    @Override
    protected void onPause() {
        super.onPause();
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
