/*
 * Shows the user page: the login name, the avatar and entry points to the profile, published
 * items, tasks, wallet, invites and logout. onCreateView inflates the layout, wires each entry to
 * onClick and creates a Volley request queue once, keeping it for the fragment's life. Login state
 * comes from static fields in Common: a non-empty userid gates every entry except login, and a
 * non-empty token replaces the login text with the username. onStart and onResume refresh the
 * avatar through loadImageHead. Logout sends a server request, clears the stored preferences and
 * opens the login screen.
 */
package com.pp4.www.worldshare.activity.main;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.pp4.www.worldshare.R;
import com.pp4.www.worldshare.activity.mywallet.InviteActivity;
import com.pp4.www.worldshare.activity.mywallet.MyWalletActivity;
import com.pp4.www.worldshare.activity.publish.PublishListActivity;
import com.pp4.www.worldshare.activity.response.MyResponseListActivity;
import com.pp4.www.worldshare.activity.user.LoginActivity;
import com.pp4.www.worldshare.activity.user.MyInfoActivity;
import com.pp4.www.worldshare.util.Common;
import com.pp4.www.worldshare.util.MicroPai;
import com.pp4.www.worldshare.util.MyDisplayImagesOptions;
import com.pp4.www.worldshare.util.MyJsonObjectRequest;
import com.pp4.www.worldshare.util.MyToast;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 用户页面，显示用户信息以及各种入口
 */
public class UserFragment extends Fragment implements View.OnClickListener {
	/**
	 * Page name reported to the analytics agent in onResume and onPause.
	 */
	private String TAG = "UserFragment";
	/** 用户登录或者注册,显示用户名 */
	private TextView tvLogin;
	/** 用户头像 */
	private ImageView ivHead;
	/** 修改用户信息点击入口 */
	private TextView tvChange;
	/** 我发布的点击入口 */
	private TextView tvMyPublish;
	/** 我的任务的点击入口 */
	private TextView tvMyTask;
	/** 邀请好友点击入口 */
	private TextView tvInvite;
	/** 我的钱包查看入口 */
	private TextView tvWallet;
	/** 退出登录点击入口 */
	private TextView tvExit;

	private View rootView;

