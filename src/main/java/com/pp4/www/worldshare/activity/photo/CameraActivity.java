/*
 * Lets the user attach up to three photos from the camera or the gallery, add a text note, and
 * submit them as an answer to the request whose id arrives in the "requestid" extra. Picked photos
 * go into a rotating three-slot buffer that mirrors the three preview ImageViews, with photoCount
 * pointing at the next slot to fill. Upload runs in two phases: uploadInfoToServer posts the note
 * and location, and on a zero status passes the returned answer id to uploadImgeToServer, which
 * sends each photo as its own Base64 request. uploadCount tracks successful photo responses; once
 * it reaches the photo total, the screen opens the answer detail and finishes.
 */
package com.pp4.www.worldshare.activity.photo;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.format.DateFormat;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.pp4.www.worldshare.R;
import com.pp4.www.worldshare.activity.main.TitleActivity;
import com.pp4.www.worldshare.activity.response.MyResponseDetailActivity;
import com.pp4.www.worldshare.util.Common;
import com.pp4.www.worldshare.util.ImageTools;
import com.pp4.www.worldshare.util.MyDisplayImagesOptions;
import com.pp4.www.worldshare.util.MyJsonObjectRequest;
import com.pp4.www.worldshare.util.MyToast;
import com.umeng.analytics.MobclickAgent;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CameraActivity extends TitleActivity {
	private static final String TAG = "CameraActivity";
	/**
	 * The two request codes tell onActivityResult whether a result came from the camera or from
	 * the gallery picker.
	 */
	private static final int REQUEST_TAKE_PHOTO_AND_SAVE = 1;
	private static final int PHOTO_REQUEST_GALLERY = 2;
	private Button btnUpload;
	private Button btnTakePhoto;
	private TextView tvGallery;
	private EditText etInfo;
	private ImageView ivFirst;
	private ImageView ivSecond;
	private ImageView ivThird;
	/**
	 * ivList and photos are indexed by the same slot, so the file at index i is the one previewed
	 * in the i-th ImageView; photos grows to at most three entries.
	 */
	private List<ImageView> ivList = new ArrayList<ImageView>();
	private List<File> photos = new ArrayList<File>();
	private RequestQueue requestQueue;
	/**
	 * Next slot to fill, cycling 0, 1, 2, 0; a fourth pick overwrites slot 0.
	 */
	private int photoCount = 0;
	/**
	 * Starts at 1 so that, inside a success callback, it equals the number of photos confirmed so
	 * far, including the current one.
	 */
	private int uploadCount = 1;
	/**
	 * Target file of the camera capture and also the last picked file. It is saved in
	 * onSaveInstanceState because the activity may be recreated while the camera app is open, and
	 * onActivityResult needs its name.
	 */
	private File photoFile;
	private LinearLayout llNotice;
	private TextView tvNotice;
	/**
	 * This value is replaced from the intent; onCreate finishes the activity when the extra is
	 * absent.
	 */
	private String requestid="10003";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_camera);
		if (savedInstanceState != null) {
			photoFile = (File) savedInstanceState.getSerializable("photoFile");
		}
		setupViews();
		setTitle("拍照上传");
		showBackwardView(R.id.tv_titleAty_back, true);
		requestQueue = Volley.newRequestQueue(this);
		if(getIntent().getStringExtra("requestid")!=null){
			requestid=getIntent().getStringExtra("requestid");
		}else{
			// Without a request id there is nothing to answer, so the screen closes; the views and
			// the queue have already been set up by this point.
			finish();
		}
	}

	private void setupViews() {
		tvGallery = (TextView) findViewById(R.id.btn_camera_gallery);
		btnTakePhoto = (Button) findViewById(R.id.btn_camera_camera);
		btnUpload = (Button) findViewById(R.id.btn_camera_upload);
		ivFirst = (ImageView) findViewById(R.id.iv_camera_photo_one);
		ivSecond = (ImageView) findViewById(R.id.iv_camera_photo_two);
		ivThird = (ImageView) findViewById(R.id.iv_camera_photo_three);
		etInfo = (EditText) findViewById(R.id.et_camera_info);
		llNotice = (LinearLayout) findViewById(R.id.ll_photo_notice);
		tvNotice = (TextView) findViewById(R.id.tv_photo_notice);
		ivList.add(ivFirst);
		ivList.add(ivSecond);
		ivList.add(ivThird);

		btnUpload.setOnClickListener(this);
		btnTakePhoto.setOnClickListener(this);
		tvGallery.setOnClickListener(this);

		// Devices with no camera get a disabled capture button, but gallery picking still works.
		if (!getPackageManager().hasSystemFeature(
				PackageManager.FEATURE_CAMERA)) {
			btnTakePhoto.setEnabled(false);
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.btn_camera_camera:
			Intent takePictureIntent = new Intent(
					MediaStore.ACTION_IMAGE_CAPTURE);
			// If no app handles the capture intent, the click does nothing and photoFile keeps its
			// previous value.
			if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
				String sdcardPath = Common.sdcardPath;
				// The file name is the current time in the given pattern plus ".jpg", placed in
				// the shared sdcard directory. It is handed to the camera as EXTRA_OUTPUT, so the
				// full-size image is written to that file instead of being returned in the intent.
				String fileName = DateFormat.format("yyyyMMdd_hhmmss",
						Calendar.getInstance(Locale.CHINA)) + ".jpg";
				photoFile = new File(sdcardPath, fileName);
				takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT,
						Uri.fromFile(photoFile));
				startActivityForResult(takePictureIntent,
						REQUEST_TAKE_PHOTO_AND_SAVE);
			}
			break;
		case R.id.btn_camera_gallery:
			Intent intent = new Intent(Intent.ACTION_PICK, null);
			intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
					"image/*");
			startActivityForResult(intent, PHOTO_REQUEST_GALLERY);
			break;
		case R.id.btn_camera_upload:
			// Checks run in order: at least one photo first, then a non-empty note. Only after
			// both pass is the notice panel shown and the upload started.
			if (photos.size() == 0) {
				MyToast.shortShow(this, "请先拍摄照片");
			} else if (etInfo.getText().toString().equals("")) {
				MyToast.shortShow(this, "说点儿什么吧");
			} else {
				llNotice.setVisibility(View.VISIBLE);
				uploadInfoToServer();
			}
			break;
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putSerializable("photoFile", photoFile);
	}

	/*
	 * 1.调用相机拍摄照片存放到指定位置。 2.成功拍摄后获取照片路径，并在页面显示拍摄成功的照片。 3.选择图库照片，支持多拍多选图库照片。
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or failed picks are ignored, leaving the slots and photoCount unchanged.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case REQUEST_TAKE_PHOTO_AND_SAVE: {
				// The camera wrote to photoFile, so the path is rebuilt from the shared directory
				// and that file's name, then wrapped as a file URI for ImageLoader.
				String imagePath = Common.sdcardPath + photoFile.getName();
				String url = ImageDownloader.Scheme.FILE.wrap(imagePath);
				ImageLoader.getInstance().displayImage(url,
						ivList.get(photoCount),
						MyDisplayImagesOptions.getNetWorkImageOptions());
				// The slot is replaced when it already holds a file and appended otherwise. Trace
				// for four captures: slots 0, 1 and 2 are appended as photoCount moves to 1, 2,
				// then 0; the fourth capture sees size 3 > 0 and replaces slot 0.
				if (photos.size() > photoCount) photos.set(photoCount, photoFile); else photos.add(photoFile);
				photoCount++;
				if (photoCount == 3) {
					photoCount = 0;
				}
				break;
			}
			case PHOTO_REQUEST_GALLERY: {
				Uri uri = data.getData();
				String path = uri.getPath();
				// Content URIs are resolved to a filesystem path through ImageTools, while other
				// URIs are used by their own path. Both branches end with a File stored in the
				// current slot.
				if ("content".equals(uri.getScheme())) {
					path = ImageTools.getAbsoluteImagePath(uri, this);
					String url = ImageDownloader.Scheme.FILE.wrap(path);
					ImageLoader.getInstance().displayImage(url,
							ivList.get(photoCount),
							MyDisplayImagesOptions.getNetWorkImageOptions());
					photoFile = new File(path);
				} else {
					String url = ImageDownloader.Scheme.FILE.wrap(path);
					ImageLoader
							.getInstance()
							.displayImage(
									url,
									ivList.get(photoCount),
									MyDisplayImagesOptions
											.getNetWorkImageOptions());
					photoFile = new File(uri.getPath());
				}
				if (photos.size() > photoCount) photos.set(photoCount, photoFile); else photos.add(photoFile);
				photoCount++;
				if (photoCount == 3) {
					photoCount = 0;
				}
				break;
			}
			}
		}
	}

	/*
	 * 1.信息资料提供到服务器。 2.拍摄照片上传到服务器。
	 */
	private void uploadInfoToServer() {
		// This is the first phase. Only a "0" status carries an answerid and triggers the photo
		// uploads; every other status hides the notice and shows a toast.
		MyJsonObjectRequest responseAttend = new MyJsonObjectRequest(
				MyJsonObjectRequest.Method.POST, "http://photoshare.example/index.php/Api/Response/attend",
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject json) {
						try {
							switch (json.getString("status")) {
							case "0":
								uploadImgeToServer(json.getString("answerid"));
								break;
							case "1":
								MyToast.shortShow(CameraActivity.this, "回答人数已达上限");
								llNotice.setVisibility(View.GONE);
								break;
							case "2":
								MyToast.shortShow(CameraActivity.this, "不能重复作答");
								llNotice.setVisibility(View.GONE);
								break;
							case "-1":
								MyToast.shortShow(CameraActivity.this,
										R.string.inner_error);
								llNotice.setVisibility(View.GONE);
								break;
							case "-2":
								MyToast.shortShow(CameraActivity.this,
										R.string.token_fail);
								llNotice.setVisibility(View.GONE);
								break;
							case "-3":
								MyToast.shortShow(CameraActivity.this,
										R.string.invalid_submit);
								llNotice.setVisibility(View.GONE);
								break;
							default:
								MyToast.shortShow(CameraActivity.this,
										R.string.unkonw_error);
								llNotice.setVisibility(View.GONE);
								break;
							}
						} catch (JSONException e) {
							e.printStackTrace();
							llNotice.setVisibility(View.GONE);
							MyToast.shortShow(CameraActivity.this,
									R.string.json_error);
						} catch (FileNotFoundException e) {
							llNotice.setVisibility(View.GONE);
							e.printStackTrace();
						} catch (IOException e) {
							llNotice.setVisibility(View.GONE);
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError volleyError) {
						llNotice.setVisibility(View.GONE);
						MyToast.shortShow(CameraActivity.this,
								R.string.error_network);
					}
				});
		// Credentials, coordinates and the user's id come from Common; requestid ties the answer
		// to the request being viewed.
		Map<String, String> map = new HashMap<String, String>();
		map.put("userid", Common.userid);
		map.put("token", Common.token);
		map.put("requestid", requestid);
		map.put("about", etInfo.getText().toString());
		map.put("jing", Common.ujing);
		map.put("wei", Common.uwei);
		responseAttend.setParams(map);
		requestQueue.add(responseAttend);
	}

	/*
	 * 将照片转码后上传到服务器。
	 */
	private void uploadImgeToServer(String answerid) throws IOException {
		// Every photo is queued at once, so the requests run concurrently and their responses may
		// arrive in any order; all of them share the same answerid.
		for (File file : photos) {
			// An inSampleSize of 4 keeps one pixel in four along each side, so a 4000x3000 photo
			// decodes to 1000x750, one sixteenth of the pixels.
			Bitmap bitmap = BitmapFactory.decodeFile(file.getPath(),
					getBitmapOption(4));
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos); // 压缩位图
			String picBase64 = Base64.encodeToString(baos.toByteArray(),
					Base64.DEFAULT);
			// The Base64 body is prefixed as a data URI so the server receives the image type
			// along with it.
			picBase64 = "data:image/jpg;base64," + picBase64;
			MyJsonObjectRequest reponseSavePhoto = new MyJsonObjectRequest(
					MyJsonObjectRequest.Method.POST,
					"http://photoshare.example/index.php/Api/Response/savephoto",
					new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject jsonObject) {
							try {
								switch (jsonObject.getString("status")) {
								case "0":
									tvNotice.setText("成功上传" + uploadCount + "张照片");
									// The count is compared before the increment. With three
									// photos, the third success shows a count of 3, matches
									// photos.size(), and opens MyResponseDetailActivity with the
									// request id before finishing this screen.
									if (uploadCount == photos.size()) {
										Intent intent = new Intent(
												CameraActivity.this,
												MyResponseDetailActivity.class);
										intent.putExtra("rid", requestid);
										startActivity(intent);
										finish();
									}
									uploadCount++;
									break;
								// Any non-zero status hides the notice but leaves uploadCount
								// unchanged, so the finishing branch is not reached for that
								// photo.
								case "-1":
									MyToast.shortShow(CameraActivity.this,
											R.string.inner_error);
									llNotice.setVisibility(View.GONE);
									break;
								case "-2":
									MyToast.shortShow(CameraActivity.this,
											R.string.token_fail);
									llNotice.setVisibility(View.GONE);
									break;
								case "-3":
									MyToast.shortShow(CameraActivity.this,
											R.string.invalid_submit);
									llNotice.setVisibility(View.GONE);
									break;
								default:
									MyToast.shortShow(CameraActivity.this,
											R.string.unkonw_error);
									llNotice.setVisibility(View.GONE);
									break;
								}
							} catch (JSONException e) {
								e.printStackTrace();
								llNotice.setVisibility(View.GONE);
								MyToast.shortShow(CameraActivity.this,
										R.string.json_error);
							}

						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError volleyError) {
							llNotice.setVisibility(View.GONE);
							MyToast.shortShow(CameraActivity.this,
									R.string.error_network);
							Log.e(TAG, volleyError.toString());
						}
					});
			Map<String, String> map = new HashMap<String, String>();
			map.put("userid", Common.userid);
			map.put("token", Common.token);
			map.put("answerid", answerid);
			map.put("pic", picBase64);
			reponseSavePhoto.setParams(map);
			requestQueue.add(reponseSavePhoto);
		}
	}

	/*
	 * 按inSampleSize缩小读入的位图，减少内存占用。
	 */
	private BitmapFactory.Options getBitmapOption(int inSampleSize) {
		// Asks for a garbage collection before each large decode; inPurgeable lets the system
		// reclaim the decoded pixel memory when it needs to.
		System.gc();
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inPurgeable = true;
		options.inSampleSize = inSampleSize;
		return options;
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
