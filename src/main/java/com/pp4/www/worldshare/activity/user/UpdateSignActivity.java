/*
 * Edits the user's personal signature in the same way age is edited. The old value from the "sign"
 * extra fills the field, and onSavePress posts changed, non-empty text shorter than 18 characters
 * with type "sign". Status "0" updates and commits the local user record and returns the text as
 * "newSign" with RESULT_OK. Every other path shows a toast where one applies and then finishes.
 */
package com.pp4.www.worldshare.activity.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.pp4.www.worldshare.R;
import com.pp4.www.worldshare.activity.main.TitleActivity;
import com.pp4.www.worldshare.util.Common;
import com.pp4.www.worldshare.util.MyJsonObjectRequest;
import com.pp4.www.worldshare.util.MyToast;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改用户个性签名
 */
public class UpdateSignActivity extends TitleActivity {

    private static final String TAG = "UpdateUserNameActivity";

    /** 旧的个性签名 */
    private String oldSign;

    private String newSign;

    private EditText etSign;

    private RequestQueue requsetQueue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_sign);

        Intent intent =getIntent();
        oldSign = intent.getStringExtra("sign");

        setupViews();
        // The queue is used only from onSavePress, so creating it after setupViews is enough.
        requsetQueue = Volley.newRequestQueue(this);
    }

    @Override
    protected void onSavePress(View saveView) {

        // The text is not trimmed, so leading or trailing spaces count toward the length limit and
        // the change check.
        newSign = etSign.getText().toString();
        // length() < 18 allows at most 17 characters: 17 passes and 18 is refused, as are empty or
        // unchanged text.
        if (!oldSign.equals(newSign) && !newSign.equals("") && newSign.length() < 18) {
            Map<String, String> map = new HashMap<String, String>();
            map.put("userid", Common.userid);
            map.put("token", Common.token);
            map.put("type", "sign");
            map.put("editdata", newSign);

            MyJsonObjectRequest updateSignRequest = new MyJsonObjectRequest(Request.Method.POST, "http://service.example/index.php/Api/User/editinfo", new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject jsonObject) {
                    try {
                        switch (jsonObject.getString("status")) {
                            case "0":
                                // The local record is changed only after the server confirms with
                                // status 0.
                                Common.userLocal.setSign(newSign);
                                Common.commitUserInfo();

                                // The caller receives the new signature with RESULT_OK only on
                                // status 0.
                                setResult(RESULT_OK, new Intent().putExtra("newSign", newSign));

                                MyToast.shortShow(UpdateSignActivity.this, R.string.update_success);

                                finish();
                                break;
                            case "-1":
                                MyToast.shortShow(UpdateSignActivity.this, R.string.update_fail);
                                finish();
                                break;

                            case "-2":
                                MyToast.shortShow(UpdateSignActivity.this, R.string.token_fail);
                                finish();
                                break;

                            case "-3":
                                MyToast.shortShow(UpdateSignActivity.this, R.string.invalid_submit);
                                finish();
                                break;

                            // An unknown status closes the screen without a toast.
                            default:
                                finish();
                                break;
                        }
                    } catch (JSONException e) {
                        MyToast.shortShow(UpdateSignActivity.this, R.string.json_error);
                        finish();
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    MyToast.shortShow(UpdateSignActivity.this, R.string.error_network);
                    finish();
                }
            });
            // The form fields are attached before the request is queued.
            updateSignRequest.setParams(map);
            requsetQueue.add(updateSignRequest);
        } else {
            MyToast.shortShow(this, R.string.update_fail);
            finish();
        }
    }

    /**
     * Called from onCreate after oldSign is read, so the field starts with the current signature.
     */
    private void setupViews() {
        etSign = (EditText) findViewById(R.id.et_updateuser_sign);

        setTitle("个性签名");
        etSign.setText(oldSign);
        showSaveView(R.id.tv_titleAty_save, true);
        showBackwardView(R.id.tv_titleAty_back, true);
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
