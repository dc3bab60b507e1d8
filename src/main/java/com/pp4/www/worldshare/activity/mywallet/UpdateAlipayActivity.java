/*
 * Edits one account field (Alipay account, WeChat account or real name), chosen by the caller's
 * "type" extra. setupViews loads the old value from the extra keyed by that type into the
 * EditText. The title's save view leads to onSavePress, which posts the trimmed value to editinfo.
 * On status "0", the value is written into Common.myAccountBean, committed and returned to the
 * caller under the type key with RESULT_OK. Every other status, a network or JSON failure, or an
 * unchanged or blank entry shows a toast and finishes without setting a result.
 */
package com.pp4.www.worldshare.activity.mywallet;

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

public class UpdateAlipayActivity extends TitleActivity implements View.OnClickListener
{
    private static final String TAG = "UpdateAlipayActivity";
    private EditText etItem;
    /**
     * Trimmed text from the latest save. The success listener reads it later, so it must be set
     * before the request is queued.
     */
    private String newItem;
    /**
     * Value passed in by the caller; the save compares against it so that an unchanged entry sends
     * nothing.
     */
    private String oldItem;
    /**
     * One of "alipay", "wechat" or "truename". It is sent as the server's type parameter and used
     * as the result extra key.
     */
    private String type;
    private RequestQueue requestQueue;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update);
        // Created before setupViews, though only onSavePress adds requests to it.
        requestQueue = Volley.newRequestQueue(this);
        setupViews();
    }

    private void setupViews()
    {
        //拿到intent对象
        Intent intent = getIntent();
        //拿到传过来的数据
        String type = intent.getStringExtra("type");
        // The local type hides the field, so each case sets this.type itself. For an unknown type,
        // finish() does not return from this method, so the rest of the setup still runs.
        switch (type)
        {
            case "alipay":
                oldItem = getIntent().getStringExtra("alipay");
                this.type = "alipay";
                setTitle("修改支付宝账号");
                break;

            case "wechat":
                oldItem = getIntent().getStringExtra("wechat");
                this.type = "wechat";
                setTitle("修改微信账号");
                break;
            case "truename":
                oldItem = getIntent().getStringExtra("truename");
                this.type = "truename";
                setTitle("修改真实姓名");
                break;
            default:
                finish();
                break;
        }
        etItem = (EditText)findViewById(R.id.et_update);
        etItem.setText(oldItem);
        // Shows the title's save view, whose press this class handles in onSavePress.
        showSaveView(R.id.tv_titleAty_save,true);
        showBackwardView(R.id.tv_titleAty_back,true);
    }

    @Override
    protected void onSavePress(View saveView)
    {
        newItem = etItem.getText().toString().trim();
        // Example: old value "abc" and typed " abc " trim to "abc", which equals the old value, so
        // the else branch shows update_fail and sends no request.
        if (!oldItem.equals(newItem) && !newItem.equals(""))
        {
            Map<String, String> map = new HashMap<String, String>();
            map.put("userid",Common.userid);
            map.put("token",Common.token);
            map.put("type",type);
            // editdata carries the new value, and type tells the server which field it replaces.
            map.put("editdata",newItem);
            MyJsonObjectRequest updateItemRequest =
                    new MyJsonObjectRequest(Request.Method.POST,
                            "http://api.example/index.php/Api/User/editinfo",
                            new Response.Listener<JSONObject>()
                            {
                                @Override
                                public void onResponse(JSONObject jsonObject)
                                {
                                    try
                                    {
                                        //0	修改成功 -1	操作失败 -2 验证 token 失败 -3受保护接口，非法提交数据，拒绝执行
                                        switch (jsonObject.getString("status"))
                                        {
                                            // The matching field on the shared
                                            // Common.myAccountBean is updated in place before it
                                            // is committed.
                                            case "0":
                                                //修改成功：
                                                switch (type)
                                                {
                                                    case "alipay":
                                                        Common.myAccountBean.setAlipay(newItem);
                                                        break;
                                                    case "wechat":
                                                        Common.myAccountBean.setWechat(newItem);
                                                        break;
                                                    case "truename":
                                                        Common.myAccountBean.setTruename(newItem);
                                                        break;
                                                    default:
                                                        UpdateAlipayActivity.this.finish();
                                                        break;
                                                }
                                                Common.commitMyAccount();
                                                // The extra key is the type string that
                                                // MyWalletActivity reads back, e.g. key "wechat" for
                                                // a WeChat edit.
                                                setResult(RESULT_OK,new Intent().putExtra(type,newItem));
                                                MyToast.shortShow(UpdateAlipayActivity.this,R.string.update_success);
                                                UpdateAlipayActivity.this.finish();
                                                break;
                                            // Failure paths finish without setResult, so the
                                            // caller gets the default RESULT_CANCELED and keeps
                                            // its old text.
                                            case "-1":
                                                //操作失败
                                                MyToast.shortShow(UpdateAlipayActivity.this, R.string.update_fail);
                                                UpdateAlipayActivity.this.finish();
                                                break;
                                            case "-2":
                                                //验证 token 失败
                                                MyToast.shortShow(UpdateAlipayActivity.this,R.string.token_fail);
                                                UpdateAlipayActivity.this.finish();
                                                break;
                                            case "-3":
                                                //受保护接口，非法提交数据，拒绝执行
                                                MyToast.shortShow(UpdateAlipayActivity.this,R.string.invalid_submit);
                                                UpdateAlipayActivity.this.finish();
                                                break;
                                            default:
                                                UpdateAlipayActivity.this.finish();
                                                break;
                                        }
                                    }
                                    catch (JSONException e)
                                    {
                                        //数据含义、格式、类型 与 该代码块已知内容“不”符合
                                        //考虑是服务器的已知异常、例如输出了警告错误信息
                                        MyToast.shortShow(UpdateAlipayActivity.this,R.string.json_error);
                                        UpdateAlipayActivity.this.finish();
                                        e.printStackTrace();
                                    }
                                }
                            }, new Response.ErrorListener()
                    {
                        @Override
                        public void onErrorResponse(VolleyError volleyError)
                        {
                            MyToast.shortShow(UpdateAlipayActivity.this,R.string.error_network);
                            // A network error also closes the editor; the typed value is not kept.
                            UpdateAlipayActivity.this.finish();
                        }
                    }
                    );
            updateItemRequest.setParams(map);
            //测试：
            updateItemRequest.getUrl();
            //加入请求队列中
            requestQueue.add(updateItemRequest);
        }
        else
        {
            // Reached for an unchanged or blank entry; nothing is sent.
            MyToast.shortShow(UpdateAlipayActivity.this,R.string.update_fail);
            finish();
        }
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Stops this activity's own queue; a save still in flight is not processed after the
        // activity is gone.
        requestQueue.stop();
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        //统计时长
        MobclickAgent.onPause(this);
        MobclickAgent.onPageEnd(TAG);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Paired with onPause: session time through onResume/onPause, and page time through
        // onPageStart/onPageEnd with TAG.
        MobclickAgent.onResume(this);
        MobclickAgent.onPageStart(TAG);
    }

}
