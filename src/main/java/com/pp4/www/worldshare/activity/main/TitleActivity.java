/*
 * Provides a base activity that wraps each subclass screen in a shared title bar. onCreate
 * inflates activity_title through the superclass setContentView and caches the title frame, the
 * content frame and three title text views. The overridden setContentView variants then put the
 * subclass layout inside the content frame instead of replacing the whole window. Clicks on the
 * back and save views go through onClick to onBackward and onSavePress, which subclasses override.
 * Subclasses must call super.onCreate before setContentView or setTitle, because the cached views
 * are null until setupViews runs.
 */
package com.pp4.www.worldshare.activity.main;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.pp4.www.worldshare.R;

public class TitleActivity extends Activity implements View.OnClickListener
{
    private FrameLayout titleFrame;
    /**
     * 裝載內容的FrameLayout
     */
    private FrameLayout contentFrame;
    private TextView tvBack;
    private TextView tvSave;
    private TextView tvTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setupViews();
    }

    private void setupViews()
    {
        // Calls the superclass version directly because this class's own setContentView override
        // would fill contentFrame, which is still null at this point.
        super.setContentView(R.layout.activity_title);
        titleFrame = (FrameLayout) findViewById(R.id.micropai_title);
        contentFrame = (FrameLayout) findViewById(R.id.framelayout_titleAty);
        tvBack = (TextView) findViewById(R.id.tv_titleAty_back);
        tvSave = (TextView) findViewById(R.id.tv_titleAty_save);
        tvTitle = (TextView) findViewById(R.id.tv_title_logo);

        tvBack.setOnClickListener(this);
        tvSave.setOnClickListener(this);
    }

    /**
     * 更改Title的背景颜色
     * 
     * @param resid
     * 設定Title背景資源
     */
    protected void changeTitleBackground(int resid, boolean visible)
    {
        // The background changes only when visible is true; passing false leaves the current
        // background as it is.
        if (titleFrame != null)
        {
            if (visible)
            {
                titleFrame.setBackgroundResource(resid);
            }
        }
    }

    /**
     * set default back view of titlebar visible if true, invisible otherwise
     * 
     * @param resid
     * @param visible
     */
    protected void showBackwardView(int resid, boolean visible)
    {
        if (tvBack != null)
        {
            // Hiding uses INVISIBLE rather than GONE, so the view keeps its space in the title bar
            // and the other title views do not shift.
            if (visible)
            {
                tvBack.setText("返回");
                tvBack.setVisibility(View.VISIBLE);
            }
            else
                tvBack.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * 
     * @param resid
     * @param visible 是否顯示該元件
     */
    protected void showSaveView(int resid, boolean visible)
    {
        if (tvSave != null)
        {
            if (visible)
            {
                tvSave.setText("保存");
                tvSave.setVisibility(View.VISIBLE);
            }
            else
                tvSave.setVisibility(View.INVISIBLE);
        }

    }

    @Override
    public void setContentView(int layoutResID)
    {
        // Clearing first makes each call replace the subclass content instead of stacking layouts;
        // onContentChanged then fires the activity's content-changed callback.
        contentFrame.removeAllViews();
        View.inflate(this, layoutResID, contentFrame);
        onContentChanged();
    }

    @Override
    public void setContentView(View view)
    {
        contentFrame.removeAllViews();
        contentFrame.addView(view);
        onContentChanged();
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params)
    {
        contentFrame.removeAllViews();
        contentFrame.addView(view, params);
        onContentChanged();
    }

    @Override
    public void onClick(View v)
    {
        // Dispatches by view id; setupViews registers only the back and save views with this
        // listener.
        switch (v.getId())
        {
            case R.id.tv_titleAty_back:
                onBackward(v);
                break;
            case R.id.tv_titleAty_save:
                onSavePress(v);
                break;

            default:
                break;
        }
    }

    /**
     * 默认的返回键点击后的操作为直接结束该界面，如有不同操作，请子类复写该方法。
     * 
     * @param backwardView
     */
    protected void onBackward(View backwardView)
    {
        finish();
    }

    /**
     * 默认的保存键点击后不做任何操作，如需操作，请子类复写该方法。
     * 
     * @param takePictureView
     */
    protected void onSavePress(View takePictureView)
    {

    }

    @Override
    public void setTitle(int titleId)
    {
        // Writes to the custom title view rather than the window title, so it works only after
        // setupViews has run.
        tvTitle.setText(titleId);
    }

    @Override
    public void setTitle(CharSequence title)
    {
        tvTitle.setText(title);
    }

    @Override
    public void setTitleColor(int textColor)
    {
        tvTitle.setTextColor(textColor);
    }

    public void setTitleBackgroundColor(int color)
    {
        // Takes a color resource id, not a color value, and resolves it through getResources().
        titleFrame.setBackgroundColor(getResources().getColor(color));
    }

}
