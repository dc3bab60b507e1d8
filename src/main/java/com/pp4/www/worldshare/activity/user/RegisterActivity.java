/*
 * Collects a phone number, makes a random six-digit code on the device and sends it to that number
 * through an SMS web service. The user may continue only when the typed code and the current
 * number both match what was sent. onClick handles the three clickable views. A successful send
 * starts countDown, whose background thread counts the shared time field down once a second and
 * re-enables the get-code view when it reaches zero. All requests go through one Volley queue,
 * which is stopped in onDestroy.
 */
package com.pp4.www.worldshare.activity.user;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.pp4.www.worldshare.R;
import com.pp4.www.worldshare.activity.main.TitleActivity;
import com.pp4.www.worldshare.util.MyToast;
import com.umeng.analytics.MobclickAgent;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.SecureRandom;

/**
 * 注册第一个界面，填写手机号并发送验证码
 */
public class RegisterActivity extends TitleActivity implements View.OnClickListener {

    private static final String TAG = "RegisterActivity";
    /** 验证码中文本控件 */
    private TextView tvCheck;
    /** 下一步按钮 */
    private Button btnSubmit;
    /** 清空输入手机号框控件 */
    private ImageView ivClear;
    /** 接收验证码倒计时控件 */
    private TextView tvCount;
    /** 手机号输入框 */
    private EditText etPhone;
    /** 验证码输入框 */
    private EditText etCode;
    /** 6位数验证码，未申请时为空 */
    private String sixBitCode;
    /** 验证码发往的手机号 */
    private String codeMobile;
    /** 当前倒计时剩余秒数 */
    private int time = RETRY_INTERVAL;
    /** 重试时间常量 */
    private static final int RETRY_INTERVAL = 30;

