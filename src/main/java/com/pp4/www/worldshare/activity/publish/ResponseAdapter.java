/*
 * Draws one row per answer for ResponseActivity, and the first row also shows the request's bonus,
 * time, text and location from myRequestBean. The activity must call setAnslist and
 * setMyRequestBean and then notifyDataSetChanged, because binding reads myRequestBean on every
 * row. The adapter is itself the click listener for each row's avatar, three thumbnails and radio
 * button, and it forwards each tap with the view's tag to the listener set by the activity. It
 * also keeps the radio selection per position in states, so at most one row is drawn checked.
 */
package com.pp4.www.worldshare.activity.publish;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.pp4.www.worldshare.R;
import com.pp4.www.worldshare.bean.AnswerListBean;
import com.pp4.www.worldshare.bean.MyRequestBean;
import com.pp4.www.worldshare.bean.PictureBean;
import com.pp4.www.worldshare.util.MyDisplayImagesOptions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

/**
 * Extends the raw RecyclerView.Adapter, so holders are cast to DetailViewHoler in
 * onBindViewHolder.
 */
public class ResponseAdapter extends RecyclerView.Adapter implements View.OnClickListener {
    private Context context;
    /**
     * Starts empty so getItemCount returns 0 before the activity supplies data.
     */
    private List<AnswerListBean> anslist = new ArrayList<>();
    private MyRequestBean myRequestBean;
    private SearchAdpter.OnRecyclerViewItemClickListener onRecyclerViewItemClickListener;
    /**
     * Radio state keyed by the adapter position as a string; a missing or false entry means
     * unchecked.
     */
    private HashMap<String, Boolean> states = new HashMap<>();
    private RequestQueue requestQueue;

    public SearchAdpter.OnRecyclerViewItemClickListener getOnRecyclerViewItemClickListener() {
        return onRecyclerViewItemClickListener;
    }

    public void setOnRecyclerViewItemClickListener(SearchAdpter.OnRecyclerViewItemClickListener onRecyclerViewItemClickListener) {
        this.onRecyclerViewItemClickListener = onRecyclerViewItemClickListener;
    }

    public MyRequestBean getMyRequestBean() {
        return myRequestBean;
    }

    public List<AnswerListBean> getAnslist() {
        return anslist;
    }

    /**
     * Keeps the caller's list reference as is; the caller must call notifyDataSetChanged
     * afterwards.
     */
    public void setAnslist(List<AnswerListBean> anslist) {
        this.anslist = anslist;
    }

