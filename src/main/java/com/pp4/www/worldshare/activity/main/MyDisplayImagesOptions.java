package com.pp4.www.worldshare.activity.main;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.pp4.www.worldshare.R;

/**
 * 图片加载配置
 */
public class MyDisplayImagesOptions
{
	public static DisplayImageOptions getNetWorkImageOptions(){
		DisplayImageOptions headSquareOptions=new DisplayImageOptions.Builder()
				.showImageOnLoading(R.mipmap.loadingpicture)
				.showImageForEmptyUri(R.mipmap.defaulthead)
				.showImageOnFail(R.mipmap.defaulthead)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();
		return headSquareOptions;
	}
	public static DisplayImageOptions getHeadRoundOptions(){
		DisplayImageOptions headRoundOptions=new DisplayImageOptions.Builder()
				.showImageOnLoading(R.mipmap.loadingpicture)
				.showImageForEmptyUri(R.mipmap.defaulthead)
				.showImageOnFail(R.mipmap.defaulthead)
				.cacheInMemory(false)
				.cacheOnDisk(false)
				.build();
		return headRoundOptions;
	}
	public static DisplayImageOptions getUserFragmentFaceOptions(){
		DisplayImageOptions headRoundOptions=new DisplayImageOptions.Builder()
				.showImageOnLoading(R.mipmap.loadingpicture)
				.showImageForEmptyUri(R.mipmap.defaulthead)
				.showImageOnFail(R.mipmap.defaulthead)
				.cacheInMemory(false)
				.cacheOnDisk(false)
				.displayer(new RoundedBitmapDisplayer(1000))
				.build();
		return headRoundOptions;
	}
}
