/*
 * Lets the signed-in user enter someone else's invite code and copy their own. In onCreate,
 * setupViews binds the views, shows the invite code already held in Common.myAccountBean, and
 * fires loadDatafromServer. A successful GET there replaces that shared bean and refreshes the
 * shown code. The submit button posts the typed code through submitInviteCode, and the share-email
 * button copies the user's own code to the clipboard. Both requests use one Volley queue owned by
 * this activity and stopped in onDestroy, and each reply is read by its string "status" and
 * reported as a toast.
 */
package com.pp4.www.worldshare.activity.mywallet;

import android.content.Context;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.pp4.www.worldshare.R;
import com.pp4.www.worldshare.activity.main.TitleActivity;
import com.pp4.www.worldshare.bean.MyAccountBean;
import com.pp4.www.worldshare.util.Common;
import com.pp4.www.worldshare.util.MyJsonObjectRequest;
import com.pp4.www.worldshare.util.MyToast;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class InviteActivity extends TitleActivity
{
    /**
     * Page name sent to Umeng analytics; onResume and onPause pass the same value, so each page
     * start is matched by an end with this name.
     */
    private static final String TAG = "InviteActivity";

    private EditText etInviteCode;
    private TextView tvSubmit;
    private TextView tvMyCode;
    private TextView tvShareEmail;
    private TextView tvShareMessage;
    /**
     * Created in setupViews before the first request is queued; onCreate builds another only if it
     * is still null.
     */
    private RequestQueue requestQueue;
    /**
     * Used only to turn the "accountinfo" JSON string into a MyAccountBean.
     */
    private Gson gson = new Gson();
    /**
     * Latest bean from the server; after a successful load it is the same object as
     * Common.myAccountBean.
     */
    private MyAccountBean myAccountBean;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The layout must be set before setupViews, because its findViewById calls need these
        // views to exist.
        setContentView(R.layout.activity_invite);
        // Also sends the account request, which is why the queue it needs is created inside
        // setupViews rather than after it.
        setupViews();

        //获取一个request队列对象（setupViews 已取得时沿用）
        if (requestQueue == null) requestQueue = Volley.newRequestQueue(this);

        showBackwardView(R.id.tv_titleAty_back, true);
        setTitle("邀请");
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.tv_invite_submit:
                // Only an exactly empty field is refused; text such as a single space passes and
                // is sent untrimmed.
                if (etInviteCode.getText().toString().equals("") || etInviteCode.getText() == null)
                {
                    MyToast.shortShow(InviteActivity.this,"请正确填写邀请码");
                }
                else
                submitInviteCode();
                break;
            case R.id.tv_invite_share_email:
                //获取剪贴板管理器：
                ClipboardManager cmb = (ClipboardManager) this.getSystemService(Context.CLIPBOARD_SERVICE);
                // Copies the user's own code, not the typed one, with surrounding spaces trimmed.
                cmb.setText(tvMyCode.getText().toString().trim());
                MyToast.shortShow(InviteActivity.this,"已复制到剪切板");
                break;
            default:
                break;
        }
        // Runs after the switch for every click, so TitleActivity's handling still happens;
        // tvShareMessage has no case here and reaches only this call.
        super.onClick(v);
    }

    private void setupViews()
    {
        etInviteCode = (EditText) findViewById(R.id.et_invite_code);
        tvSubmit = (TextView) findViewById(R.id.tv_invite_submit);
        tvMyCode = (TextView) findViewById(R.id.tv_invite_my_code);
        tvShareEmail = (TextView) findViewById(R.id.tv_invite_share_email);
        tvShareMessage = (TextView) findViewById(R.id.tv__invite_share_message);

        // Selectable so the code can also be copied by hand.
        tvMyCode.setTextIsSelectable(true);
        // Shows the cached code at once, so Common.myAccountBean must already be non-null here; a
        // successful load may overwrite the text later.
        tvMyCode.setText(Common.myAccountBean.getInvitecode());

        tvShareMessage.setOnClickListener(this);
        tvShareEmail.setOnClickListener(this);
        tvSubmit.setOnClickListener(this);

        // Must exist before loadDatafromServer below, which adds to it.
        requestQueue = Volley.newRequestQueue(this);

        loadDatafromServer();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Stopping the queue halts its dispatcher threads, so queued requests are not processed
        // once the activity is gone.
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

        // Paired with the onPause calls: onResume/onPause time the session, and
        // onPageStart/onPageEnd with TAG time this page.
        MobclickAgent.onResume(this);
        MobclickAgent.onPageStart(TAG);
    }

    private void loadDatafromServer()
    {
        // Sends userid and token in the query string. On status "0", the "accountinfo" string is
        // parsed with Gson and the result becomes the shared Common.myAccountBean, so other
        // screens see the fresh values.
        MyJsonObjectRequest loadMyAccountInfo =
                new MyJsonObjectRequest(Request.Method.GET,
                        "http://api.example/index.php/Api/User/myaccount?userid=" + Common.userid + "&token=" + Common.token,
                        new Response.Listener<JSONObject>()
                        {
                            @Override
                            public void onResponse(JSONObject jsonObject)
                            {
                                try
                                {
                                    //0	新增成功 -1	操作失败 -2 验证 token 失败 -3受保护接口，非法提交数据，拒绝执行
                                    switch (jsonObject.getString("status"))
                                    {
                                        // A missing "status" or "accountinfo" key makes getString
                                        // throw JSONException, which lands in the catch and shows
                                        // the json_error toast.
                                        case "0":
                                            //请求数据成功
                                            myAccountBean = gson.fromJson(jsonObject.getString("accountinfo"),MyAccountBean.class);
                                            //引用传递
                                            Common.myAccountBean = myAccountBean;
                                            tvMyCode.setText(myAccountBean.getInvitecode());
                                            Common.commitMyAccount();
                                            break;
                                        case "-1":
                                            //操作失败
                                            MyToast.shortShow(InviteActivity.this, R.string.inner_error);
                                            break;
                                        case "-2":
                                            //验证 token 失败
                                            MyToast.shortShow(InviteActivity.this,R.string.token_fail);
                                            break;
                                        case "-3":
                                            //受保护接口，非法提交数据，拒绝执行
                                            MyToast.shortShow(InviteActivity.this,R.string.invalid_submit);
                                            break;
                                        // Any other status, for example "1", is ignored with no
                                        // toast and leaves the cached code on screen.
                                        default:
                                            break;
                                    }
                                }
                                catch (JSONException e)
                                {
                                    //数据含义、格式、类型 与 该代码块已知内容“不”符合
                                    //考虑是服务器的已知异常、例如输出了警告错误信息
                                    MyToast.shortShow(InviteActivity.this,R.string.json_error);
                                    e.printStackTrace();
                                }
                            }
                        }, new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError volleyError)
                    {
                        // Network failures and HTTP error replies only toast; the code taken from
                        // Common stays shown.
                        MyToast.shortShow(InviteActivity.this,R.string.error_network);
                    }
                }
                );
        //加入请求队列中
        requestQueue.add(loadMyAccountInfo);
    }

    /**
     * Posts userid, token and the typed code as parameters attached after the request is built.
     * Each known status returns right after its toast, so only an unlisted status falls through to
     * the unknown-error toast.
     */
    private void submitInviteCode()
    {
        //2更新邀请码
        // POST 请求
        // 参数：
        // userid，用户 Id
        // token，登陆成功后返回的 token
        // invitecode，邀请码

        MyJsonObjectRequest submitInviteCode =
                new MyJsonObjectRequest(Request.Method.POST,
                        "http://api.example/index.php/Api/User/addcode",
                        new Response.Listener<JSONObject>()
                        {
                            @Override
                            public void onResponse(JSONObject jsonObject)
                            {
                                try
                                {
                                    switch (jsonObject.getString("status"))
                                    {
                                        case "0":
                                            //邀请成功
                                            MyToast.shortShow(InviteActivity.this,"邀请成功");
                                            return;
                                        case "-1":
                                            //邀请码不存在
                                            MyToast.shortShow(InviteActivity.this,"邀请码不存在");
                                            return;
                                        case "-2":
                                            //验证 token 失败
                                            MyToast.shortShow(InviteActivity.this,R.string.token_fail);
                                            return;
                                        case "1":
                                            //邀请码已使用过
                                            MyToast.shortShow(InviteActivity.this,"邀请码已使用过");
                                            return;
                                        // For example, status "-3" hits default, breaks out of the
                                        // switch and shows unkonw_error; the listed cases return
                                        // and never reach that toast.
                                        default:
                                            break;
                                    }
                                    MyToast.shortShow(InviteActivity.this,R.string.unkonw_error);
                                }
                                catch (JSONException e)
                                {
                                    //数据含义、格式、类型 与 该代码块已知内容“不”符合
                                    //考虑是服务器的已知异常、例如输出了警告错误信息
                                    MyToast.shortShow(InviteActivity.this,R.string.json_error);
                                    e.printStackTrace();
                                }
                            }
                        }, new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError volleyError)
                    {
                        MyToast.shortShow(InviteActivity.this,R.string.error_network);
                    }
                }
                );

        Map<String, String> map = new HashMap<String, String>();
        map.put("userid",Common.userid);
        map.put("token",Common.token);
        // Sent exactly as typed, without trimming.
        map.put("invitecode", etInviteCode.getText().toString());
        // Parameters must be attached before the request is queued, since the queue may send it at
        // any time after add.
        submitInviteCode.setParams(map);
        //加入请求队列中
        requestQueue.add(submitInviteCode);
    }

}
