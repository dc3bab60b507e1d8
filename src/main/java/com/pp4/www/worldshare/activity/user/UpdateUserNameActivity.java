/*
 * Lets the user change their username and send the change to the server. onCreate takes the
 * current name from the "userName" intent extra, fills the edit field with it and creates a Volley
 * queue. onSavePress checks the trimmed input and posts it. The response listener reads the
 * returned status and closes the screen on every path. On success it also updates and saves the
 * locally stored user and returns the new name to the caller. onResume and onPause report page
 * start and end to Umeng analytics.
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

public class UpdateUserNameActivity extends TitleActivity {

    private static final String TAG = "UpdateUserNameActivity";

    private EditText etUserName;
    private String oldName;
    /**
     * Set in onSavePress and read again in the response listener, so what is saved locally is
     * exactly the trimmed value that was sent.
     */
    private String newName;

    /**
     * Created in onCreate and stopped in onDestroy, so it lives as long as this screen.
     */
    private RequestQueue requsetQueue;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_user_name);
        // The name passed in by the caller both fills the field and is the value compared against
        // in onSavePress.
        oldName = getIntent().getStringExtra("userName");
        setupViews();
        requsetQueue = Volley.newRequestQueue(this);
    }


    @Override
    protected void onSavePress(View saveView) {
        newName = etUserName.getText().toString().trim();
        // Unchanged or blank input shows the failure toast and closes without sending anything.
        // For example, with old name "bob", an entry of " bob " trims to "bob" and is rejected.
        if (oldName.equals(newName) || newName.equals("")){
            MyToast.shortShow(this, R.string.update_fail);
            finish();
            return;
        }
        // The server's edit endpoint takes the user's credentials, a "type" naming which profile
        // field to change, and the new value in "editdata".
        Map<String, String> map = new HashMap<>();
        map.put("userid", Common.userid);
        map.put("token", Common.token);
        map.put("type", "username");
        map.put("editdata", newName);
        MyJsonObjectRequest updateNameRequest = new MyJsonObjectRequest(Request.Method.POST,
                "http://www.service.example/index.php/Api/User/editinfo",
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        try {
                            // The status is read as a string, so each code is matched as text. A
                            // missing "status" key throws JSONException and goes to the catch
                            // below.
                            switch (jsonObject.getString("status")){
                                case "0":
                                    // The local copy is changed and saved only when the status is
                                    // "0".
                                    Common.userLocal.setUsername(newName);
                                    Common.commitUserInfo();
                                    // The caller can read "newName" from the result and show it
                                    // without fetching the profile again.
                                    setResult(RESULT_OK, new Intent().putExtra("newName", newName));
                                    MyToast.shortShow(UpdateUserNameActivity.this, R.string.update_success);
                                    finish();
                                    break;
                                case "-1":
                                    MyToast.shortShow(UpdateUserNameActivity.this, R.string.update_fail);
                                    finish();
                                    break;
                                case "-2":
                                    MyToast.shortShow(UpdateUserNameActivity.this, R.string.token_fail);
                                    finish();
                                    break;
                                case "-3":
                                    MyToast.shortShow(UpdateUserNameActivity.this, R.string.invalid_submit);
                                    finish();
                                    break;
                                // An unknown status closes the screen without a toast and without
                                // setting a result, so the caller gets RESULT_CANCELED.
                                default:
                                    finish();
                            }
                        } catch (JSONException e) {
                            MyToast.shortShow(UpdateUserNameActivity.this, R.string.json_error);
                            finish();
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        // Reached on connection failures and on error HTTP responses. Nothing is
                        // stored locally.
                        MyToast.shortShow(UpdateUserNameActivity.this, R.string.error_network);
                        finish();
                    }
                });
        // Parameters are attached before the request is queued, because the queue may send it at
        // once.
        updateNameRequest.setParams(map);
        requsetQueue.add(updateNameRequest);
    }


    private void setupViews() {
        setTitle("修改昵称");
        etUserName = (EditText) findViewById(R.id.et_updateuser_username);
        etUserName.setText(oldName);
        showSaveView(R.id.tv_titleAty_save, true);
        showBackwardView(R.id.tv_titleAty_back, true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the queue's dispatchers, so no queued request is sent after the screen is
        // destroyed.
        requsetQueue.stop();
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        // The page name matches the one passed to onPageStart in onResume, which keeps the
        // analytics start and end calls paired.
        MobclickAgent.onPageEnd("UpdateUserNameActivity");
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        MobclickAgent.onPageStart("UpdateUserNameActivity");
    }
}
