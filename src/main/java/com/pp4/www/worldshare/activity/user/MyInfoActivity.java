/*
 * Shows the signed-in user's profile from the shared Common.userLocal record and lets the user
 * change avatar, name, age, sex and signature. Name, age and signature edits open separate screens
 * started for a result, and the text they return is written into the labels in onActivityResult.
 * Sex is changed in place through a two-choice dialog that posts to the server and, only on status
 * "0", updates Common.userLocal and commits it. A new avatar goes from camera or gallery through a
 * square crop that writes to the SD card file named by imageName, and is then Base64-encoded and
 * posted to the server.
 */
package com.pp4.www.worldshare.activity.user;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.pp4.www.worldshare.R;
import com.pp4.www.worldshare.activity.main.TitleActivity;
import com.pp4.www.worldshare.util.Common;
import com.pp4.www.worldshare.util.MyDisplayImagesOptions;
import com.pp4.www.worldshare.util.MyJsonObjectRequest;
import com.pp4.www.worldshare.util.MyToast;
import com.umeng.analytics.MobclickAgent;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

//用户查看自己个人信息的界面
public class MyInfoActivity extends TitleActivity implements View.OnClickListener {

	/**
	 * Used as the page name reported to the analytics agent in onPause and onResume, and as the
	 * log tag for upload errors.
	 */
	private static final String TAG = "MyInfoActivity";
	private RelativeLayout rlHead;//显示拍摄和选择本地图片的dialog
	private RelativeLayout rlName;//用户名
	private RelativeLayout rlAge;//年龄
	private RelativeLayout rlSex;//性别
	private RelativeLayout rlSign;//签名
	private ImageView ivHead;//用户头像
	private TextView tvUserName,tvAge,tvSex,tvSign;//用户名，年龄，性别，个性签名

	/**
	 * Both photo dialog choices set this to the user id plus ".jpg" before starting their intent.
	 * The camera output, the crop output and the upload all use the file Common.sdcardPath +
	 * imageName, so it must be set before any of those steps run.
	 */
	private String imageName;//图像名字：用户ID.jpg

	private RequestQueue requestQueue;//http的请求队列