    public void setMyRequestBean(MyRequestBean myRequestBean) {
        this.myRequestBean = myRequestBean;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Each holder gets this adapter as its click listener once, here. The tags set in
        // onBindViewHolder tell taps apart by row.
        DetailViewHoler dvh = new DetailViewHoler(LayoutInflater.from(parent.getContext()).inflate(R.layout.listitem_result, null));
        dvh.ivFirst.setOnClickListener(this);
        dvh.ivSecond.setOnClickListener(this);
        dvh.ivthird.setOnClickListener(this);
        dvh.ivOther.setOnClickListener(this);
        dvh.radioButton.setOnClickListener(this);
        if (requestQueue == null) requestQueue = Volley.newRequestQueue(parent.getContext());
        return dvh;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        DetailViewHoler dvh = (DetailViewHoler) holder;
        // Reset first because holders are reused; only row 0 turns the request header back on.
        dvh.linearLayout.setVisibility(View.GONE);
        if (position == 0) {//第一行显示请求信息
            dvh.linearLayout.setVisibility(View.VISIBLE);
            dvh.tvBonus.setText("红包金额 " + myRequestBean.getRbonus() + "元");
            dvh.tvDate.setText(myRequestBean.getRposttime());
            dvh.tvContent.setText(myRequestBean.getRinfo());
            dvh.tvLocation.setText(myRequestBean.getRlocation());
        }
        // Row 0 is both the header and the first answer, so the item count equals the answer
        // count.
        final AnswerListBean answerListBean = anslist.get(position);
        ImageLoader.getInstance().displayImage("http://img.worldshare.example/Public/face/" + answerListBean.getUface(), dvh.ivOther, MyDisplayImagesOptions.getHeadRoundOptions());
        // The avatar's tag is the answer itself, which the activity passes on to
        // OtherInfoActivity.
        dvh.ivOther.setTag(answerListBean);
        final List<PictureBean> pictures = answerListBean.getPictures();
        if (myRequestBean.getRisend().equals("1")) {//请求已经结束，不显示选择框
            dvh.radioButton.setVisibility(View.GONE);
            dvh.tvShareBonus.setVisibility(View.VISIBLE);
        }
        // Float.valueOf throws if rbonus is not a number.
        float money = Float.valueOf(myRequestBean.getRbonus());//红包金额
        // The share per answer depends on how many answers there are. With a bonus of 10, two
        // answers give 8.00 to the best and 2.00 to the other, and three give 6.00 to the best and
        // 2.00 to each other. A single answer shows the whole bonus text, and four or more leave
        // the text unchanged.
        switch (anslist.size()) {//设定分红金额
            case 1:
                dvh.tvShareBonus.setText("分红" + myRequestBean.getRbonus() + "元");
                break;
            case 2:
                if (answerListBean.getAisbest().equals("1")) {
                    dvh.tvShareBonus.setText("分红" + String.format("%.2f", money * 0.8) + "元");
                } else {
                    dvh.tvShareBonus.setText("分红" + String.format("%.2f", money * 0.2) + "元");
                }
                break;
            case 3:
                if (answerListBean.getAisbest().equals("1")) {
                    dvh.tvShareBonus.setText("分红" + String.format("%.2f", money * .6) + "元");
                } else {
                    dvh.tvShareBonus.setText("分红" + String.format("%.2f", money * .2) + "元");
                }
                break;
            default:
                break;
        }
        // All thumbnails are hidden first, then up to the first three pictures are shown; pictures
        // after the third are not drawn.
        dvh.ivFirst.setVisibility(View.GONE);
        dvh.ivSecond.setVisibility(View.GONE);
        dvh.ivthird.setVisibility(View.GONE);
        for (int i = 0; i < pictures.size(); i++) {
            if (i == 0) {
                dvh.ivFirst.setVisibility(View.VISIBLE);
                ImageLoader.getInstance().displayImage("http://img.worldshare.example/Public/pics/small/" + pictures.get(i).getPlink(), dvh.ivFirst, MyDisplayImagesOptions.getNetWorkImageOptions());
                // Each thumbnail carries the whole list; the activity works out the index from
                // which view was tapped.
                dvh.ivFirst.setTag(pictures);
            } else if (1 == i) {
                dvh.ivSecond.setVisibility(View.VISIBLE);
                ImageLoader.getInstance().displayImage("http://img.worldshare.example/Public/pics/small/" + pictures.get(i).getPlink(), dvh.ivSecond, MyDisplayImagesOptions.getNetWorkImageOptions());
                dvh.ivSecond.setTag(pictures);
            } else if (2 == i) {
                dvh.ivthird.setVisibility(View.VISIBLE);
                ImageLoader.getInstance().displayImage("http://img.worldshare.example/Public/pics/small/" + pictures.get(i).getPlink(), dvh.ivthird, MyDisplayImagesOptions.getNetWorkImageOptions());
                dvh.ivthird.setTag(pictures);
            }
        }
        boolean res;
        // An unseen position is recorded as false, so it already has a key when onClick clears all
        // entries.
        if (states.get(String.valueOf(position)) == null || !states.get(String.valueOf(position))) {
            res = false;
            states.put(String.valueOf(position), false);
        } else {
            res = true;
        }
        dvh.radioButton.setChecked(res);
        // The tag is the Integer position; onClick and the activity turn it into a string.
        dvh.radioButton.setTag(position);
        dvh.tvOtherName.setText(answerListBean.getUname());
        dvh.tvTime.setText(answerListBean.getAposttime());
        dvh.tvTitle.setText(answerListBean.getAtitle());
    }

    @Override
    public int getItemCount() {
        return anslist.size();
    }

    @Override
    public void onClick(View v) {
        // The listener sees the tap before states change.
        if (onRecyclerViewItemClickListener != null) {
            onRecyclerViewItemClickListener.onItemClick(v, v.getTag());
        }
        if (v.getId() == R.id.rb_result_best) {
            // Clearing every entry and then setting only the clicked one keeps at most one radio
            // checked after the redraw.
            Set<String> sets = states.keySet();
            for (String s : sets) {
                states.put(s, false);
            }
            states.put(v.getTag().toString(), ((RadioButton) v).isChecked());
            notifyDataSetChanged();
        }
    }

    /**
     * Looks up each row view once from listitem_result; the header fields and the answer fields
     * share one layout.
     */
    class DetailViewHoler extends RecyclerView.ViewHolder {
        private View root;
        public TextView tvLocation, tvDate, tvContent, tvBonus, tvShareBonus;
        public ImageView ivOther, ivFirst, ivSecond, ivthird;
        public TextView tvTime, tvOtherName, tvTitle;
        public RadioButton radioButton;
        public LinearLayout linearLayout;

        public DetailViewHoler(View root) {
            super(root);
            this.root = root;
            linearLayout = (LinearLayout) root.findViewById(R.id.ll_response_root);
            tvLocation = (TextView) root.findViewById(R.id.tv_response_location);
            tvDate = (TextView) root.findViewById(R.id.tv_response_time);
            tvContent = (TextView) root.findViewById(R.id.tv_response_content);
            tvBonus = (TextView) root.findViewById(R.id.tv_response_bonus);
            tvShareBonus = (TextView) root.findViewById(R.id.tv_result_share_bonus);
            ivOther = (ImageView) root.findViewById(R.id.iv_result_head);
            ivFirst = (ImageView) root.findViewById(R.id.iv_result_one);
            ivSecond = (ImageView) root.findViewById(R.id.iv_result_two);
            ivthird = (ImageView) root.findViewById(R.id.iv_result_three);
            tvTime = (TextView) root.findViewById(R.id.tv_result_time);
            tvOtherName = (TextView) root.findViewById(R.id.tv_result_othername);
            tvTitle = (TextView) root.findViewById(R.id.tv_result_title);
            radioButton = (RadioButton) root.findViewById(R.id.rb_result_best);
        }
    }
}
