/*
 * Shows another user's profile, chosen either by an AnswerListBean passed as JSON in the
 * "answerListBean" extra or by a plain "uid" extra. With a bean, the name and avatar appear at
 * once from the bean while a GET request loads the full details. With only a uid, the labels stay
 * empty until that request returns. On status "0" the response's userinfo is parsed into an
 * OtherUserBean, which fills age, distance, signature, sex, name and avatar.
 */
package com.pp4.www.worldshare.activity.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.pp4.www.worldshare.R;
import com.pp4.www.worldshare.activity.main.TitleActivity;
import com.pp4.www.worldshare.bean.AnswerListBean;
import com.pp4.www.worldshare.bean.OtherUserBean;
import com.pp4.www.worldshare.util.Common;
import com.pp4.www.worldshare.util.MyDisplayImagesOptions;
import com.pp4.www.worldshare.util.MyJsonObjectRequest;
import com.pp4.www.worldshare.util.MyToast;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;
import org.json.JSONObject;

public class OtherInfoActivity extends TitleActivity{

    /**
     * Used as the page name reported to the analytics agent in onPause and onResume.
     */
    private String TAG = "OtherInfoActivity";
    private ImageView ivHead;
    private TextView tvUserName,tvAge,tvSex,tvSign,tvDistance;//用户名，年龄，性别，个性签名，距离

    private String imageName;

    private RequestQueue requestQueue;//http的请求队列

    private AnswerListBean answerListBean;
    private OtherUserBean otherUserBean;
    /**
     * One Gson instance parses both the incoming extra and the userinfo object from the server.
     */
    private Gson gson = new Gson();

    /**
     * Only the parent's click handling applies on this screen.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_other_user);
        Intent intent = getIntent();
        // The queue must exist before loadOtherInfo, which adds its request to the queue straight
        // away.
        requestQueue = Volley.newRequestQueue(this);

        // The bean extra wins when both extras are present. If neither is present, no request is
        // made and only the title and back control are set up.
        if(intent.getStringExtra("answerListBean") != null) {
            answerListBean = gson.fromJson(intent.getStringExtra("answerListBean"), AnswerListBean.class);
            loadOtherInfo(answerListBean.getUid());
        }else if(intent.getStringExtra("uid") != null){
            loadOtherInfo(intent.getStringExtra("uid"));
        }
        // setupViews runs after the request is queued. Volley delivers responses on the main
        // thread only after onCreate returns, so the view fields are bound before the callback
        // uses them.
        setupViews();
    }

    private void setupViews() {
        // 获得各控件的引用
        ivHead = (ImageView) findViewById(R.id.iv_other_info_head);
        tvUserName = (TextView) findViewById(R.id.tv_other_info_name);
        tvAge = (TextView) findViewById(R.id.tv_other_info_age);
        tvSex = (TextView) findViewById(R.id.tv_other_info_sex);
        tvSign = (TextView) findViewById(R.id.tv_other_info_sign);
        tvDistance = (TextView) findViewById(R.id.tv_other_info_distance);

        if (answerListBean != null){
            tvUserName.setText(answerListBean.getUname());
            ImageLoader.getInstance().displayImage("http://img.photoapp.example/Public/face/" + answerListBean.getUface(), ivHead, MyDisplayImagesOptions.getNetWorkImageOptions());
        }
        showBackwardView(R.id.tv_titleAty_back,true);
        setTitle("信息查看");
    }

    /**
     * Sends the caller's userid and token, the target uid, and Common.ujing and Common.uwei as the
     * jing and wei query parameters. The distance the server returns is shown as text without
     * change.
     */
    private void loadOtherInfo(String uid) {
        MyJsonObjectRequest otherInfoRequest = new MyJsonObjectRequest(Request.Method.GET,"http://photoapp.example/index.php/Api/User/otherinfo?userid="
                +Common.userid+"&token="+Common.token+"&otherid="+uid+"&jing="+Common.ujing+"&wei="+Common.uwei,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        try {
                            String status = jsonObject.getString("status");
                            switch (status){
                                case "0":
                                    otherUserBean = gson.fromJson(jsonObject.getString("userinfo"),OtherUserBean.class);
                                    tvAge.setText(otherUserBean.getAge());
                                    tvDistance.setText(otherUserBean.getDistance());
                                    tvSign.setText(otherUserBean.getSign());
                                    // Sex arrives as a string. "0" shows female, and any other
                                    // value, including an empty one, shows male.
                                    if(otherUserBean.getSex().equals("0")){
                                        tvSex.setText("女");
                                    }else{
                                        tvSex.setText("男");
                                    }
                                    tvUserName.setText(otherUserBean.getUsername());
                                    // The avatar is reloaded from the face file name in the
                                    // response, replacing any avatar shown from the bean.
                                    ImageLoader.getInstance().displayImage("http://img.photoapp.example/Public/face/" + otherUserBean.getFace(), ivHead, MyDisplayImagesOptions.getNetWorkImageOptions());
                                    break;
                                case "-1":
                                    MyToast.shortShow(OtherInfoActivity.this, R.string.inner_error);
                                    break;
                                case "-2":
                                    MyToast.shortShow(OtherInfoActivity.this, R.string.token_fail);
                                    break;
                                case "-3":
                                    MyToast.shortShow(OtherInfoActivity.this, R.string.invalid_submit);
                                    break;
                            }
                        } catch (JSONException e) {
                            // Also reached when status is "0" but the userinfo field is missing,
                            // so nothing from the response is shown.
                            MyToast.shortShow(OtherInfoActivity.this, R.string.json_error);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        MyToast.shortShow(OtherInfoActivity.this, R.string.error_network);
                    }
                });
        requestQueue.add(otherInfoRequest);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops this screen's queue so that it sends no further requests once the screen is gone.
        requestQueue.stop();
    }

    /**
     * Pairs with onResume so the analytics agent sees this page start and end under TAG.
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
