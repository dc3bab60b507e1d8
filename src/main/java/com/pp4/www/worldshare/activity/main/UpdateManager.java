/*
 * Downloads a new APK on a background thread while a horizontal progress bar in a dialog shows how
 * far it has got, then hands the saved file to the system installer. showDownloadDialog must run
 * on the main thread because it builds and shows the dialog before starting a thread that runs
 * downloadApk. That thread writes the response into Common.sdcardPath and sends every UI change
 * back to the main looper through handler. The cancel button and the download thread share the
 * volatile cancelled flag, which the read loop checks before each read.
 */
package com.pp4.www.worldshare.activity.main;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.widget.ProgressBar;

import com.pp4.www.worldshare.util.Common;
import com.pp4.www.worldshare.util.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载新版本的安装包并交给系统安装程序
 */
public class UpdateManager {
    private static final String APK_URL = "http://www.photoshare.example/micropai.apk";
    private static final String APK_NAME = "micropai.apk";

    private Context context;
    private ProgressBar progressBar;
    private AlertDialog downloadDialog;
    /**
     * Written by the dialog's cancel button on the main thread and read by the download thread, so
     * it is volatile to let the loop see the change.
     */
    private volatile boolean cancelled = false;
    private Handler handler = new Handler(Looper.getMainLooper());

    public UpdateManager(Context context) {
        this.context = context;
    }

    /**
     * 显示下载进度对话框并开始下载
     */
    public void showDownloadDialog() {
        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        progressBar.setMax(100);
        downloadDialog = new AlertDialog.Builder(context)
                .setTitle("正在下载更新")
                .setView(progressBar)
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        cancelled = true;
                        dialog.dismiss();
                    }
                })
                .create();
        downloadDialog.show();
        new Thread(new Runnable() {
            @Override
            public void run() {
                downloadApk();
            }
        }).start();
    }

    private void downloadApk() {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(APK_URL).openConnection();
            // This is -1 when the server sends no Content-Length, and the progress computation
            // below then keeps the bar at 0.
            int length = conn.getContentLength();
            // Makes sure the app folder exists before the output file is opened inside it.
            FileUtils.createSDDir("");
            final File apkFile = new File(Common.sdcardPath, APK_NAME);
            InputStream in = conn.getInputStream();
            FileOutputStream out = new FileOutputStream(apkFile);
            byte[] buf = new byte[4096];
            int count = 0;
            int n;
            while (!cancelled && (n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
                count += n;
                // Percent of bytes read, for example 50000 of 200000 gives 25. It is final because
                // the posted Runnable captures it.
                final int progress = length > 0 ? count * 100 / length : 0;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        progressBar.setProgress(progress);
                    }
                });
            }
            out.close();
            in.close();
            // The cancel button has already dismissed the dialog, so nothing more is posted and
            // the partly written file is not installed.
            if (cancelled) {
                return;
            }
            handler.post(new Runnable() {
                @Override
                public void run() {
                    downloadDialog.dismiss();
                    installApk(apkFile);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            // On any failure the dialog is only closed, and the error is only printed.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    downloadDialog.dismiss();
                }
            });
        }
    }

    private void installApk(File apkFile) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
        // Needed because the context may not be an Activity, and starting an activity from a
        // non-Activity context requires a new task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
