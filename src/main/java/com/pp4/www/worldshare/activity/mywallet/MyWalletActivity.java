/*
 * Shows the user's wallet: rank, balance, and the Alipay, WeChat and real-name entries. Values
 * come first from the bean cached in Common and then from a fresh myaccount GET. Tapping an
 * account row starts UpdateAlipayActivity with a "type" extra and the current value under a key of
 * the same name. onActivityResult reads the new value back under that key and updates only the
 * matching TextView. The take-cash row opens a custom yes/no dialog whose yes button sends a
 * takecash GET, and one Volley queue, created in onCreate and stopped in onDestroy, carries both
 * requests.
 */
package com.pp4.www.worldshare.activity.mywallet;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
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

import org.json.JSONException;
import org.json.JSONObject;

public class MyWalletActivity extends TitleActivity
{
    private static final String TAG = "MyWalletActivity";
    /**
     * Request codes given to startActivityForResult and matched in onActivityResult; they must
     * stay distinct so each result reaches the right TextView.
     */
    private static final int UPDATE_ALIPAY = 1;
    private static final int UPDATE_WECHAT = 2;
    private static final int UPDATE_TRUENAME = 3;
    private TextView tvRank;
    private TextView tvBalance;
    private TextView tvAlipay;
    private TextView tvWechat;
    private TextView tvRealname;

