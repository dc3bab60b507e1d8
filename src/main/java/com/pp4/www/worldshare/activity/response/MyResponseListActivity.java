/*
 * Shows the requests the logged-in user has replied to as a vertical list, fetched from the server
 * with the user id and token held in Common. onCreate builds the list views and then starts the
 * fetch, and onRestart repeats both steps so the list is reloaded when the screen comes back. The
 * response listener either hands a parsed list to the adapter or shows a toast, depending on the
 * status field. Tapping a row opens the detail screen for that item. Analytics page timing opens
 * in onResume and closes in onPause under TAG.
 */
package com.pp4.www.worldshare.activity.response;

import android.content.Intent;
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
import com.pp4.www.worldshare.activity.main.TitleActivity;
import com.pp4.www.worldshare.activity.publish.SearchAdpter;
import com.pp4.www.worldshare.bean.MyRequestBean;
import com.pp4.www.worldshare.util.Common;
import com.pp4.www.worldshare.util.MyJsonObjectRequest;
import com.pp4.www.worldshare.util.MyToast;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MyResponseListActivity extends TitleActivity {
    private static final String TAG = "MyResponseListActivity";

    private MyResponseAdapter taskAdapter;
    private RecyclerView rv;
    private RequestQueue requestQueue;

    /**
     * Starts empty and is replaced as a whole, not appended to, each time a status "0" reply is
     * parsed; it is the list handed to the adapter.
     */
    private List<MyRequestBean> requestList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_response_list);

        // One queue per activity instance; it must exist before loadMyTaskData adds to it, and
        // onDestroy stops it.
        requestQueue = Volley.newRequestQueue(this);

        setupViews();
        loadMyTaskData();
    }

    private void setupViews() {
        taskAdapter = new MyResponseAdapter();
        rv = (RecyclerView) findViewById(R.id.recycler_view_response_list);
        rv.setLayoutManager(new LinearLayoutManager(this));
        rv.setAdapter(taskAdapter);
        // Rows come back as Object, so the casts below rely on the adapter holding only
        // MyRequestBean items.
        taskAdapter.setRecyclerViewItemClickListener(new SearchAdpter.OnRecyclerViewItemClickListener() {
            @Override
            public void onItemClick(View view, Object data) {
                Intent intent=new Intent(MyResponseListActivity.this,MyResponseDetailActivity.class);
                // The detail screen gets the bean's toString text and, as a separate extra, its
                // rid.
                intent.putExtra("requestInfo",((MyRequestBean)data).toString());
                intent.putExtra("rid",((MyRequestBean)data).getRid());
                startActivity(intent);

            }
        });
        setTitle("我参与的请求");
        setTitleBackgroundColor(R.color.white);
        showBackwardView(R.id.tv_titleAty_back,true);

    }

    @Override
    protected void onRestart(){
        // Builds a new adapter and sets it on the RecyclerView before reloading, so the rows shown
        // come from this reload and not from the old adapter.
        setupViews();
        loadMyTaskData();
        super.onRestart();
    }


    private void loadMyTaskData() {
        MyJsonObjectRequest requestMyreq = new MyJsonObjectRequest(Request.Method.GET,
                "http://api.example/index.php/Api/Response/myreply?userid=" + Common.userid + "&token=" + Common.token,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        try {
                            // Status "0" carries the data, "1" means the user has replied to
                            // nothing, the negative codes are server-side failures, and any other
                            // value falls to the generic error.
                            switch (jsonObject.getString("status")) {
                                case "0":
                                    Gson gson = new Gson();
                                    // The requestlist array is turned back into text and parsed by
                                    // Gson into a typed list; the anonymous TypeToken subclass
                                    // keeps the element type that erasure would otherwise drop.
                                    requestList = gson.fromJson(jsonObject.getJSONArray("requestlist").toString(), new TypeToken<List<MyRequestBean>>() {
                                    }.getType());
                                    taskAdapter.setMyRequestBeanList(requestList);
                                    // Tells the adapter the whole data set changed, so every row
                                    // is redrawn.
                                    taskAdapter.notifyDataSetChanged();
                                    break;
                                case "1":
                                    MyToast.shortShow(MyResponseListActivity.this, "您没参与过请求");
                                    break;
                                case "-1":
                                    MyToast.shortShow(MyResponseListActivity.this, R.string.inner_error);
                                    break;
                                case "-2":
                                    MyToast.shortShow(MyResponseListActivity.this, R.string.token_fail);
                                    break;
                                case "-3":
                                    MyToast.shortShow(MyResponseListActivity.this, R.string.invalid_submit);
                                    break;
                                default:
                                    MyToast.shortShow(MyResponseListActivity.this, R.string.unkonw_error);
                                    break;
                            }
                        } catch (JSONException e) {
                            // Reached when the reply has no status field, or a "0" reply has no
                            // requestlist array; the list keeps its earlier contents.
                            MyToast.shortShow(MyResponseListActivity.this, R.string.json_error);
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // In Volley this covers transport failures as well as non-2xx HTTP replies.
                MyToast.shortShow(MyResponseListActivity.this, R.string.error_network);
            }
        });
        requestQueue.add(requestMyreq);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the queue's dispatch threads when the activity is torn down.
        requestQueue.stop();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Paired with onResume: the page timing started there under TAG ends here.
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
