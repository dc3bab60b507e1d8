/*
 * Application subclass that runs once at process start. It initializes the Baidu map SDK, opens
 * the "micropai" preferences, loads saved login state into Common, configures the Universal Image
 * Loader, ensures the storage directory exists and sets Umeng analytics options. The static
 * sharedPreferences field is set here and shared through getEditor and getSharedPreferences with
 * Common's commit methods, so those methods must not run before onCreate. Login state depends only
 * on whether a non-empty "token" is stored.
 */
package com.pp4.www.worldshare.util;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.baidu.mapapi.SDKInitializer;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.cache.disc.DiskCache;
import com.nostra13.universalimageloader.cache.disc.impl.ext.LruDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.UsingFreqLimitedMemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.pp4.www.worldshare.bean.MyAccountBean;
import com.pp4.www.worldshare.bean.UserBean;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.IOException;

/**
 * application（init the baidu map
 * the Universal-Image-Loader
 * Umeng
 * etc.）
 */
public class MicroPai extends Application {

    private static final String TAG = "app";
    /**
     * Null until onCreate assigns it, so both static accessors depend on onCreate having run.
     */
    private static SharedPreferences sharedPreferences;
    /**
     * Each getEditor call overwrites this with a fresh Editor, so it only holds the last one
     * handed out.
     */
    private static SharedPreferences.Editor editor;


    @Override
    public void onCreate() {
        super.onCreate();
        // Runs first, so the map SDK is ready before any activity uses it.
        SDKInitializer.initialize(this);
        // Must come before initSharedPreference, which reads this field.
        sharedPreferences = getSharedPreferences("micropai", Context.MODE_PRIVATE);
        initSharedPreference();
        initImageLoader(getApplicationContext());
        // If the check reports the directory missing it is created; an IOException is only
        // printed, so startup carries on.
        if (!FileUtils.isFileExist("")) {
            try {
                FileUtils.createSDDir("");
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        initUmeng();
    }

    //init the share preference
    //whether the user is logged in or not, these values are always set
    public static void initSharedPreference() {
        Common.userLocal = new UserBean();
        // A missing key yields the "" default, so a fresh install takes the else branch.
        if (!(sharedPreferences.getString("token", "").equals(""))) {
            Gson gson = new Gson();
            Common.userid = sharedPreferences.getString("userid", "");
            Common.token = sharedPreferences.getString("token", "");
            // With no stored "userInfo", the fallback is an empty bean's toString text, which Gson
            // parses into an empty UserBean.
            Common.userLocal = gson.fromJson(sharedPreferences.getString("userInfo", new UserBean().toString()), UserBean.class);
            Common.myAccountBean = gson.fromJson(sharedPreferences.getString("myAccount", new MyAccountBean().toString()), MyAccountBean.class);
        }  else {
            // Empty strings rather than null mean later string comparisons on these fields do not
            // hit null.
            Common.userid = "";
            Common.token = "";
            // myAccountBean is not reset here, so it keeps its earlier value.
            Common.userLocal = new UserBean();
        }
    }

    /**
     *初始化Universal-imageLoader
     * @param context 程序最外部上下文
     */
    private void initImageLoader(Context context) {

        File cacheDir = StorageUtils.getOwnCacheDirectory(context, Common.sdcardPath + "imageloader/Cache");
        DiskCache diskCache = null;//null: the loader's own cache, limited by diskCacheSize
        try {
            // 50 * 1024 * 1024 = 52,428,800 bytes; if the constructor throws, diskCache stays
            // null.
            diskCache = new LruDiskCache(cacheDir, new Md5FileNameGenerator(), 50 * 1024 * 1024);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Memory cache limit 2 * 1024 * 1024 = 2,097,152 bytes; three loader threads at
        // NORM_PRIORITY - 2 = 5 - 2 = 3. LIFO loads the most recently requested images first, and
        // timeouts are in milliseconds (5000 connect, 30000 read).
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                .memoryCacheExtraOptions(480, 800)
                .threadPoolSize(3)
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .denyCacheImageMultipleSizesInMemory()
                .diskCacheFileNameGenerator(new Md5FileNameGenerator())
                .memoryCache(new UsingFreqLimitedMemoryCache(2 * 1024 * 1024))
                .memoryCacheSize(2 * 1024 * 1024)
                .diskCacheSize(50 * 1024 * 1024)
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .diskCache(diskCache)
                .imageDownloader(new BaseImageDownloader(context, 5 * 1000, 30 * 1000)) // connectTimeout (5 s),
                                // readTimeout (30 s)
                .writeDebugLogs()
                .build();
        // Initialize ImageLoader with configuration.
        ImageLoader.getInstance().init(config);
    }
    /**
     * Changes made on the returned editor take effect only after commit or apply is called on it.
     */
    public static SharedPreferences.Editor getEditor() {
        editor = sharedPreferences.edit();
        return editor;
    }

    public static SharedPreferences getSharedPreferences() {
        return sharedPreferences;
    }

    /**
     * Turns off Umeng's automatic per-activity duration tracking, encrypts the logs it sends and
     * turns on its debug logging.
     */
    private void initUmeng() {
        MobclickAgent.openActivityDurationTrack(false);
        MobclickAgent.enableEncrypt(true);
        MobclickAgent.setDebugMode(true);
    }
}