    private RelativeLayout rlSale;
    private RelativeLayout rlBalance;
    private RelativeLayout rlAlipay;
    private RelativeLayout rlWechat;
    private RelativeLayout rlRealname;
    private RelativeLayout rlTakeCash;
    private RequestQueue requestQueue;
    /**
     * Captured when the activity is constructed, so setupViews can fill the views before any
     * reply. A successful load then points this field and Common.myAccountBean at one new object.
     */
    private MyAccountBean myAccountBean = Common.myAccountBean;
    private Gson gson = new Gson();
    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.rl_wallet_realname://姓名
                // All three rows open the same editor. The "type" extra picks the field there, and
                // the value travels under a key equal to that type, e.g. type "truename" with the
                // name under "truename".
                Intent updateRealnameIntent = new Intent(this, UpdateAlipayActivity.class);
                updateRealnameIntent.putExtra("truename",Common.myAccountBean.getTruename());
                updateRealnameIntent.putExtra("type","truename");
                startActivityForResult(updateRealnameIntent,UPDATE_TRUENAME);
                break;
            case R.id.rl_wallet_alipay://支付宝
                Intent updateAlipayIntent = new Intent(this, UpdateAlipayActivity.class);
                updateAlipayIntent.putExtra("alipay",Common.myAccountBean.getAlipay());
                updateAlipayIntent.putExtra("type","alipay");
                startActivityForResult(updateAlipayIntent,UPDATE_ALIPAY);
                break;
            case R.id.rl_wallet_wechat:
                Intent updateWechatIntent = new Intent(this, UpdateAlipayActivity.class);
                updateWechatIntent.putExtra("wechat",Common.myAccountBean.getWechat());
                updateWechatIntent.putExtra("type","wechat");
                startActivityForResult(updateWechatIntent,UPDATE_WECHAT);
                break;
            case R.id.rl_wallet_takecash://提现
                showTakeCashDialog();
                break;
            default:
                break;
        }
        // Runs for every click, including the balance row, which has no case here.
        super.onClick(v);
    }

    /**
     * 显示('提现')警告对话框
     */
    private void showTakeCashDialog()
    {
        // show() comes before the layout is set because AlertDialog installs its own content when
        // first shown and would replace a layout set earlier.
        AlertDialog dlg = new AlertDialog.Builder(MyWalletActivity.this).create();
        dlg.show();
        Window window = dlg.getWindow();
        // 设置布局
        window.setContentView(R.layout.alertdialog);
        LinearLayout ll_title = (LinearLayout)window.findViewById(R.id.ll_title);
        ll_title.setVisibility(View.VISIBLE);
        //1设置标题：
        TextView tv_title = (TextView)window.findViewById(R.id.tv_title);
        // Reads the Alipay account from the field. An edit made in UpdateAlipayActivity shows here
        // only while this field and Common.myAccountBean refer to the same object.
        tv_title.setText("确认提现账号：" + myAccountBean.getAlipay() + "?");

        //2设置“是”选项
        TextView tvYes = (TextView)window.findViewById(R.id.tv_content1);
        tvYes.setText("是");
        tvYes.setOnClickListener(new View.OnClickListener()
        {
            @SuppressLint("SdCardPath")
            @Override
            public void onClick(View v)
            {
                // Sends only userid and token in the query string.
                MyJsonObjectRequest takeCashRequest =
                        new MyJsonObjectRequest(Request.Method.GET,
                                "http://api.example/index.php/Api/User/takecash?userid=" + Common.userid + "&token=" + Common.token,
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
                                                    //申请成功
                                                    MyToast.shortShow(MyWalletActivity.this,"申请已提交");
                                                    break;
                                                case "-1":
                                                    //余额不足，不能提现
                                                    MyToast.shortShow(MyWalletActivity.this,"余额满10元才可提现");
                                                    break;
                                                case "-2":
                                                    //验证 token 失败
                                                    MyToast.shortShow(MyWalletActivity.this,R.string.token_fail);
                                                    break;
                                                case "1":
                                                    //提现账号不存在
                                                    MyToast.shortShow(MyWalletActivity.this,"提现账号不存在");
                                                    break;
                                                // Any other status, including "-3", shows nothing.
                                                default:
                                                    break;
                                            }
                                        }
                                        catch (JSONException e)
                                        {
                                            MyToast.shortShow(MyWalletActivity.this,R.string.json_error);
                                            e.printStackTrace();
                                        }
                                    }
                                }, new Response.ErrorListener()
                        {
                            @Override
                            public void onErrorResponse(VolleyError volleyError)
                            {
                                MyToast.shortShow(MyWalletActivity.this,R.string.error_network);
                            }
                        }
                        );
                requestQueue.add(takeCashRequest);
                // The dialog closes as soon as the request is queued, without waiting; the reply
                // appears later as a toast on the activity.
                dlg.cancel();
            }
        });
        //3设置“否”选项
        TextView tvNo = (TextView)window.findViewById(R.id.tv_content2);
        tvNo.setText("否");
        tvNo.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Choosing "否" closes the dialog without sending any request.
                dlg.cancel();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_wallet);
        // Needs the layout set above, and fills the views from the cached bean.
        setupViews();
        setTitle("我的钱包");
        showBackwardView(R.id.tv_titleAty_back, true);
        // Must be created before loadDatafromServer, which adds to it; setupViews does not use the
        // queue, so it may run first.
        requestQueue = Volley.newRequestQueue(this);
        loadDatafromServer();
    }

    private void setupViews()
    {
        rlBalance = (RelativeLayout) findViewById(R.id.rl_wallet_balance);
        rlAlipay = (RelativeLayout) findViewById(R.id.rl_wallet_alipay);
        rlWechat = (RelativeLayout) findViewById(R.id.rl_wallet_wechat);
        rlRealname = (RelativeLayout) findViewById(R.id.rl_wallet_realname);
        rlTakeCash = (RelativeLayout) findViewById(R.id.rl_wallet_takecash);

        tvBalance = (TextView) findViewById(R.id.tv_wallet_balance);
        tvAlipay = (TextView) findViewById(R.id.tv_wallet_alipay);
        tvWechat = (TextView) findViewById(R.id.tv_wallet_wechat);
        tvRealname = (TextView) findViewById(R.id.tv_wallet_realname);
        tvRank = (TextView) findViewById(R.id.tv_wallet_rank);

        // Filled from the cached bean, so Common.myAccountBean must have been non-null when the
        // activity was built. tvRank keeps its layout text until a load succeeds.
        tvRealname.setText(myAccountBean.getTruename());
        tvWechat.setText(myAccountBean.getWechat());
        tvBalance.setText(myAccountBean.getBalance());
        tvAlipay.setText(myAccountBean.getAlipay());


        rlAlipay.setOnClickListener(this);
        rlWechat.setOnClickListener(this);
        // The balance row gets this listener but has no case in onClick.
        rlBalance.setOnClickListener(this);
        rlRealname.setOnClickListener(this);
        rlTakeCash.setOnClickListener(this);

    }


    private void loadDatafromServer()
    {
        // On status "0", the parsed bean replaces both this field and Common.myAccountBean and is
        // committed. All five values, including rank, are then redrawn.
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
                                        case "0":
                                            //请求数据成功
                                            myAccountBean = gson.fromJson(jsonObject.getString("accountinfo"),MyAccountBean.class);
                                            //引用传递
                                            Common.myAccountBean = myAccountBean;

                                            // Called after the shared reference is switched, so
                                            // any later reader of Common sees the new bean.
                                            Common.commitMyAccount();
                                            tvRank.setText(myAccountBean.getRank());
                                            tvRealname.setText(myAccountBean.getTruename());
                                            tvWechat.setText(myAccountBean.getWechat());
                                            tvBalance.setText(myAccountBean.getBalance());
                                            tvAlipay.setText(myAccountBean.getAlipay());
                                            break;
                                        case "-1":
                                            //操作失败
                                            MyToast.shortShow(MyWalletActivity.this, R.string.inner_error);
                                            break;
                                        case "-2":
                                            //验证 token 失败
                                            MyToast.shortShow(MyWalletActivity.this,R.string.token_fail);
                                            break;
                                        case "-3":
                                            //受保护接口，非法提交数据，拒绝执行
                                            MyToast.shortShow(MyWalletActivity.this,R.string.invalid_submit);
                                            break;
                                        // Unlisted statuses are ignored, and the cached values
                                        // stay on screen.
                                        default:
                                            break;
                                    }
                                }
                                catch (JSONException e)
                                {
                                    //数据含义、格式、类型 与 该代码块已知内容“不”符合
                                    //考虑是服务器的已知异常、例如输出了警告错误信息
                                    MyToast.shortShow(MyWalletActivity.this,R.string.json_error);
                                    e.printStackTrace();
                                }
                            }
                        }, new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError volleyError)
                    {
                        MyToast.shortShow(MyWalletActivity.this,R.string.error_network);
                    }
                }
                );
        requestQueue.add(loadMyAccountInfo);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Only RESULT_OK carries a new value, and the editor sets it only after the server accepts
        // the edit. A back press or a failure therefore leaves these views unchanged.
        if (resultCode == Activity.RESULT_OK)
        {
            switch (requestCode)
            {
                case UPDATE_ALIPAY:
                    if (data != null)
                    {
                        // Read under the same key as the type sent in onClick. The editor has
                        // already updated the shared bean, so only the view changes here.
                        String newAlipay = data.getStringExtra("alipay");
                        tvAlipay.setText(newAlipay);
                    }
                    break;
                case UPDATE_WECHAT:
                    if (data != null)
                    {
                        String newWechat = data.getStringExtra("wechat");
                        tvWechat.setText(newWechat);
                    }
                    break;
                case UPDATE_TRUENAME:
                    if (data != null)
                    {
                        String newTruename = data.getStringExtra("truename");
                        tvRealname.setText(newTruename);
                    }
                    break;
                default:
                    break;
            }
        }
        // Called for every result, after any view update above.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // A take-cash request may still be queued after its dialog closed; stopping the queue
        // halts its dispatchers once the activity is destroyed.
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
