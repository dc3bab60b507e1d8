/*
 * Full-screen viewer for one picture chosen from a list passed in by the caller. The intent
 * supplies the list as JSON under "pictureBeans" and the position as a decimal string under
 * "index", and the image is loaded with Universal Image Loader from a fixed base path plus the
 * bean's plink. Clicks handled here close the screen. A long press opens a yes/no dialog whose yes
 * branch downloads the same image again through a Volley queue, saves it with FileUtils under the
 * bean's pid, and shows a toast with the outcome. The queue is created in onCreate and stopped in
 * onDestroy.
 */
package com.pp4.www.worldshare.activity.publish;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.pp4.www.worldshare.R;
import com.pp4.www.worldshare.activity.main.TitleActivity;
import com.pp4.www.worldshare.bean.PictureBean;
import com.pp4.www.worldshare.util.FileUtils;
import com.pp4.www.worldshare.util.MyDisplayImagesOptions;
import com.pp4.www.worldshare.util.MyToast;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class ShowImageActivity extends TitleActivity implements View.OnLongClickListener, View.OnTouchListener{
    private static final String TAG = "ShowImageActivity";
    private ImageView ivImageShow;
    /**
     * Set by loadImage; picIndex selects the entry that is both displayed and saved.
     */
    private List<PictureBean> pictureBeans;
    private int picIndex;
    private RequestQueue requestQueue;

    private GoogleApiClient client;


    /**
     * After the base handler runs, clicks routed here, including taps on the image, close the
     * viewer.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        finish();
    }




    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created before loadImage and setupViews; only the save dialog adds requests to it.
        requestQueue = Volley.newRequestQueue(this);
        setContentView(R.layout.activity_show_image);
        setupViews();
        loadImage();
        client = new GoogleApiClient.Builder(this).addApi(AppIndex.API).build();
    }

    private void setupViews() {
        ivImageShow = (ImageView) findViewById(R.id.iv_show_image);
        ivImageShow.setOnClickListener(this);
        ivImageShow.setOnLongClickListener(this);
        ivImageShow.setOnTouchListener(this);
    }

    private void loadImage() {
        Intent intent = getIntent();
        Gson gson = new Gson();
        // The TypeToken makes Gson build a List<PictureBean> from the JSON array instead of raw
        // maps.
        pictureBeans = gson.fromJson(intent.getStringExtra("pictureBeans"),
                new TypeToken<List<PictureBean>>(){}.getType());
        // Precondition: "index" must be a decimal string within the list's range; for example "2"
        // shows the third picture.
        picIndex = Integer.valueOf(intent.getStringExtra("index"));
        ImageLoader.getInstance().displayImage("http://img.photoshare.example/Public/pics/big/"
                + pictureBeans.get(picIndex).getPlink() ,ivImageShow, MyDisplayImagesOptions.getNetWorkImageOptions());
    }

    @Override
    public boolean onLongClick(View v) {
        showSaveDialog();
        // Returning true consumes the long press, so the view does not also report a click and the
        // viewer stays open.
        return true;
    }

    private void showSaveDialog() {
        AlertDialog dlg = new AlertDialog.Builder(ShowImageActivity.this).create();
        // The custom layout is set on the dialog's window after show(), replacing its default
        // content.
        dlg.show();
        Window window = dlg.getWindow();
        window.setContentView(R.layout.alertdialog);
        LinearLayout llTitle = (LinearLayout) window.findViewById(R.id.ll_title);
        llTitle.setVisibility(View.VISIBLE);
        TextView title = (TextView) window.findViewById(R.id.tv_title);
        title.setText("保存图片到手机？");
        TextView tvYes = (TextView) window.findViewById(R.id.tv_content1);
        tvYes.setText("是");

        tvYes.setOnClickListener(new View.OnClickListener() {
            @Override
            @SuppressLint("SdCardPath")
            public void onClick(View v) {
                // Downloads the full image again rather than reading it from the ImageView; max
                // width and height of 0 mean no scaling, and RGB_565 decodes at 2 bytes per pixel
                // with no alpha.
                ImageRequest imageRequest = new ImageRequest("http://img.photoshare.example/Public/pics/big/"
                        + pictureBeans.get(picIndex).getPlink(),
                        new Response.Listener<Bitmap>() {
                            @Override
                            public void onResponse(Bitmap response) {
                                // Volley delivers this callback on the main thread; the file is
                                // named from the bean's pid and stored under FileUtils.SDPATH,
                                // which the toast shows.
                                FileUtils.saveBitmap(response, pictureBeans.get(picIndex).getPid());
                                MyToast.shortShow(ShowImageActivity.this, "成功保存到" + FileUtils.SDPATH);
                            }
                        }, 0, 0, Bitmap.Config.RGB_565,
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                MyToast.shortShow(ShowImageActivity.this, "保存失败");
                            }
                        });
                requestQueue.add(imageRequest);
                // The dialog closes at once while the download continues, and the result is
                // reported only by the toast.
                dlg.cancel();
            }
        });
        TextView tvNo = (TextView) window.findViewById(R.id.tv_content2);
        tvNo.setText("否");
        tvNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dlg.cancel();
            }
        });
    }

    private float x1 = 0;
    private float x2 = 0;
    private float y1 = 0;
    private float y2 = 0;
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returning false leaves touch events unconsumed, so click and long-click handling still
        // take place.
        return false;
    }




    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the Volley queue's dispatchers when the screen is destroyed.
        requestQueue.stop();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Umeng page tracking; onPageEnd here pairs with onPageStart in onResume under the same
        // TAG.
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
