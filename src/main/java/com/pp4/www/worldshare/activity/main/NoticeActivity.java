/*
 * Lists the logged-in user's messages. onCreate attaches a NoticeAdapter to the RecyclerView, then
 * loadMessageFromServer sends Common.userid and Common.token. A status "0" reply replaces the
 * adapter's data and refreshes the list, while other statuses and errors end in a toast. Page
 * start and end are reported to analytics by hand in onResume and onPause.
 */
package com.pp4.www.worldshare.activity.main;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pp4.www.worldshare.R;
import com.pp4.www.worldshare.bean.MessageBean;
import com.pp4.www.worldshare.util.Common;
import com.pp4.www.worldshare.util.MyJsonObjectRequest;
import com.pp4.www.worldshare.util.MyToast;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class NoticeActivity extends TitleActivity {
    private RecyclerView rv;
    private NoticeAdapter adapter;
    private static final String TAG = "NoticeActivity";
    private RequestQueue requestQueue;
    /**
     * Holds the last parsed list, which each successful load replaces rather than merges.
     */
    private List<MessageBean> messages=new ArrayList<>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notice);
        adapter=new NoticeAdapter();
        rv=(RecyclerView)findViewById(R.id.rv_notice_list);
        rv.setLayoutManager(new LinearLayoutManager(this));
        rv.setAdapter(adapter);
        requestQueue= Volley.newRequestQueue(this);
        // The adapter is attached before the request is queued, so a reply always finds it in
        // place.
        loadMessageFromServer();
        setTitle("我的消息");
        showBackwardView(R.id.tv_titleAty_back,true);
    }

    @Override
    public void onClick(View v) {
        // Clicks are handled entirely by TitleActivity's onClick.
        super.onClick(v);
    }
    private void loadMessageFromServer(){
        MyJsonObjectRequest requestMyreq=new MyJsonObjectRequest(Request.Method.GET, "http://photoshare.example/index.php/Api/User/message?userid="+Common.userid+"&token="+Common.token, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                try {
                    switch (jsonObject.getString("status")){
                        case "0":
                            Gson gson=new Gson();
                            messages=gson.fromJson(jsonObject.getJSONArray("messagelist").toString(),new TypeToken<List<MessageBean>>(){}.getType());
                            // setMessages only swaps the list reference, so notifyDataSetChanged
                            // is what makes the rows redraw.
                            adapter.setMessages(messages);
                            adapter.notifyDataSetChanged();
                            break;
                        case "-1":
                            // Status "-1" keeps whatever list is already shown and only shows a
                            // toast.
                            MyToast.shortShow(NoticeActivity.this,"没有消息");
                            break;
                        case "-2":
                            MyToast.shortShow(NoticeActivity.this, R.string.token_fail);
                            break;
                        default:
                            MyToast.shortShow(NoticeActivity.this,R.string.unkonw_error);
                            break;
                    }
                } catch (JSONException e) {
                    MyToast.shortShow(NoticeActivity.this, R.string.json_error);
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                MyToast.shortShow(NoticeActivity.this,R.string.error_network);
            }
        });
        requestQueue.add(requestMyreq);
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Stops the queue's dispatchers when the screen is destroyed.
        requestQueue.stop();
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        MobclickAgent.onPause(this);
        MobclickAgent.onPageEnd("NoticeActivity");
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        MobclickAgent.onResume(this);
        MobclickAgent.onPageStart("NoticeActivity");
    }
}