	private RequestQueue myRequestQueue;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_user, container,
				false);
		setupViews();
		// The queue is created only when it is null, because onCreateView can run again when the
		// view is rebuilt; logoutOnServer adds its request to it.
		if (myRequestQueue == null) myRequestQueue = Volley.newRequestQueue(getActivity());
		return rootView;
	}
	
	void setupViews() {
		tvLogin = (TextView) rootView.findViewById(R.id.tv_userfragment_login);
		ivHead = (ImageView) rootView.findViewById(R.id.iv_userfragment_head);
		tvChange = (TextView) rootView
				.findViewById(R.id.tv_userfragment_change);
		tvMyPublish = (TextView) rootView
				.findViewById(R.id.tv_userfragment_published);
		tvMyTask = (TextView) rootView.findViewById(R.id.tv_userfragment_mytask);
		tvInvite = (TextView) rootView
				.findViewById(R.id.tv_userfragment_invite);
		tvWallet =(TextView) rootView.findViewById(R.id.tv_user_fragment_wallet);
		tvExit = (TextView) rootView.findViewById(R.id.tv_userfragment_exit);
		// 默认用户头像
		ivHead.setImageResource(R.mipmap.defaulthead);
		tvLogin.setOnClickListener(this);
		ivHead.setOnClickListener(this);
		tvChange.setOnClickListener(this);
		tvMyPublish.setOnClickListener(this);
		tvMyTask.setOnClickListener(this);
		tvInvite.setOnClickListener(this);
		tvWallet.setOnClickListener(this);
		tvExit.setOnClickListener(this);
		loadImageHead();
		// A null or empty token means logged out, so the login text from the layout stays.
		if (Common.token != null && !Common.token.equals("")) {
			tvLogin.setText(Common.userLocal.getUsername());
		}
	}
   
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_userfragment_head:
			Intent intent1 = new Intent(getActivity(), MyInfoActivity.class);
			// An empty userid means not logged in; equals is called on userid, so it must be
			// non-null here.
			if (!Common.userid.equals(""))
				startActivity(intent1);
			else
				MyToast.shortShow(getActivity(), R.string.login_first);
			break;
		case R.id.tv_userfragment_login:
			Intent intent = new Intent(getActivity(), LoginActivity.class);
			startActivity(intent);
			break;
		case R.id.tv_userfragment_published:
			Intent intent3 = new Intent(getActivity(), PublishListActivity.class);
			if (!Common.userid.equals(""))
				startActivity(intent3);
			else
				MyToast.shortShow(getActivity(), R.string.login_first);
			break;
		case R.id.tv_userfragment_mytask:
			Intent intent4 = new Intent(getActivity(), MyResponseListActivity.class);
			if (!Common.userid.equals(""))
				startActivity(intent4);
			else
				MyToast.shortShow(getActivity(), R.string.login_first);
			break;
		case R.id.tv_user_fragment_wallet:
			Intent intent5 = new Intent(getActivity(), MyWalletActivity.class);
			if (!Common.userid.equals(""))
				startActivity(intent5);
			else
				MyToast.shortShow(getActivity(), R.string.login_first);
			break;
		case R.id.tv_userfragment_invite:
			Intent intent6 = new Intent(getActivity(), InviteActivity.class);
			if (!Common.userid.equals(""))
				startActivity(intent6);
			else
				MyToast.shortShow(getActivity(), R.string.login_first);
			break;
		case R.id.tv_userfragment_change:
			Intent intent2 = new Intent(getActivity(), MyInfoActivity.class);
			if (!Common.userid.equals(""))
				startActivity(intent2);
			else
				MyToast.shortShow(getActivity(), R.string.login_first);
			break;
		case R.id.tv_userfragment_exit:
			// Confirmation is asked only when logged in; otherwise a not-logged-in toast is shown.
			if (!Common.userid.equals("")) {
				showConfirmLogoutDialog();
			} else
				MyToast.shortShow(getActivity(), "未登录");
			break;
		}
	}

	/** 显示确认退出对话框 */
	private void showConfirmLogoutDialog()
	{
		// The dialog is shown first so that its window exists before the custom layout is set on
		// it below.
		final AlertDialog dlg = new AlertDialog.Builder(getActivity()).create();
		dlg.show();
		Window window = dlg.getWindow();
		window.setContentView(R.layout.alertdialog);
		LinearLayout llTitle1 = (LinearLayout) window.findViewById(R.id.ll_title);
		llTitle1.setVisibility(View.VISIBLE);
		TextView tvTitle = (TextView) window.findViewById(R.id.tv_title);
		tvTitle.setText("确定退出吗？");
		TextView tvYes = (TextView) window.findViewById(R.id.tv_content1);
		tvYes.setText("是");
		tvYes.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// logoutOnServer builds its URL from Common.userid and Common.token at call time,
				// so it runs first and the request carries the current credentials before the
				// stored keys are removed.
				logoutOnServer();

				/** 清空本地信息信息 */
				SharedPreferences.Editor editor = MicroPai.getEditor();
				// Removes the four stored login keys; commit writes them synchronously before
				// MicroPai.initSharedPreference runs.
				editor.remove("userid");
				editor.remove("token");
				editor.remove("userInfo");
				editor.remove("myAccount");
				editor.commit();
				MicroPai.initSharedPreference();
				// 设置登录文本和头像
				tvLogin.setText("登录");
				// Makes the login text clickable again, undoing the setClickable(false) applied in
				// onStart and onResume while logged in.
				tvLogin.setClickable(true);
				// 加载网络头像
				ImageLoader.getInstance().displayImage(
						"http://img.app-host.example/Public/face/" + Common.userLocal.getFace(),
						UserFragment.this.ivHead,
						MyDisplayImagesOptions.getHeadRoundOptions());
				// 跳转到登陆界面
				Intent intent = new Intent(getActivity(), LoginActivity.class);
				startActivity(intent);
				// Closes the dialog once the login screen has been started.
				dlg.cancel();
			}
		});
		TextView tvNo = (TextView) window.findViewById(R.id.tv_content2);
		tvNo.setText("否");
		tvNo.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				dlg.cancel();
			}
		});
	}

	/** 加载头像，本地存在头像文件时优先显示本地文件，否则加载网络头像 */
	private void loadImageHead(){
		// decodeFile returns null when the cached avatar file (sdcardPath + userid + ".jpg") is
		// missing or cannot be decoded, which selects the network branch.
		Bitmap bt = BitmapFactory.decodeFile(Common.sdcardPath + Common.userid + ".jpg");
		if (bt != null) {
			// 清除缓存，防止显示原先的头像
			ImageLoader.getInstance().clearDiskCache();
			ImageLoader.getInstance().clearMemoryCache();
			ImageLoader.getInstance().clearDiscCache();
			String imagePath = Common.sdcardPath + Common.userid + ".jpg";
			String imageUrl = ImageDownloader.Scheme.FILE.wrap(imagePath);
			ImageLoader.getInstance().displayImage(imageUrl, ivHead,
					MyDisplayImagesOptions.getUserFragmentFaceOptions());
		} else {
			// Falls back to the face name from Common.userLocal, appended to the server face path.
			ImageLoader.getInstance().displayImage(
					"http://img.app-host.example/Public/face/" + Common.userLocal.getFace(), ivHead,
					MyDisplayImagesOptions.getUserFragmentFaceOptions());
		}
	}
	
	private void logoutOnServer(){
		Map<String,String> map = new HashMap<String,String>();
		map.put("userid", Common.userid);
		map.put("token", Common.token);
		
		// GET request that carries userid and token in the query string; the status field of the
		// response selects the toast.
		MyJsonObjectRequest userLogout = new MyJsonObjectRequest(Request.Method.GET,"http://app-host.example/index.php/Api/User/logout?userid="+Common.userid+"&token="+Common.token,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                                // Status 0 shows a success toast; 2, -1, -2 and -3 each show their
                                // own message; any other status shows nothing.
                                switch (response.getString("status")) {
                                    case "0": {
                                    	MyToast.shortShow(getActivity(),"成功退出");
                                        break;
                                    }
                                    case "2": {
                                    	MyToast.shortShow(getActivity(),"未登录");
                                    	break;
                                    }
                                    case "-1": {
                                    	MyToast.shortShow(getActivity(),"定位失败");
                                    	break;
                                    }
                                    case "-2": {
                                    	MyToast.shortShow(getActivity(),R.string.token_fail);
                                    	break;
                                    }
                                    case "-3": {
                                    	MyToast.shortShow(getActivity(),R.string.invalid_submit);
                                    	break;
                                    }
                                    default:{
                                    	break;
                                    }
                                }
                        } catch (JSONException e) {
                        	// A missing status field makes getString throw, and that case is shown
                        	// as a JSON error toast.
                        	MyToast.shortShow(getActivity(),R.string.json_error);
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A network or HTTP failure only shows a toast; the local logout in the
                        // dialog handler has already run regardless.
                        MyToast.shortShow(getActivity(),R.string.error_network);
                    }
                });
		// Volley delivers the response or error listener on the main thread, so the toasts above
		// can touch the UI.
		myRequestQueue.add(userLogout);

	}

	@Override
	public void onPause() {
		super.onPause();
		// Ends the analytics page started in onResume, so each resume is paired with a pause.
		MobclickAgent.onPageEnd(TAG);
	}

	@Override
	public void onResume() {
		loadImageHead();
		// While logged in, the login text shows the username and is made unclickable, so it no
		// longer opens the login screen.
		if (Common.token != null && !Common.token.equals("")) {
			tvLogin.setText(Common.userLocal.getUsername());
			tvLogin.setClickable(false);
		}
		loadImageHead();
		super.onResume();
		MobclickAgent.onPageStart(TAG); // 统计页面
	}

	@Override
	public void onStart() {
		// Runs the same refresh as onResume, so the avatar and name also update when the fragment
		// becomes visible again after another activity, such as the login screen, closes.
		loadImageHead();
		if (Common.token != null && !Common.token.equals("")) {
			tvLogin.setText(Common.userLocal.getUsername());
			tvLogin.setClickable(false);
		}
		loadImageHead();
		super.onStart();
	}

}
