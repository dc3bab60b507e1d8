/*
 * Shows a payment QR image with an account line beneath it and offers two shortcuts. Tapping the
 * account text copies the account to the clipboard. Long-pressing the image opens a custom yes/no
 * dialog that saves the bundled QR bitmap to storage through FileUtils. Analytics page tracking is
 * opened in onResume and closed in onPause under the TAG name.
 */
package com.pp4.www.worldshare.activity.pay;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pp4.www.worldshare.R;
import com.pp4.www.worldshare.activity.main.TitleActivity;
import com.pp4.www.worldshare.util.Common;
import com.pp4.www.worldshare.util.FileUtils;
import com.pp4.www.worldshare.util.MyToast;
import com.umeng.analytics.MobclickAgent;

public class TwoDimensionActivity extends TitleActivity implements
		View.OnLongClickListener, View.OnClickListener {
	/**
	 * Serves as the page name for both the analytics start and end calls, so the two calls report
	 * the same page.
	 */
	private static final String TAG="TwoDimensionActivity";
	private ImageView ivQuickPay;
	private TextView tvPayAccount;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_two_dimension);
		setupViews();
	}

	private void setupViews() {
		showBackwardView(R.id.tv_titleAty_back, true);
		ivQuickPay = (ImageView) findViewById(R.id.iv_dimension_quick_pay);
		tvPayAccount=(TextView) findViewById(R.id.iv_pay_accouunt);
		// Only the account text gets this activity as its click listener, which is why onClick
		// copies without checking the view id.
		tvPayAccount.setOnClickListener(this);
		ivQuickPay.setOnLongClickListener(this);
	}

	@Override
	public boolean onLongClick(View v) {
		showSaveDialog();
		// Returning true consumes the long press, so the gesture ends here and is not also handled
		// as a normal click.
		return true;
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		MobclickAgent.onPageEnd(TAG);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
		// The label prefix is removed after trimming, so only the bare account goes to the
		// clipboard; text without that prefix is copied unchanged.
		cmb.setText(tvPayAccount.getText().toString().trim()
				.replace("支付宝账号：", ""));
		MyToast.shortShow(TwoDimensionActivity.this, "已复制到剪切板");
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		MobclickAgent.onPageStart(TAG);
	}
	private void showSaveDialog() {
		final AlertDialog dlg = new AlertDialog.Builder(
				TwoDimensionActivity.this).create();
		// The dialog is shown first because AlertDialog builds its own content during show;
		// replacing the window content afterwards keeps the custom layout from being overwritten.
		dlg.show();
		Window window = dlg.getWindow();
		window.setContentView(R.layout.alertdialog);
		LinearLayout ll = (LinearLayout) window.findViewById(R.id.ll_title);
		ll.setVisibility(View.VISIBLE);
		TextView tv_title = (TextView) window.findViewById(R.id.tv_title);
		tv_title.setText("保存图片到手机？");

		TextView tv_yes = (TextView) window.findViewById(R.id.tv_content1);
		tv_yes.setText("是");
		tv_yes.setOnClickListener(new View.OnClickListener() {

			@SuppressLint("SdCardPath")
			public void onClick(View v) {
				// Decodes the packaged image resource rather than reading from the ImageView, so
				// the saved file is the bundled QR bitmap.
				Bitmap bitmap = BitmapFactory.decodeResource(
						getApplicationContext().getResources(),
						R.mipmap.quick_pay);
				FileUtils.saveBitmap(bitmap, "quickPay");
				MyToast.shortShow(TwoDimensionActivity.this, "成功保存到"
						+ Common.sdcardPath);
				dlg.cancel();
			}
		});
		TextView tv_no = (TextView) window.findViewById(R.id.tv_content2);
		tv_no.setText("否");
		tv_no.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				dlg.cancel();
			}
		});
	}
}
