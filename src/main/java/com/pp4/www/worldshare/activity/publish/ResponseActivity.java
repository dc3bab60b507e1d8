/*
 * Shows one request posted by the current user together with its answers, and lets the user end
 * the request or mark one answer as best. onCreate reads the request id and a JSON copy of the
 * request from the Intent, fills the header from that copy, then asks the server for fresh request
 * info and the answer list, which it hands to ResponseAdapter. Taps inside answer rows come back
 * through the adapter's item click listener. Avatar and picture taps open other screens, while a
 * radio tap stores the row position in bestPosition and, after a confirm dialog, leads to
 * setBestOnServer. Ending and setting best read myRequestBean or anslist, so they rely on
 * loadResponseData having succeeded first, and each closes the screen on status "0".
 */
package com.pp4.www.worldshare.activity.publish;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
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
import com.pp4.www.worldshare.activity.user.OtherInfoActivity;
import com.pp4.www.worldshare.bean.AnswerListBean;
import com.pp4.www.worldshare.bean.MyRequestBean;
import com.pp4.www.worldshare.util.Common;
import com.pp4.www.worldshare.util.MyJsonObjectRequest;
import com.pp4.www.worldshare.util.MyToast;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 回复活动类
 */
public class ResponseActivity extends TitleActivity {
    private static final String TAG = "ResponseActivity";
    private LinearLayout linearLayout;
    private TextView tvBonus, tvDate, tvContent, tvLocation;
    private Button btnEndReq;
    /**
     * Request id from the Intent's "rid" extra; sent as requestid when the answers are loaded.
     */
    private String rid;
    /**
     * Answers handed to the adapter; it stays the empty initial list unless the server's anslist
     * field is a JSON array, and setBestOnServer indexes into it by adapter position.
     */
    private List<AnswerListBean> anslist = new ArrayList<>();
    /**
     * Request as returned by the server; null until loadResponseData gets status "0", and read by
     * the end-request dialog for the request id.
     */
    private MyRequestBean myRequestBean;
    private RequestQueue requestQueue;
    private ResponseAdapter responseAdapter;
    private RecyclerView recyclerView;
    /**
     * Parsed with Gson from the "requestInfo" extra and used to fill the header before the server
     * replies.
     */
    private MyRequestBean passRequestBean;//上一页面传递的信息
    /**
     * Adapter position of the tapped radio button, kept as the string form of the view tag and
     * parsed back to an index in setBestOnServer.
     */
    private String bestPosition;//最好的回复的位置

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        rid = intent.getStringExtra("rid");
        // setupViews fills the header from this copy, so it has to be parsed before setupViews
        // runs.
        passRequestBean = new Gson().fromJson(intent.getStringExtra("requestInfo"), MyRequestBean.class);
        setupViews();
        // Created after setupViews and before loadResponseData, which enqueues into it; the end
        // and set-best requests reuse the same queue.
        requestQueue = Volley.newRequestQueue(this);
        //向服务器请求一个结果
        loadResponseData();
    }

    /**
     * 设置UI
     */
    private void setupViews() {
        setContentView(R.layout.activity_publish_result);
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view_publish_detail);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        responseAdapter = new ResponseAdapter();
        // One listener handles every row tap. The view id tells which kind of tap it was, and data
        // is the tag the adapter put on that view.
        responseAdapter.setOnRecyclerViewItemClickListener(new SearchAdpter.OnRecyclerViewItemClickListener() {
            @Override
            public void onItemClick(View view, Object data) {
                if (view.getId() == R.id.iv_result_head) {
                    Intent intent = new Intent(ResponseActivity.this, OtherInfoActivity.class);
                    // data is the AnswerListBean tagged on the avatar, and OtherInfoActivity
                    // receives its toString() form.
                    intent.putExtra("answerListBean", data.toString());
                    startActivity(intent);
                } else if (view.getId() == R.id.iv_result_one ||
                        view.getId() == R.id.iv_result_two ||
                        view.getId() == R.id.iv_result_three) {
                    Intent intent = new Intent(ResponseActivity.this, ShowImageActivity.class);
                    // data is the row's whole picture list. Which thumbnail was tapped is sent
                    // separately as index, as the string "0", "1" or "2".
                    intent.putExtra("pictureBeans", data.toString());

                    if (view.getId() == R.id.iv_result_one) {
                        intent.putExtra("index", "0");
                    } else if (view.getId() == R.id.iv_result_two) {
                        intent.putExtra("index", "1");
                    } else {
                        intent.putExtra("index", "2");
                    }
                    startActivity(intent);
                } else if (view.getId() == R.id.rb_result_best) {
                    // The radio's tag is its adapter position, so a tap in the third row gives
                    // "2".
                    bestPosition = data.toString();
                    showSetBestConfirm();
                }
            }
        });
        recyclerView.setAdapter(responseAdapter);
        linearLayout = (LinearLayout) findViewById(R.id.ll_publish_result);
        tvBonus = (TextView) findViewById(R.id.tv_publish_result_bonus);
        tvDate = (TextView) findViewById(R.id.tv_publish_result_time);
        tvContent = (TextView) findViewById(R.id.tv_publish_result_content);
        tvLocation = (TextView) findViewById(R.id.tv_publish_result_location);
        btnEndReq = (Button) findViewById(R.id.btn_publish_result_endreq);
        // The header text comes from the passed-in copy so it shows before the network reply
        // arrives; loadResponseData may overwrite it later.
        tvDate.setText(passRequestBean.getRposttime());
        tvContent.setText(passRequestBean.getRinfo());
        tvLocation.setText(passRequestBean.getRlocation());
        setTitle("回复");
        showBackwardView(R.id.tv_titleAty_back, true);
        // The activity itself handles the end button in onClick.
        btnEndReq.setOnClickListener(this);
    }

    /**
     * 从服务器加载数据
     */
    private void loadResponseData() {
        // GET with the credentials and request id in the query string. Status "0" means success,
        // "-1" to "-3" map to specific error toasts, and any other value gets the unknown-error
        // toast.
        MyJsonObjectRequest requestInfo = new MyJsonObjectRequest(Request.Method.GET,
                "http://api.worldshare.example/index.php/Api/Request/myreqinfo" + "?userid=" + Common.userid +
                        "&token=" + Common.token + "&requestid=" + rid, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                try {
                    switch (jsonObject.getString("status")) {
                        case "0":
                            Gson gson = new Gson();
                            //请求信息
                            myRequestBean = gson.fromJson(jsonObject.getString("reqinfo"), MyRequestBean.class);
                            //判断是否有人回复
                            if (jsonObject.getString("anslist").equals("1") && myRequestBean.getRisend().equals("0")) {
                                // Runs when anslist is the string "1" and the request is still
                                // open. It shows the header and end button, and its break leaves
                                // the switch before the adapter update, so the list is not
                                // refreshed.
                                linearLayout.setVisibility(View.VISIBLE);
                                btnEndReq.setVisibility(View.VISIBLE);
                                tvBonus.setText("红包金额 " + myRequestBean.getRbonus() + "元");
                                break;
                            } else if (jsonObject.getString("anslist").equals("1") && myRequestBean.getRisend().equals("1")) {
                                // anslist "1" on an ended request: the header shows the server's
                                // version of the request and the end button is hidden. After that,
                                // the adapter is given the current anslist and myRequestBean.
                                linearLayout.setVisibility(View.VISIBLE);
                                tvBonus.setText("红包金额 " + myRequestBean.getRbonus() + "元");
                                tvDate.setText(myRequestBean.getRposttime());
                                tvContent.setText(myRequestBean.getRinfo());
                                tvLocation.setText(myRequestBean.getRlocation());
                                btnEndReq.setVisibility(View.GONE);
                            } else {
                                // Here anslist is parsed as a JSON array of answers. The separate
                                // header is hidden because the adapter draws the request info in
                                // row 0.
                                linearLayout.setVisibility(View.GONE);
                                //获取该请求所有回复信息
                                anslist = gson.fromJson(jsonObject.getJSONArray("anslist").toString(),
                                        new TypeToken<List<AnswerListBean>>() {
                                        }.getType());
                            }
                            // myRequestBean must reach the adapter before the redraw, since
                            // binding reads its bonus, time, text and location on every row.
                            responseAdapter.setAnslist(anslist);
                            responseAdapter.setMyRequestBean(myRequestBean);
                            responseAdapter.notifyDataSetChanged();
                            break;
                        case "-1":
                            MyToast.shortShow(ResponseActivity.this, R.string.inner_error);
                            break;
                        case "-2":
                            MyToast.shortShow(ResponseActivity.this, R.string.token_fail);
                            break;
                        case "-3":
                            MyToast.shortShow(ResponseActivity.this, R.string.invalid_submit);
                            break;
                        default:
                            MyToast.shortShow(ResponseActivity.this, R.string.unkonw_error);
                            break;
                    }
                } catch (JSONException e) {
                    // A missing key or a value of the wrong type in the reply lands here; the raw
                    // reply is logged so it can be checked.
                    Log.v(TAG, jsonObject.toString());
                    MyToast.shortShow(ResponseActivity.this, R.string.json_error);
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                MyToast.shortShow(ResponseActivity.this, R.string.error_network);
            }
        });
        // Volley delivers the reply later on the main thread, and nothing reads myRequestBean
        // until then.
        requestQueue.add(requestInfo);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the queue's dispatchers when the screen goes away, so requests still queued are
        // not processed afterwards.
        requestQueue.stop();
    }

    @Override
    public void onClick(View v) {
        // Clicks are passed to TitleActivity first; this switch only adds the end button.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btn_publish_result_endreq:
                //确认结束请求
                showConfirmEndRequest();
                break;
            default:
                break;
        }
    }

    /**
     * 确认结束请求
     */
    private void showConfirmEndRequest() {
        final AlertDialog dlg = new AlertDialog.Builder(this).create();
        // show() runs before setContentView because the dialog installs its own content when first
        // shown, which would replace a layout set earlier.
        dlg.show();
        Window window = dlg.getWindow();
        window.setContentView(R.layout.alertdialog);
        LinearLayout linearLayout = (LinearLayout) window.findViewById(R.id.ll_title);
        linearLayout.setVisibility(View.VISIBLE);
        TextView tvTitle = (TextView) window.findViewById(R.id.tv_title);
        tvTitle.setText("确定结束请求吗？");
        TextView tvYse = (TextView) window.findViewById(R.id.tv_content1);
        tvYse.setText("是");
        tvYse.setOnClickListener(new View.OnClickListener() {
            @Override
            @SuppressLint("SdCardPath")
            public void onClick(View v) {
                Map<String, String> map = new HashMap<>();
                map.put("userid", Common.userid);
                map.put("token", Common.token);
                // Needs myRequestBean from a successful load; the end button is only made visible
                // on that path.
                map.put("requestid", myRequestBean.getRid());
                MyJsonObjectRequest endMyRequest = new MyJsonObjectRequest(Request.Method.POST,
                        "http://api.worldshare.example/index.php/Api/Request/endmyreq",
                        new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject jsonObject) {
                                try {
                                    // Status "0" closes the screen and "1" means the request was
                                    // already ended. Any other status shows nothing, since this
                                    // switch has no default case.
                                    switch (jsonObject.getString("status")) {
                                        case "0":
                                            MyToast.shortShow(ResponseActivity.this, R.string.end_success);
                                            finish();
                                            break;
                                        case "-1":
                                            MyToast.shortShow(ResponseActivity.this, R.string.inner_error);
                                            break;
                                        case "-2":
                                            MyToast.shortShow(ResponseActivity.this, R.string.token_fail);
                                            break;
                                        case "-3":
                                            MyToast.shortShow(ResponseActivity.this, R.string.invalid_submit);
                                            break;
                                        case "1":
                                            MyToast.shortShow(ResponseActivity.this, R.string.has_ended);
                                            break;
                                    }
                                } catch (JSONException e) {
                                    MyToast.shortShow(ResponseActivity.this, R.string.json_error);
                                    e.printStackTrace();
                                }
                            }
                        },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError volleyError) {
                                MyToast.shortShow(ResponseActivity.this, R.string.error_network);
                                // A network error also closes the screen, unlike the failures of
                                // the load and set-best requests.
                                finish();
                            }
                        });
                endMyRequest.setParams(map);
                requestQueue.add(endMyRequest);
                // The dialog closes right after the request is queued; the result is reported only
                // by toast.
                dlg.cancel();
            }
        });
        TextView tvNo = (TextView) window.findViewById(R.id.tv_content2);
        tvNo.setText("否");
        tvNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dlg.cancel();
            }
        });
    }

    /**
     * 弹出设置最好的回复
     */
    private void showSetBestConfirm() {
        final AlertDialog dlg = new AlertDialog.Builder(this).create();
        dlg.show();
        Window window = dlg.getWindow();
        window.setContentView(R.layout.alertdialog);
        LinearLayout linearLayout = (LinearLayout) window.findViewById(R.id.ll_title);
        linearLayout.setVisibility(View.VISIBLE);
        TextView tvTitle = (TextView) window.findViewById(R.id.tv_title);
        tvTitle.setText("确定将这条答复设为最优？");
        TextView tvYse = (TextView) window.findViewById(R.id.tv_content1);
        tvYse.setText("是");
        tvYse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // setBestOnServer reads bestPosition, which the radio tap set just before this
                // dialog opened.
                setBestOnServer();
                dlg.cancel();
            }
        });
        TextView tvNo = (TextView) window.findViewById(R.id.tv_content2);
        tvNo.setText("否");
        tvNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dlg.cancel();
            }
        });
    }

    /**
     * 向服务器发送设置最优回复请求
     */
    private void setBestOnServer() {
        Map<String, String> map = new HashMap<>();
        map.put("userid", Common.userid);
        map.put("token", Common.token);
        // An empty position falls back to row 0.
        if (bestPosition.equals("") || bestPosition == null) {
            bestPosition = "0";
        }
        // Both ids come from the answer at that position; for example, bestPosition "1" selects
        // anslist.get(1). The request id is taken from the answer, not from myRequestBean.
        map.put("answerid", anslist.get(Integer.valueOf(bestPosition)).getAid());
        map.put("requestid", anslist.get(Integer.valueOf(bestPosition)).getRid());
        MyJsonObjectRequest setBestOnServer = new MyJsonObjectRequest(Request.Method.POST,
                "http://api.worldshare.example/index.php/Api/Request/setbest",
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        try {
                            // Uses the same status codes as the end request, plus a default toast
                            // for unknown values; success closes the screen.
                            switch (jsonObject.getString("status")) {
                                case "0":
                                    MyToast.shortShow(ResponseActivity.this, R.string.end_success);
                                    finish();
                                    break;
                                case "-1":
                                    MyToast.shortShow(ResponseActivity.this, R.string.inner_error);
                                    break;
                                case "-2":
                                    MyToast.shortShow(ResponseActivity.this, R.string.token_fail);
                                    break;
                                case "-3":
                                    MyToast.shortShow(ResponseActivity.this, R.string.invalid_submit);
                                    break;
                                case "1":
                                    MyToast.shortShow(ResponseActivity.this, R.string.has_ended);
                                    break;
                                default:
                                    MyToast.shortShow(ResponseActivity.this, R.string.unkonw_error);
                                    break;
                            }
                        } catch (JSONException e) {
                            Log.v(TAG, jsonObject.toString());
                            MyToast.shortShow(ResponseActivity.this, R.string.json_error);
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Unlike the end request, a network error leaves the screen open so the user can
                // try again.
                Log.v(TAG, volleyError.toString());
                MyToast.shortShow(ResponseActivity.this, R.string.error_network);
            }
        });
        setBestOnServer.setParams(map);
        requestQueue.add(setBestOnServer);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Umeng analytics session and page timing, paired with onResume under the same page name.
        MobclickAgent.onPause(this);
        MobclickAgent.onPageEnd("ResponseActivity");
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        MobclickAgent.onPageStart("ResponseActivity");
    }
}
