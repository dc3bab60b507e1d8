/*
 * Edits the user's age. The current value arrives in the "age" extra and fills the text field, and
 * the title bar's save action leads to onSavePress. A changed, non-empty value from 0 to 200 is
 * posted with the session userid and token and type "age". On status "0", the local user record is
 * updated and committed, and the new age goes back to the caller with RESULT_OK under "newAge".
 * Every other outcome finishes the screen without setting a result.
 */
package com.pp4.www.worldshare.activity.user;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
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
 * 修改用户个人年龄
 */
public class UpdateAgeActivity extends TitleActivity implements View.OnClickListener {

    private final static String TAG = "UpdateAlipayActivity";

    /**
     * Compared with the edited value so that an unchanged age is not sent; it must be non-null
     * when save is pressed.
     */
    private String oldAge;

    /**
     * Read by the response listener, so it is assigned before the request is queued.
     */
    private String newAge;

    private EditText etAge;

    private RequestQueue requestQueue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_age);
        Intent intent =getIntent();
        oldAge = intent.getStringExtra("age");

        requestQueue = Volley.newRequestQueue(this);

        setupViews();
    }


    private void setupViews() {
        setTitle("修改年龄");

        etAge = (EditText) findViewById(R.id.et_updateuser_age);
        etAge.setText(oldAge);

        showSaveView(R.id.tv_titleAty_save, true);
        showBackwardView(R.id.tv_titleAty_back, true);
    }

    @Override
    protected void onSavePress(View saveView) {
        newAge = etAge.getText().toString().trim();

        Log.v(TAG, newAge);
        // Unchanged or empty input shows the update-fail toast and closes the screen without a
        // request.
        if (!oldAge.equals(newAge) && !newAge.equals("")) {

            // The range is inclusive, for example 0 and 200 pass and 201 is refused.
            if (Integer.parseInt(newAge) >= 0 && Integer.parseInt(newAge) <= 200) {
                Map<String, String> map = new HashMap<String, String>();

                // userid and token come from the session values in Common, which
                // RegisterTwoActivity sets after registering.
                map.put("userid", Common.userid);
                map.put("token", Common.token);
                map.put("type", "age");
                map.put("editdata", newAge);

                MyJsonObjectRequest updateAgeRequest = new MyJsonObjectRequest(Request.Method.POST, "http://service.example/index.php/Api/User/editinfo", new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        try {
                            switch (jsonObject.getString("status")) {
                                case "0":
                                    Common.userLocal.setAge(newAge);
                                    Common.commitUserInfo();

                                    // The caller receives the new age with RESULT_OK only on
                                    // status 0.
                                    setResult(RESULT_OK, new Intent().putExtra("newAge", newAge));

                                    MyToast.shortShow(UpdateAgeActivity.this, R.string.update_success);
                                    finish();
                                    break;
                                case "-1":
                                    MyToast.shortShow(UpdateAgeActivity.this, R.string.update_fail);
                                    finish();
                                    break;
                                case "-2":
                                    MyToast.shortShow(UpdateAgeActivity.this, R.string.token_fail);
                                    finish();
                                    break;
                                case "-3":
                                    MyToast.shortShow(UpdateAgeActivity.this, R.string.invalid_submit);
                                    finish();
                                    break;
                                // An unknown status closes the screen without a toast.
                                default:
                                    finish();
                                    break;
                            }
                        } catch (JSONException e) {
                            MyToast.shortShow(UpdateAgeActivity.this, R.string.json_error);
                            finish();
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        // A network error also closes the screen, so the user must reopen it to
                        // try again.
                        MyToast.shortShow(UpdateAgeActivity.this, R.string.error_network);
                        finish();
                    }
                });
                updateAgeRequest.setParams(map);
                requestQueue.add(updateAgeRequest);
            } else {
                MyToast.shortShow(this, R.string.update_fail);
                finish();
            }

        } else {
            MyToast.shortShow(this, R.string.update_fail);
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        requestQueue.stop();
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
