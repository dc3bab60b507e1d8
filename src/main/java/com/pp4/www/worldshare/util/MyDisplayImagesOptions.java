/*
 * Builds display options for the image loader set up in MicroPai. Network images are cached in
 * memory and on disk and decoded as RGB_565. The two avatar options skip both caches, and the
 * second one also rounds the image. All three show the same loading placeholder, and the same
 * default-head image for an empty URI or a failure. Each call builds a new options object.
 */
package com.pp4.www.worldshare.util;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.pp4.www.worldshare.R;

/**
 * 图片加载配置
 */
public class MyDisplayImagesOptions {
    /**
     * 获取普通网络图片的imageLoader Option
     */
    public static DisplayImageOptions getNetWorkImageOptions() {
        DisplayImageOptions headSquareOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.mipmap.loadingpicture)// 设置图片下载期间显示的图片
                .showImageForEmptyUri(R.mipmap.defaulthead)// 设置图片Uri为空或是错误的时候显示的图片
                .showImageOnFail(R.mipmap.defaulthead)// 设置图片加载或解码过程中发生错误显示的图片
                .cacheInMemory(true)// 设置下载的图片是否缓存在内存中
                .cacheOnDisk(true)// 设置下载的图片是否缓存在SD卡中
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();

        return headSquareOptions;
    }

    /**
     * 获取头像 ImageLoader Option
     */
    public static DisplayImageOptions getHeadRoundOptions() {
        DisplayImageOptions headRoundOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.mipmap.loadingpicture)
                .showImageForEmptyUri(R.mipmap.defaulthead)
                .showImageOnFail(R.mipmap.defaulthead).cacheInMemory(false)
                .cacheOnDisk(false).build();
        return headRoundOptions;
    }

    /**
     * 获取头像 ImageLoader Option
     */
    public static DisplayImageOptions getUserFragmentFaceOptions() {
        DisplayImageOptions headRoundOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.mipmap.loadingpicture)
                .showImageForEmptyUri(R.mipmap.defaulthead)
                .showImageOnFail(R.mipmap.defaulthead).cacheInMemory(false)
                .cacheOnDisk(false).displayer(new RoundedBitmapDisplayer(1000))
                .build();
        return headRoundOptions;
    }
}