    /**
     * Created in onCreate before any click can add the SMS request, and stopped in onDestroy.
     */
    private RequestQueue requestQueue;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);

        requestQueue = Volley.newRequestQueue(this);
        setupViews();
    }

    public void setupViews() {
        setTitle("注册");
        showBackwardView(R.id.tv_titleAty_back, true);

        tvCheck = (TextView) findViewById(R.id.tv_register_getcode);
        btnSubmit = (Button) findViewById(R.id.btn_register_submit);
        ivClear = (ImageView) findViewById(R.id.iv_register_clear);
        tvCount = (TextView) findViewById(R.id.tv_register_count);
        etPhone = (EditText) findViewById(R.id.et_register_phone);
        etCode = (EditText) findViewById(R.id.et_register_code);

        tvCheck.setOnClickListener(this);
        btnSubmit.setOnClickListener(this);
        ivClear.setOnClickListener(this);

        etPhone.requestFocus();
        // Cleared before the watcher is attached, so this call does not run the visibility
        // callback.
        etPhone.setText("");
        // 有输入内容时才显示清空按钮
        etPhone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Runs on every edit, including the clear button's clear(), so emptying the field
                // hides the icon again.
                if (s.length() > 0) {
                    ivClear.setVisibility(View.VISIBLE);
                } else {
                    ivClear.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * 用户填写手机号，新建一个6位数验证码发送给这个手机号
     */
    @Override
    public void onClick(View v) {
        // 去出用户输入手机号中的空格
        final String mobile = etPhone.getText().toString().trim().replaceAll("\\s*", "");

        // TitleActivity's own click handling runs before this activity's cases.
        super.onClick(v);
        // Every case sees the same whitespace-free number read above; ids not listed here do
        // nothing further.
        switch (v.getId()) {
            case R.id.iv_register_clear:
                // 清空手机号输入框内容
                etPhone.getText().clear();
                break;
            // A number passes only if, after spaces are removed, it has exactly 11 characters and
            // starts with 1. For example, "135 1234 5678" becomes "13512345678" and is accepted;
            // anything else shows the invalid-phone toast.
            case R.id.tv_register_getcode:
                // 当输入文本框有效才能发送验证码
                if (!mobile.equals("") && mobile != null && 11 == mobile.length() && mobile.startsWith("1")) {

                    //避免连续申请code
                    tvCheck.setEnabled(false);
                    // 生成6位数验证码
                    sixBitCode = "" + (new SecureRandom().nextInt(900000) + 100000);
                    // nextInt(900000) gives 0..899999, and adding 100000 gives 100000..999999, so
                    // the code always has six digits. Both the code and the number are recorded
                    // when the send is attempted, even if the request later fails.
                    codeMobile = mobile;
                    // 组合成一个完整的验证码信息
                    String codeParam = "您的验证码是：【" + sixBitCode + "】。请不要把验证码泄露给其他人。如非本人操作，可不用理会！";
                    // If GB2312 is unsupported, the raw number and the unencoded message are used
                    // as they are.
                    String encodedMobile = mobile;
                    try {
                        // The message and the number are URL-encoded in GB2312 before they go into
                        // the query string.
                        codeParam = URLEncoder.encode(codeParam,"gb2312");
                        encodedMobile = URLEncoder.encode(mobile, "gb2312");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }

                    // Only mobile and content change from one request to the next; the account
                    // fields are fixed in the URL of this GET.
                    String requesCodeURL = "http://106.ihuyi.cn/webservice/sms.php?method=Submit&account=YOUR_SMS_ACCOUNT&password=YOUR_SMS_PASSWORD&mobile=" + encodedMobile + "&content=" + codeParam;

                    StringRequest codeRequest = new StringRequest(Request.Method.GET, requesCodeURL, new Response.Listener<String>() {

                        @Override
                        public void onResponse(String s) {
                            // Any successful HTTP response starts the countdown; the response body
                            // s is not read.
                            countDown();
                        }
                    }, new Response.ErrorListener() {

                        @Override
                        public void onErrorResponse(VolleyError volleyError) {
                            MyToast.shortShow(RegisterActivity.this, R.string.error_network);
                            // Re-enabled only on failure; after a successful send it stays
                            // disabled until the countdown reaches zero.
                            tvCheck.setEnabled(true);
                        }
                    });
                    requestQueue.add(codeRequest);

                } else {
                    MyToast.shortShow(this, R.string.register_invalid_phone);
                }
                break;
            case R.id.btn_register_submit:
                // 判断用户填写的验证码是否与发往该手机号的验证码一致
                String userCode = etCode.getText().toString().trim();
                // Both checks are needed: the code must equal the last one generated, and the
                // number must not have changed since sending. Before any send, sixBitCode is null
                // and String.equals(null) is false, so submit is refused.
                if (userCode.equals(sixBitCode) && mobile.equals(codeMobile)) {
                    Intent intent = new Intent(this, RegisterTwoActivity.class);
                    // RegisterTwoActivity reads the number back under the key "phone".
                    intent.putExtra("phone", mobile);
                    startActivity(intent);
                } else {
                    MyToast.shortShow(this, R.string.register_invalid_six_bit_code);
                }
                break;
        }
    }

    /**
     * Runs on a new thread so that the one-second sleeps do not block the UI; each pass decrements
     * time and posts a UI update. Starting from 30, the loop shows 29 down to 0, which is thirty
     * updates.
     */
    private void countDown() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                for (; time-- > 0; ) {

                    // The resource string is formatted with the seconds left and then rendered as
                    // HTML.
                    final String unReceive = getResources().getString(R.string.register_receive_msg, time);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            tvCount.setVisibility(View.VISIBLE);
                            tvCount.setText(Html.fromHtml(unReceive));
                            tvCount.setEnabled(false);
                            // Only the final pass, where time has reached 0, re-enables the
                            // get-code view.
                            if (time == 0) {
                                tvCheck.setEnabled(true);
                            }
                        }
                    });
                    try {
                        Thread.sleep(1000);
                    } catch (Exception e) {
                    }
                }
                // The loop exits with time at -1, so time is reset here and the next countDown
                // starts from 30 again.
                time = RETRY_INTERVAL;
            }
        }).start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        requestQueue.stop();
    }

    /**
     * The analytics page is ended on pause and started on resume under TAG, so each visible period
     * is recorded as a pair.
     */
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