	//标识码
	private static final int PHOTO_REQUEST_TAKEPHOTO = 1;// 拍照
	/**
	 * These request codes are passed to startActivityForResult and matched in onActivityResult, so
	 * each must stay distinct from the others.
	 */
	private static final int PHOTO_REQUEST_GALLERY = 2;// 从相册中选择
	private static final int PHOTO_REQUEST_CUT = 3;// 结果
    private static final int UPDATE_USERNAME = 4;//点击修改用户姓名
    private static final int UPDATE_AGE = 5;//点击修改年龄
    private static final int UPDATE_SIGN = 6;//点击修改个性签名
	/**
	 * The parent handler runs first, then the clicked row's id picks the action. Each edit screen
	 * gets the current value from Common.userLocal as an extra and has its own request code, so
	 * onActivityResult can tell which reply arrived.
	 */
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.rl_myinfo_head://点击头像，跳转到拍照或从相册中选择头像
			showPhotoDialog();
			break;
        case R.id.rl_myinfo_name://点击用户名，跳转到修改用户名界面
			Intent updateUserNameIntent = new Intent(this, UpdateUserNameActivity.class);
            updateUserNameIntent.putExtra("userName", Common.userLocal.getUsername());
            startActivityForResult(updateUserNameIntent, UPDATE_USERNAME);
			break;
        case R.id.rl_myinfo_age://点击年龄，跳转到修改年龄界面
            Intent updateUserAgeIntent = new Intent(this, UpdateAgeActivity.class);
            updateUserAgeIntent.putExtra("age", Common.userLocal.getAge());
            startActivityForResult(updateUserAgeIntent, UPDATE_AGE);
			break;
        case R.id.rl_myinfo_sex://点击性别，弹出一个单项选择的对话框
			showSexDialog();
			break;
        case R.id.rl_myinfo_sign://点击个性签名，跳转到修改个性签名的界面
			Intent updateSignIntent = new Intent(this, UpdateSignActivity.class);
            updateSignIntent.putExtra("sign", Common.userLocal.getSign());
            startActivityForResult(updateSignIntent, UPDATE_SIGN);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_info);
		// A single Volley queue per activity instance. It is created before setupViews and is
		// shared by the sex update requests and the avatar upload.
		requestQueue = Volley.newRequestQueue(this);
		setupViews();
	}
	
	/**
	 * Binds the views, registers this activity as the click listener for the five rows, and fills
	 * the labels from Common.userLocal. Sex is stored as an int: 1 shows male, 0 shows female, and
	 * any other value shows "not filled".
	 */
	private void setupViews() {
		// 获得各控件的引用
		rlHead = (RelativeLayout) findViewById(R.id.rl_myinfo_head);
		rlName = (RelativeLayout) findViewById(R.id.rl_myinfo_name);
		rlAge = (RelativeLayout) findViewById(R.id.rl_myinfo_age);
		rlSex = (RelativeLayout) findViewById(R.id.rl_myinfo_sex);
		rlSign = (RelativeLayout) findViewById(R.id.rl_myinfo_sign);
		ivHead = (ImageView) findViewById(R.id.iv_myinfo_head);
		tvUserName = (TextView) findViewById(R.id.tv_myinfo_name);
		tvAge = (TextView) findViewById(R.id.tv_myinfo_age);
		tvSex = (TextView) findViewById(R.id.tv_myinfo_sex);
		tvSign = (TextView) findViewById(R.id.tv_myinfo_sign);

		rlName.setOnClickListener(this);
		rlHead.setOnClickListener(this);
		rlAge.setOnClickListener(this);
		rlSex.setOnClickListener(this);
		rlSign.setOnClickListener(this);

		tvUserName.setText(Common.userLocal.getUsername());
		tvAge.setText(Common.userLocal.getAge());
		tvSign.setText(Common.userLocal.getSign());
		if(Common.userLocal.getSex() == 1){
			tvSex.setText("男");
		}else if(Common.userLocal.getSex() == 0){
			tvSex.setText("女");
		}else {
			tvSex.setText("未填写");
		}

        setTitle("个人信息");
        showBackwardView(R.id.tv_titleAty_back,true);
        //从SD卡加载本地的头像
        Bitmap bt = BitmapFactory.decodeFile(Common.sdcardPath+Common.userid+ ".jpg");
        // An avatar cached at sdcardPath + userid + ".jpg" takes priority. decodeFile returns null
        // when that file is missing or unreadable, and only then is the face file name from
        // Common.userLocal loaded from the server through ImageLoader.
        if(bt != null){
            Drawable drawable= new BitmapDrawable(bt);
			ivHead.setImageDrawable(drawable);
        }else{ //本地没有时从服务器加载
            ImageLoader.getInstance().displayImage("http://img.photoapp.example/Public/face/" + Common.userLocal.getFace(), ivHead, MyDisplayImagesOptions.getNetWorkImageOptions());
        }
		showBackwardView(R.id.tv_titleAty_back,true);
	}

	/**
	 * Only RESULT_OK replies are handled, so a cancelled camera, gallery, crop or edit screen
	 * leaves everything unchanged. A new avatar passes through two results in order: camera or
	 * gallery first, which starts the crop, then the crop result, which triggers the upload.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
				case PHOTO_REQUEST_TAKEPHOTO: //点击拍照后设置其为回调
					// The camera saved its photo to the file it was given as EXTRA_OUTPUT. The
					// crop is therefore fed that file's Uri rather than anything read from data.
					startPhotoZoom(Uri.fromFile(new File(Common.sdcardPath,imageName)), 480);//头像大小为固定的480X480
					break;
				case PHOTO_REQUEST_GALLERY://点击从相册图片后设置其为回调
					if (data != null) {
						// The gallery returns the content Uri of the picked image in data, which
						// is why a null data is skipped here.
						startPhotoZoom(data.getData(), 480);//头像大小为固定的480X480
					}
					break;
				case PHOTO_REQUEST_CUT: //设置新的头像
					//再次加载（解码）本地的SD卡的Bitmap
					String imagePath = Common.sdcardPath+Common.userid+ ".jpg";
					// The crop was told to write straight to the SD card file and not to return
					// the data. The new image is therefore read back from disk, shown, and then
					// uploaded.
					Bitmap bitmap = BitmapFactory.decodeFile(imagePath);
					ivHead.setImageBitmap(bitmap);
					uploadFaceToServer();
					break;
				case UPDATE_USERNAME:
					if (data != null) {
						// The edit screens hand back their new value under the keys newName,
						// newAge and newSign. Only the label changes here; onResume, which runs
						// after this, sets the labels again from Common.userLocal.
						String newName = data.getStringExtra("newName");
						tvUserName.setText(newName);
					}
					break;
				case UPDATE_AGE:
					if (data != null) {
						String newAge = data.getStringExtra("newAge");
						tvAge.setText(newAge);
					}
					break;
				case UPDATE_SIGN:
					if (data != null) {
						String newSign = data.getStringExtra("newSign");
						tvSign.setText(newSign);
					}
					break;
				default:
					break;
			}

		}
	}

	/**
	 * show() comes first because the custom alertdialog layout is set on the window that show()
	 * creates. Each choice starts its intent and then cancels the dialog.
	 */
	private void showPhotoDialog(){
		final AlertDialog dlg = new AlertDialog.Builder(this).create();
		dlg.show();
		Window window = dlg.getWindow();
		// 设置窗口的内容页面,alertdialog.xml文件中定义view内容
		window.setContentView(R.layout.alertdialog);
		TextView tv_paizhao = (TextView) window.findViewById(R.id.tv_content1);
		tv_paizhao.setText("拍照");
		tv_paizhao.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				imageName = Common.userid + ".jpg";
				// The camera is asked to save its full output to the SD card file rather than
				// return a picture in the result.
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(
						Common.sdcardPath, imageName)));
				startActivityForResult(intent, PHOTO_REQUEST_TAKEPHOTO);
				dlg.cancel();
			}
		});
		TextView tv_xiangce = (TextView) window.findViewById(R.id.tv_content2);
		tv_xiangce.setText("相册");
		tv_xiangce.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				imageName = Common.userid+".jpg";
				// ACTION_PICK on the external image store lets the user choose an existing
				// picture. The result comes back under PHOTO_REQUEST_GALLERY.
				Intent intent = new Intent(Intent.ACTION_PICK,null);
				intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,"image/*");
				startActivityForResult(intent,PHOTO_REQUEST_GALLERY);
				dlg.cancel();
			}
		});
	}

	/**
	 * Launches the system crop activity with a 1:1 aspect and an output of size by size, so the
	 * 480 passed in gives a 480x480 JPEG. Because return-data is false, the result is written to
	 * the imageName file on the SD card. That is why imageName must already be set, and why the
	 * PHOTO_REQUEST_CUT branch reads the image from disk.
	 */
	private void startPhotoZoom(Uri uri, int size) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");

		intent.putExtra("crop", "true");
		//aspectX,aspectY 是宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);

		// outputX,outputY 是剪裁图片的宽高
		intent.putExtra("outputX",size);
		intent.putExtra("outputY",size);

		intent.putExtra("return-data", false);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Common.sdcardPath,imageName)));
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		intent.putExtra("noFaceDetection", true);
		startActivityForResult(intent, PHOTO_REQUEST_CUT);
	}


	/**
	 * Reuses the alertdialog layout with its title row made visible. Each choice posts only when
	 * it differs from the stored sex, sending userid, token, type "sex" and editdata "1" for male
	 * or "0" for female. Choosing the value that is already stored just closes the dialog.
	 */
	private void showSexDialog(){
		final AlertDialog dlg = new AlertDialog.Builder(this).create();
		dlg.show();
		Window window = dlg.getWindow();
		//设置窗口的内容页面,alertdialog.xml文件中定义view内容
		window.setContentView(R.layout.alertdialog);
		LinearLayout llTitle = (LinearLayout) window.findViewById(R.id.ll_title);
		llTitle.setVisibility(View.VISIBLE);
		TextView tvTitle = (TextView) window.findViewById(R.id.tv_title);
		tvTitle.setText("选择性别");
		TextView tvBoy = (TextView) window.findViewById(R.id.tv_content1);
		tvBoy.setText("男");
		tvBoy.setOnClickListener(new View.OnClickListener() {
			@SuppressLint("SdCardPath")
			@Override
			public void onClick(View v) {
				if(Common.userLocal.getSex() != 1){
				Map<String,String> map = new HashMap<String,String>();
				map.put("userid",Common.userid);
				map.put("token",Common.token);
				map.put("type","sex");
				map.put("editdata","1");
				MyJsonObjectRequest updateSexRequest = new MyJsonObjectRequest(Request.Method.POST,"http://photoapp.example/index.php/Api/User/editinfo",
						new Response.Listener<JSONObject>() {
							@Override
							public void onResponse(JSONObject jsonObject) {
								try {
									// The label and Common.userLocal change only on status "0",
									// where commitUserInfo saves the shared record. Statuses "-1",
									// "-2" and "-3" each show their own message, and any other
									// status shows nothing.
									String status = jsonObject.getString("status");
									switch(status){
										case "0":
											tvSex.setText("男");
											Common.userLocal.setSex(1);
											Common.commitUserInfo();
											MyToast.shortShow(MyInfoActivity.this,R.string.update_success);
											break;
										case "-1":
											MyToast.shortShow(MyInfoActivity.this, R.string.update_fail);
											break;
										case "-2":
											MyToast.shortShow(MyInfoActivity.this, R.string.token_fail);
											break;
										case "-3":
											MyToast.shortShow(MyInfoActivity.this, R.string.invalid_submit);
											break;
									}

								} catch (JSONException e) {
									// Reached when the response has no status field, in which case
									// the label and the stored sex stay as they were.
									MyToast.shortShow(MyInfoActivity.this, R.string.json_error);
									e.printStackTrace();
								}
							}
						},
						new Response.ErrorListener() {
							@Override
							public void onErrorResponse(VolleyError volleyError) {
								// Volley reports network and HTTP failures here, and nothing local
								// is changed.
								MyToast.shortShow(MyInfoActivity.this,R.string.error_network);
							}
						}
				);
				updateSexRequest.setParams(map);
				requestQueue.add(updateSexRequest);
			}
				// The dialog closes whether or not a request was sent. The response arrives later
				// and updates tvSex from its callback.
				dlg.cancel();
			}
		});
		TextView tvGirl = (TextView) window.findViewById(R.id.tv_content2);
		tvGirl.setText("女");
		tvGirl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Mirrors the male branch, with 0 as both the stored value and the value sent.
				if(Common.userLocal.getSex() != 0){
				Map<String,String> map = new HashMap<String,String>();
				map.put("userid",Common.userid);
				map.put("token",Common.token);
				map.put("type","sex");
				map.put("editdata","0");
				MyJsonObjectRequest updateSexRequest = new MyJsonObjectRequest(Request.Method.POST,"http://photoapp.example/index.php/Api/User/editinfo",
						new Response.Listener<JSONObject>() {
							@Override
							public void onResponse(JSONObject jsonObject) {
								try {
									String status = jsonObject.getString("status");
									switch(status){
										case "0":
											tvSex.setText("女");
											Common.userLocal.setSex(0);
											Common.commitUserInfo();
											MyToast.shortShow(MyInfoActivity.this,R.string.update_success);
											break;
										case "-1":
											MyToast.shortShow(MyInfoActivity.this, R.string.update_fail);
											break;
										case "-2":
											MyToast.shortShow(MyInfoActivity.this, R.string.token_fail);
											break;
										case "-3":
											MyToast.shortShow(MyInfoActivity.this, R.string.invalid_submit);
											break;
									}

								} catch (JSONException e) {
									MyToast.shortShow(MyInfoActivity.this, R.string.json_error);
									e.printStackTrace();
								}
							}
						},
						new Response.ErrorListener() {
							@Override
							public void onErrorResponse(VolleyError volleyError) {
								MyToast.shortShow(MyInfoActivity.this,R.string.error_network);
							}
						}
				);
				updateSexRequest.setParams(map);
				requestQueue.add(updateSexRequest);
			}
				dlg.cancel();
			}
		});
	}

	/**
	 * Reads the cropped file back, re-encodes it as a JPEG at quality 100, and posts it as
	 * editdata with type "face". BitmapFactory rounds inSampleSize down to a power of two, so 3
	 * acts as 2 and a 480x480 crop decodes to about 240x240 before encoding.
	 */
	private void uploadFaceToServer() {
		File file= new File(Common.sdcardPath+imageName);
		FileInputStream inputStream = null;
		try {
			inputStream = new FileInputStream(file);
			inputStream.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		Bitmap bitmap = BitmapFactory.decodeFile(file.getPath(), getBitmapOption(3));
		// A null decode means the file is missing or is not an image. The user is told and no
		// request is sent.
		if (bitmap == null) {
			MyToast.shortShow(this, R.string.update_fail);
			return;
		}
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
		byte[] bitmapBytes = stream.toByteArray();//将bitmap转成数组流写入内存中
		// With the DEFAULT flag, line breaks are inserted into the Base64 output. The prefix added
		// next turns the string into a data URI, which is sent as editdata.
		String userphoto = Base64.encodeToString(bitmapBytes, Base64.DEFAULT);//http传输的数据
		userphoto = "data:image/jpg;base64," + userphoto;

		MyJsonObjectRequest reponseSaveFace = new MyJsonObjectRequest(Request.Method.POST,"http://photoapp.example/index.php/Api/User/editinfo",
				new Response.Listener<JSONObject>(){
					@Override
					public void onResponse(JSONObject jsonObject) {
						try {
							String status = jsonObject.getString("status");
							// Only status "0" reports success, and any status not listed gets a
							// generic message. The avatar was already shown from disk before this
							// request, so what is displayed does not depend on the outcome.
							switch (status) {
								case "0":
									MyToast.shortShow(MyInfoActivity.this, "头像上传成功");
									break;
								case "-1":
									MyToast.shortShow(MyInfoActivity.this, R.string.inner_error);
									break;
								case "-2":
									MyToast.shortShow(MyInfoActivity.this, R.string.token_fail);
									break;
								case "-3":
									MyToast.shortShow(MyInfoActivity.this, R.string.invalid_submit);
									break;
								default:
									MyToast.shortShow(MyInfoActivity.this, R.string.unkonw_error);
									break;
							}
						} catch (JSONException e) {
							e.printStackTrace();
							MyToast.shortShow(MyInfoActivity.this, R.string.json_error);
						}
					}
				},
				new Response.ErrorListener(){
					@Override
					public void onErrorResponse(VolleyError volleyError) {
						MyToast.shortShow(MyInfoActivity.this,R.string.error_network);
						Log.e(TAG,volleyError.toString());
					}
				});
		Map<String, String> map = new HashMap<>();
		map.put("userid", Common.userid);
		map.put("token",Common.token);
		map.put("editdata", userphoto);
		map.put("type","face");
		reponseSaveFace.setParams(map);
		requestQueue.add(reponseSaveFace);
	}

	/**
	 * Builds the decode options with the given sample size and asks for a garbage collection
	 * first. inPurgeable marks the decoded pixels as memory the system may reclaim.
	 */
	private BitmapFactory.Options getBitmapOption(int inSampleSize){
		System.gc();
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inPurgeable = true;
		options.inSampleSize = inSampleSize;
		return options;
	}

	/**
	 * The analytics calls here and in onResume report this screen under TAG, and they must stay
	 * paired.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		MobclickAgent.onPageEnd(TAG);
	}

	/**
	 * Every label is refreshed from Common.userLocal on each resume, so any change made to the
	 * shared record while another screen was in front shows up here.
	 */
	@Override
	protected void onResume() {
		if(Common.userLocal.getSex() == 1){
			tvSex.setText("男");
		}else if(Common.userLocal.getSex() == 0){
			tvSex.setText("女");
		}else {
			tvSex.setText("未填写");
		}
		tvUserName.setText(Common.userLocal.getUsername());
		tvAge.setText(Common.userLocal.getAge());
		tvSign.setText(Common.userLocal.getSign());
		super.onResume();
		MobclickAgent.onResume(this);
		MobclickAgent.onPageStart(TAG);
	}
}
