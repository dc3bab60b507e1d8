/*
 * Shows one request the user has answered. onCreate reads a request id and a JSON copy of the
 * request from the Intent and fills the header views from that copy. It then fetches the full
 * request and its answers with Volley. The reply either shows the bonus block when there is no
 * answer list, or hands the answers and the request to MyResponseDetailAdapter. Taps in the list
 * come back through the adapter's listener and open a profile screen or the image viewer, chosen
 * by the tapped view's id. Analytics timing follows onResume and onPause.
 */
package com.pp4.www.worldshare.activity.response;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pp4.www.worldshare.R;
import com.pp4.www.worldshare.activity.main.TitleActivity;
import com.pp4.www.worldshare.activity.publish.SearchAdpter;
import com.pp4.www.worldshare.activity.publish.ShowImageActivity;
import com.pp4.www.worldshare.activity.user.OtherInfoActivity;
import com.pp4.www.worldshare.bean.AnswerListBean;
import com.pp4.www.worldshare.bean.MyRequestBean;
import com.pp4.www.worldshare.util.Common;
import com.pp4.www.worldshare.util.MyJsonObjectRequest;
import com.pp4.www.worldshare.util.MyToast;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MyResponseDetailActivity extends TitleActivity {
    private static final String TAG = "MyResponseDetailActivity" ;
    private RecyclerView recyclerView;
    private LinearLayout linearLayout;
    private MyResponseDetailAdapter myResponseDetailAdapter;
    private RequestQueue requestQueue;
    private String rid;//通过intent传递过来的rid
    /**
     * Answers shown in the list; replaced only when the server sends an array under anslist.
     */
    private List<AnswerListBean> anslist =new ArrayList<>();
    /**
     * Request as returned by the server; passRequestBean is the Intent copy, shown before the
     * fetch completes.
     */
    private MyRequestBean myRequestBean;
    private MyRequestBean passRequestBean;
    private TextView tvDate;
    private TextView tvContent;
    private TextView tvLocation;
    private TextView tvBonus;




    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        rid = intent.getStringExtra("rid");
        String MyRequestBeanString= intent.getStringExtra("requestInfo");
        Gson gson = new Gson();
        // Gson returns null for a null string, so a missing extra leaves passRequestBean null;
        // setupViews checks for that.
        passRequestBean = gson.fromJson(MyRequestBeanString,MyRequestBean.class);
        // Order matters: the views and the adapter must exist before the request is sent, because
        // the response callback writes to them, and the queue must exist before loadResponseData
        // adds to it.
        setupViews();
        requestQueue= Volley.newRequestQueue(this);
        loadResponseData();
    }

    private void setupViews() {
        setContentView(R.layout.activity_my_response_detail);
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view_response_detail);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        myResponseDetailAdapter = new MyResponseDetailAdapter();

        //点击事件
        myResponseDetailAdapter.setOnRecyclerViewItemClickListener(new SearchAdpter.OnRecyclerViewItemClickListener() {
            @Override
            public void onItemClick(View view, Object data) {
                //点击头像进入信息显示界面
                if(view.getId() ==R.id.iv_my_response_head){
                    Intent intent = new Intent(MyResponseDetailActivity.this, OtherInfoActivity.class);
                    intent.putExtra("answerListBean", data.toString());
                    MyResponseDetailActivity.this.startActivity(intent);
                }
                else if(view.getId()==R.id.iv_my_response_request_head) {
                    //点击请求者头像进入信息显示界面
                    String uid =(String) data;
                    Intent intent = new Intent(MyResponseDetailActivity.this, OtherInfoActivity.class);
                    intent.putExtra("uid", uid);
                    MyResponseDetailActivity.this.startActivity(intent);
                }else if(view.getId() == R.id.iv_my_response_one ||view.getId() ==R.id.iv_my_response_two ||
                        view.getId() ==R.id.iv_my_response_three
                        ){
                    // All three thumbnails carry the same picture list as their tag; the index
                    // extra ("0", "1" or "2", by view id) tells the viewer which picture was
                    // tapped.
                    Intent intent = new Intent(MyResponseDetailActivity.this, ShowImageActivity.class);
                    intent.putExtra("pictureBeans",data.toString());
                    if(view.getId() == R.id.iv_my_response_one){
                        intent.putExtra("index","0");
                    }
                    else if(view.getId() == R.id.iv_my_response_two){
                        intent.putExtra("index","1");
                    }
                    else{
                        intent.putExtra("index","2");
                    }
                    MyResponseDetailActivity.this.startActivity(intent);
                }
            }
        });
        recyclerView.setAdapter(myResponseDetailAdapter);

        //界面显示参数
        linearLayout = (LinearLayout)findViewById(R.id.ll_response_result);
        tvBonus = (TextView) findViewById(R.id.tv_my_response_bonus);
        tvDate = (TextView)findViewById(R.id.tv_my_response_time);
        tvContent =(TextView)findViewById(R.id.tv_my_response_content);
        tvLocation =(TextView)findViewById(R.id.tv_my_response_location);

        // Fill the header right away from the Intent copy; the server reply may overwrite these
        // fields later.
        if(passRequestBean!=null){
            tvDate.setText(passRequestBean.getRposttime());
            tvContent.setText(passRequestBean.getRinfo());
            tvLocation.setText(passRequestBean.getRlocation());
        }

        setTitle("我回答的问题");
        showBackwardView(R.id.tv_titleAty_back, true);
    }



    /**
     * Builds the GET URL by string concatenation from the logged-in user's id, the token and the
     * request id, then queues it. The listener runs when the reply arrives and branches on its
     * status field.
     */
    private void loadResponseData(){
        MyJsonObjectRequest requestInfo =
                new MyJsonObjectRequest(Request.Method.GET, "http://app.example/index.php/Api/Response/myreplyinfo" +
                        "?userid=" + Common.userid +
                        "&token=" + Common.token +
                        "&requestid="+rid

                        , new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        try {
                            // If status is missing, getString throws JSONException, which reaches
                            // the catch and shows the JSON error toast.
                            String status=jsonObject.getString("status");

                            switch (status){
                                case "0":    //请求成功
                                    Gson gson = new Gson();
                                    myRequestBean =gson.fromJson(jsonObject.getString("reqinfo"),MyRequestBean.class);
                                    //判断该请求是否分享
                                    if(jsonObject.getString("anslist").equals("1") &&myRequestBean.getRisend().equals("0")){
                                        //请求未分红,显示未分享
                                        linearLayout.setVisibility(View.VISIBLE);
                                        tvBonus.setText("红包金额 "+myRequestBean.getRbonus()+"元");
                                        // This break leaves the whole switch, so in this branch
                                        // the adapter gets no data and no notify; only the bonus
                                        // block is shown.
                                        break;
                                    }
                                    else if(jsonObject.getString("anslist").equals("1") &&myRequestBean.getRisend().equals("1")){
                                        //请求已经分享但是没回答。显示已分享
                                        linearLayout.setVisibility(View.VISIBLE);
                                        tvBonus.setText("红包金额 "+myRequestBean.getRbonus()+"元");
                                        tvDate.setText(myRequestBean.getRposttime());
                                        tvContent.setText(myRequestBean.getRinfo());
                                        tvLocation.setText(myRequestBean.getRlocation());
                                    }
                                    else{   //有回答列表
                                        linearLayout.setVisibility(View.GONE);
                                        // A TypeToken keeps the generic element type, so Gson
                                        // builds AnswerListBean objects.
                                        anslist =gson.fromJson(jsonObject.getJSONArray("anslist").toString(),new TypeToken<List<AnswerListBean>>(){}.getType());
                                    }
                                    // After the "already shared" branch, anslist keeps its earlier
                                    // value (empty at first), so the list shows no rows. The
                                    // request is set before the notify because binding reads it
                                    // for every row.
                                    myResponseDetailAdapter.setAnslist(anslist);
                                    myResponseDetailAdapter.setMyRequestBean(myRequestBean);
                                    myResponseDetailAdapter.notifyDataSetChanged();
                                    break;
                                case "-1":  //服务器内部错误
                                    MyToast.shortShow(MyResponseDetailActivity.this, R.string.inner_error);
                                    break;
                                case "-2":  //token错误
                                    MyToast.shortShow(MyResponseDetailActivity.this, R.string.token_fail);
                                    break;
                                case "-3": //非法提交
                                    MyToast.shortShow(MyResponseDetailActivity.this, R.string.invalid_submit);
                                    break;
                                default:    //未定错误
                                    MyToast.shortShow(MyResponseDetailActivity.this, R.string.unkonw_error);
                                    break;
                            }
                        } catch (JSONException e) {
                            MyToast.shortShow(MyResponseDetailActivity.this,R.string.json_error);
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        // Every Volley failure, whether no connection or an HTTP error, shows the
                        // same network error toast.
                        MyToast.shortShow(MyResponseDetailActivity.this,R.string.error_network);
                    }
                }
                );
        requestQueue.add(requestInfo);


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the queue's dispatchers so no further queued requests are processed once the
        // activity is gone.
        requestQueue.stop();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Paired with the calls in onResume; TAG names this page in the analytics data.
        MobclickAgent.onPause(this); // 统计时长
        MobclickAgent.onPageEnd(TAG);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this); // 统计时长
        MobclickAgent.onPageStart(TAG);
    }
}
