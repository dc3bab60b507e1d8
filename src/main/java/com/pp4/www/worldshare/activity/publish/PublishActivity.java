/*
 * Lets the user publish a photo-taking request. The request text, a reward amount picked from a
 * dialog and a destination picked in SearchActivity are gathered here. They are then POSTed
 * together with the session token, user id and the user's own coordinates taken from Common. Taps
 * on the reward row, the address row and the submit button all pass through onClick, and the
 * chosen address comes back through onActivityResult, which fills location, rjing and rwei for the
 * submit step to read. A success reply opens PublishListActivity and closes this screen, while a
 * reply reporting too little balance opens a top-up dialog.
 */
package com.pp4.www.worldshare.activity.publish;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.pp4.www.worldshare.R;
import com.pp4.www.worldshare.activity.main.TitleActivity;
import com.pp4.www.worldshare.activity.pay.TwoDimensionActivity;
import com.pp4.www.worldshare.util.Common;
import com.pp4.www.worldshare.util.MyJsonObjectRequest;
import com.pp4.www.worldshare.util.MyToast;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PublishActivity extends TitleActivity implements View.OnClickListener {
    private static final String TAG = "PublishActivity";
    private Button btnSubmit;
    /**
     * 请求页面需要拍照的信息
     */
    private EditText etInfo;
    private RelativeLayout rlBonus;
    // 红包的金额
    private TextView tvBonus;
    // 显示用户当前城市
    private TextView tvAdress;
    // 需要拍摄地点位置
    private TextView tvLocaltion;
    // 需要拍摄地点地址经纬度
    private String rjing;
    /**
     * Paired with rjing; both are filled only by onActivityResult and stay null until an address
     * has been picked.
     */
    private String rwei;

    private String bonus;
    /**
     * Replaced each time a dialog is built, so it is bound to the dialog that is currently
     * showing.
     */
    private BonusListener bonusListener;

    private RelativeLayout rlAddress;
    //请求码
    private static final int REQUESTADDRESS = 1;
    // 国家,默认为中国

    private String country = "中国";

    /**
     * Starts as the placeholder text; the submit branch compares against this exact string to
     * detect that no address was picked, so both must change together.
     */
    private String location = "点击输入";

    /**
     * Shared by every request this screen sends; it is created in onCreate and stopped in
     * onDestroy.
     */
    private RequestQueue requestQueue;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stopping the queue halts its dispatchers, so requests still queued are not processed
        // once the screen is gone.
        requestQueue.stop();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_publish);
        setupViews();
        // Created after the views are wired, but before any user tap can reach the submit branch
        // that enqueues into it.
        requestQueue = Volley.newRequestQueue(this);
    }


    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.rl_publish_bonus:
                showBonusDialog();
                break;
            case R.id.rl_publish_address:
                // 手动输入地址
                Intent searchIntent = new Intent(this, SearchActivity.class);
                // The picked point comes back in onActivityResult, matched by REQUESTADDRESS.
                startActivityForResult(searchIntent, REQUESTADDRESS);
                break;
            case R.id.btn_publish_submit:
                // Checks run in order: a missing address is reported before empty request text,
                // and nothing is sent until both pass.
                if (location.equals("点击输入")) {
                    MyToast.shortShow(this, "请输入地址");
                } else if (etInfo.getText().toString().equals("")) {
                    MyToast.shortShow(this, R.string.not_null_request_info);
                } else {
                    // The response listener re-enables the button and then branches on the
                    // server's status field.
                    MyJsonObjectRequest requestSubmit = new MyJsonObjectRequest(Request.Method.POST, "http://203.0.113.10/index.php/Api/Request/submit", new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject jsonObject) {
                            // The button was disabled just before enqueueing, so both the success
                            // and the error callback must turn it back on.
                            btnSubmit.setEnabled(true);
                            try {
                                // The status is compared as a string, so a numeric 0 and a string
                                // "0" in the JSON both match case "0".
                                switch (jsonObject.get("status").toString()) {
                                    case "0":
                                        Intent intent = new Intent(PublishActivity.this, PublishListActivity.class);
                                        MyToast.shortShow(PublishActivity.this, R.string.submit_request_success);
                                        startActivity(intent);
                                        finish();
                                        break;
                                    case "1":
                                        // Status "1" means the balance cannot cover the reward, so
                                        // the payment-method dialog is offered alongside the
                                        // toast.
                                        showChargeDialog();
                                        MyToast.shortShow(PublishActivity.this, R.string.not_enough_money);
                                        break;
                                    case "-1":
                                        Log.v(PublishActivity.TAG, jsonObject.toString());
                                        MyToast.shortShow(PublishActivity.this, R.string.inner_error);
                                        break;
                                    case "-2":
                                        MyToast.shortShow(PublishActivity.this, R.string.token_fail);
                                        break;
                                    case "-3":
                                        MyToast.shortShow(PublishActivity.this, R.string.invalid_submit);
                                        break;
                                    default:
                                        MyToast.shortShow(PublishActivity.this, R.string.unkonw_error);
                                        break;
                                }
                            } catch (JSONException e) {
                                // A reply without a status field ends up here, and the button has
                                // already been re-enabled.
                                MyToast.shortShow(PublishActivity.this, R.string.json_error);
                                e.printStackTrace();
                            }
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError volleyError) {
                            btnSubmit.setEnabled(true);
                            MyToast.shortShow(PublishActivity.this, R.string.error_network);
                        }
                    });
                    // The coordinates of the target (rjing/rwei) come from the address search,
                    // while ujing/uwei are the user's own position held in Common.
                    Map<String, String> map = new HashMap<>();
                    map.put("token", Common.token);
                    map.put("userid", Common.userid);
                    map.put("info", etInfo.getText() + "");
                    map.put("country", country);
                    map.put("rjing", rjing);
                    map.put("rwei", rwei);
                    map.put("ujing", Common.ujing);
                    map.put("uwei", Common.uwei);
                    map.put("location", location);
                    // The reward label carries a currency suffix added by the dialog; for example
                    // "20元" is sent as "20".
                    map.put("bonus", tvBonus.getText().toString().replace("元", ""));
                    requestSubmit.setParams(map);
                    // Disabling before enqueueing prevents a second tap from sending a duplicate
                    // request while the first is in flight.
                    btnSubmit.setEnabled(false);
                    requestQueue.add(requestSubmit);
                }
            default:
                break;
        }
    }

    /**
     * 初始化组件
     */
    private void setupViews() {
        btnSubmit = (Button) findViewById(R.id.btn_publish_submit);
        rlBonus = (RelativeLayout) findViewById(R.id.rl_publish_bonus);
        rlAddress = (RelativeLayout) findViewById(R.id.rl_publish_address);
        etInfo = (EditText) findViewById(R.id.et_publish_info);
        tvBonus = (TextView) findViewById(R.id.tv_publish_bonus);
        tvLocaltion = (TextView) findViewById(R.id.tv_publish_address);
        tvAdress = (TextView) findViewById(R.id.tv_publish_location);
        /**
         * 获取用户当前城市
         */
        tvAdress.setText(Common.city);
        rlBonus.setOnClickListener(this);
        rlAddress.setOnClickListener(this);
        btnSubmit.setOnClickListener(this);
        showBackwardView(R.id.tv_titleAty_back, true);
        setTitle("发布拍摄任务");
    }

    /**
     * 显示对话框
     */
    private void showBonusDialog() {
        // The custom layout is put on the window only after show(), replacing the dialog's default
        // content.
        AlertDialog dlg = new AlertDialog.Builder(PublishActivity.this).create();
        bonusListener = new BonusListener(dlg);
        dlg.show();
        Window window = dlg.getWindow();
        // 设置窗口的内容页面
        window.setContentView(R.layout.alertdialog);
        // The title and rows 2 to 8 are switched to visible; row 1 is used without touching its
        // visibility, so the layout's own setting applies to it.
        LinearLayout ll_title = (LinearLayout) window.findViewById(R.id.ll_title);
        ll_title.setVisibility(View.VISIBLE);
        LinearLayout llContent2 = (LinearLayout) window.findViewById(R.id.ll_content2);
        llContent2.setVisibility(View.VISIBLE);
        LinearLayout llContent3 = (LinearLayout) window.findViewById(R.id.ll_content3);
        llContent3.setVisibility(View.VISIBLE);
        LinearLayout llContent4 = (LinearLayout) window.findViewById(R.id.ll_content4);
        llContent4.setVisibility(View.VISIBLE);
        LinearLayout llContent5 = (LinearLayout) window.findViewById(R.id.ll_content5);
        llContent5.setVisibility(View.VISIBLE);
        LinearLayout llContent6 = (LinearLayout) window.findViewById(R.id.ll_content6);
        llContent6.setVisibility(View.VISIBLE);
        LinearLayout llContent7 = (LinearLayout) window.findViewById(R.id.ll_content7);
        llContent7.setVisibility(View.VISIBLE);
        LinearLayout llContent8 = (LinearLayout) window.findViewById(R.id.ll_content8);
        llContent8.setVisibility(View.VISIBLE);
        TextView tv_title = (TextView) window.findViewById(R.id.tv_title);
        tv_title.setText("红包金额");


        // All eight amounts share one listener, which copies the tapped label (suffix included)
        // into tvBonus and closes this dialog.
        TextView tvOne = (TextView) window.findViewById(R.id.tv_content1);
        tvOne.setText("0元");
        tvOne.setOnClickListener(bonusListener);

        TextView tvTwo = (TextView) window.findViewById(R.id.tv_content2);
        tvTwo.setText("1元");
        tvTwo.setOnClickListener(bonusListener);

        TextView tvThree = (TextView) window.findViewById(R.id.tv_content3);
        tvThree.setText("2元");
        tvThree.setOnClickListener(bonusListener);

        TextView tvFour = (TextView) window.findViewById(R.id.tv_content4);
        tvFour.setText("5元");
        tvFour.setOnClickListener(bonusListener);

        TextView tvFive = (TextView) window.findViewById(R.id.tv_content5);
        tvFive.setText("10元");
        tvFive.setOnClickListener(bonusListener);

        TextView tvSix = (TextView) window.findViewById(R.id.tv_content6);
        tvSix.setText("20元");
        tvSix.setOnClickListener(bonusListener);

        TextView tvSeven = (TextView) window.findViewById(R.id.tv_content7);
        tvSeven.setText("50元");
        tvSeven.setOnClickListener(bonusListener);

        TextView tvEight = (TextView) window.findViewById(R.id.tv_content8);
        tvEight.setText("100元");
        tvEight.setOnClickListener(bonusListener);
    }


    /**
     * 显示对话框,选择充值方式
     */
    private void showChargeDialog() {
        // Declared final so the two anonymous click listeners below can cancel this dialog.
        final AlertDialog dlg = new AlertDialog.Builder(PublishActivity.this).create();
        bonusListener = new BonusListener(dlg);
        dlg.show();
        Window window = dlg.getWindow();
        // 设置窗口的内容页面
        window.setContentView(R.layout.alertdialog);
        LinearLayout ll_title = (LinearLayout) window.findViewById(R.id.ll_title);
        ll_title.setVisibility(View.VISIBLE);
        // Only the title and row 2 are made visible here, giving a two-option dialog on the same
        // layout as the reward picker.
        LinearLayout llContent2 = (LinearLayout) window.findViewById(R.id.ll_content2);
        llContent2.setVisibility(View.VISIBLE);
        TextView tv_title = (TextView) window.findViewById(R.id.tv_title);
        tv_title.setText("选择充值方式");


        TextView tvOne = (TextView) window.findViewById(R.id.tv_content1);
        tvOne.setText("支付宝");
        tvOne.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The first option opens TwoDimensionActivity for payment and closes the dialog;
                // this screen stays open beneath it.
                Intent intent = new Intent(PublishActivity.this, TwoDimensionActivity.class);
                startActivity(intent);
                dlg.cancel();
            }
        });

        TextView tvTwo = (TextView) window.findViewById(R.id.tv_content2);
        tvTwo.setText("取消");
        tvTwo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dlg.cancel();
            }
        });
    }

    /**
     * Dialog显示区域监听
     */
    private class BonusListener implements View.OnClickListener {
        /**
         * The dialog this listener closes after a choice; each dialog gets its own listener
         * instance.
         */
        private AlertDialog dlg;

        public BonusListener(AlertDialog dlg) {
            this.dlg = dlg;
        }


        @Override
        public void onClick(View v) {
            // Every view this listener is attached to is a TextView, so the cast holds; the copied
            // text keeps its suffix, which the submit step strips.
            TextView view = (TextView) v;
            tvBonus.setText(view.getText());
            dlg.cancel();
        }
    }


    /**
     * 处理从另一个页面返回的数据
     *
     * @param requestCode
     * @param resultCode
     * @param data
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 处理搜索地址
        if (resultCode == RESULT_OK && requestCode == REQUESTADDRESS) {
            // SearchActivity's result bundle is read under the key "point", which holds the
            // coordinate pair and the readable location.
            Bundle bundle = data.getBundleExtra("point");
            rjing = bundle.getString("rjing");
            rwei = bundle.getString("rwei");
            location = bundle.getString("location");
            // After this, location no longer equals the placeholder, so the submit check passes.
            tvLocaltion.setText(location);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The analytics pause and page-end calls mirror the resume and page-start calls in
        // onResume.
        MobclickAgent.onPause(this);
        MobclickAgent.onPageEnd("PublishActivity");
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        MobclickAgent.onPageStart("PublishActivity");
    }
}
