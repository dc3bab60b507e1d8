/*
 * Shows the details of one nearby photo request, passed in as a Gson-encoded NearByBean extra.
 * onCreate decodes that bean and fetches the full request by its id with a GET call. On a "0"
 * status, the response fills the publisher name, address, time, info and bonus views, loads the
 * publisher avatar, and stores an AnswerListBean string on the avatar's tag. Tapping the avatar
 * opens the publisher profile with that tag, and the photo button opens CameraActivity for the
 * same request id; both actions need a non-empty Common.userid.
 */
package com.pp4.www.worldshare.activity.photo;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.pp4.www.worldshare.R;
import com.pp4.www.worldshare.activity.main.TitleActivity;
import com.pp4.www.worldshare.activity.user.OtherInfoActivity;
import com.pp4.www.worldshare.bean.AnswerListBean;
import com.pp4.www.worldshare.bean.NearByBean;
import com.pp4.www.worldshare.util.Common;
import com.pp4.www.worldshare.util.MyDisplayImagesOptions;
import com.pp4.www.worldshare.util.MyJsonObjectRequest;
import com.pp4.www.worldshare.util.MyToast;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;
import org.json.JSONObject;

public class PointDetailActivity extends TitleActivity {
	private static final String TAG = "PointDetailActivity";
	private Button btnPhoto;
	private ImageView ivPublisher;
	private TextView tvPubliserName;
	private TextView tvMoney;
	private TextView tvAddress;
	private TextView tvRequire;
	private TextView tvLimit;
	private RequestQueue requestQueue;
	private Gson gson = new Gson();
	private NearByBean nearByBean;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_point_detail);
		setupViews();
		requestQueue = Volley.newRequestQueue(this);
		// The "nearByBean" extra must be present, because its request id drives both the detail
		// load and the camera screen.
		nearByBean = gson.fromJson(getIntent().getStringExtra("nearByBean"),
				NearByBean.class);
		loadPointDetailFromServer(nearByBean.getNrequestid());
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.iv_point_otherhead:
			// An empty userid is treated as not logged in, so a toast asks for login instead of
			// navigating.
			if (!Common.userid.equals("")) {
				Intent intent = new Intent(PointDetailActivity.this,
						OtherInfoActivity.class);
				// The tag is set only in the success branch of the detail load, where it carries
				// the publisher's id, face and name as a string for OtherInfoActivity.
				intent.putExtra("answerListBean", (String) v.getTag());
				startActivity(intent);
			} else {
				MyToast.shortShow(PointDetailActivity.this,
						R.string.login_first);
			}
			break;
		case R.id.btn_point_photo:
			if (!Common.userid.equals("")) {
				Intent intent1 = new Intent(this, CameraActivity.class);
				// CameraActivity finishes at once without this extra, so the request id is
				// forwarded here.
				intent1.putExtra("requestid", nearByBean.getNrequestid());
				startActivity(intent1);
			} else {
				MyToast.shortShow(PointDetailActivity.this,
						R.string.login_first);
			}
			break;
		}
	}

	private void setupViews() {
		ivPublisher = (ImageView) findViewById(R.id.iv_point_otherhead);
		tvPubliserName = (TextView) findViewById(R.id.tv_point_publisher_name);
		tvMoney = (TextView) findViewById(R.id.tv_point_money);
		tvAddress = (TextView) findViewById(R.id.tv_point_address);
		tvRequire = (TextView) findViewById(R.id.tv_point_require);
		tvLimit = (TextView) findViewById(R.id.tv_point_limit);
		btnPhoto = (Button) findViewById(R.id.btn_point_photo);
		ivPublisher.setOnClickListener(this);
		btnPhoto.setOnClickListener(this);
		showBackwardView(R.id.tv_titleAty_back, true);
		setTitle("请求详情");
	}

	private void loadPointDetailFromServer(String requestId) {
		// User id, token and request id are concatenated directly into the query string, since
		// this GET request carries no parameter map.
		MyJsonObjectRequest responseViewRequest = new MyJsonObjectRequest(
				MyJsonObjectRequest.Method.GET, "http://photoshare.example/index.php/Api/Response/viewrequest"
						+ "?userid=" + Common.userid + "&token=" + Common.token
						+ "&requestid=" + requestId,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject jsonObject) {
						try {
							switch (jsonObject.getString("status")) {
							case "0":
								Log.v(TAG, jsonObject.toString());
								// The success payload sits under "viewrequest". Any missing key
								// throws JSONException, which shows the JSON error toast and
								// leaves the remaining views unfilled.
								JSONObject json = jsonObject
										.getJSONObject("viewrequest");
								tvPubliserName.setText(json.getString("uname"));
								tvAddress.setText(json.getString("rlocation"));
								tvLimit.setText(json.getString("rposttime"));
								tvRequire.setText(json.getString("rinfo"));
								tvMoney.setText(json.getString("rbonus"));

								// The avatar address is the server's face directory followed by
								// the uface file name, rendered with the round head options.
								ImageLoader.getInstance().displayImage(
										"http://img.photoshare.example/Public/face/"
												+ json.getString("uface"),
										ivPublisher,
										MyDisplayImagesOptions
												.getHeadRoundOptions());

								// Only uid, uface and uname are copied into the bean, and its
								// string form is what the profile screen receives through the tag.
								AnswerListBean answerListBean = new AnswerListBean();
								answerListBean.setUid(json.getString("uid"));
								answerListBean.setUface(json.getString("uface"));
								answerListBean
										.setUname(json.getString("uname"));
								ivPublisher
										.setTag(answerListBean.toString());

								break;
							// Non-zero statuses only show a toast, so the views keep their layout
							// defaults.
							case "-1":
								MyToast.shortShow(PointDetailActivity.this,
										R.string.inner_error);
								break;
							case "-2":
								MyToast.shortShow(PointDetailActivity.this,
										R.string.token_fail);
								break;
							case "-3":
								MyToast.shortShow(PointDetailActivity.this,
										R.string.invalid_submit);
								break;
							default:
								MyToast.shortShow(PointDetailActivity.this,
										R.string.unkonw_error);
								break;
							}
						} catch (JSONException e) {
							e.printStackTrace();
							MyToast.shortShow(PointDetailActivity.this,
									R.string.json_error);
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError volleyError) {
						MyToast.shortShow(PointDetailActivity.this,
								R.string.error_network);
					}
				});
		requestQueue.add(responseViewRequest);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stopping the queue halts its dispatchers, so the queue created in onCreate does not keep
		// processing requests after the screen is gone.
		requestQueue.stop();
	}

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
