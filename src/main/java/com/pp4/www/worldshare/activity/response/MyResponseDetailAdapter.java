/*
 * Binds the answers to one request into RecyclerView rows, one row per answer. Row 0 also carries
 * the request itself: requester avatar, name, bonus, time, content and location. Both setAnslist
 * and setMyRequestBean must be called before rows are bound, because every row reads the request
 * to build its bonus-share text. Avatars and answer thumbnails send clicks through onClick to the
 * listener along with the view's tag, so the activity can tell them apart by id. Images load
 * asynchronously through Universal Image Loader.
 */
package com.pp4.www.worldshare.activity.response;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.pp4.www.worldshare.R;
import com.pp4.www.worldshare.activity.publish.SearchAdpter;
import com.pp4.www.worldshare.bean.AnswerListBean;
import com.pp4.www.worldshare.bean.MyRequestBean;
import com.pp4.www.worldshare.bean.PictureBean;
import com.pp4.www.worldshare.util.MyDisplayImagesOptions;

import java.util.ArrayList;
import java.util.List;

public class MyResponseDetailAdapter   extends RecyclerView.Adapter implements View.OnClickListener{

    private static final String TAG = "MyResponseDetailAdapter";
    private RequestQueue requestQueue;
    /**
     * Drives the row count: one row per answer.
     */
    private List<AnswerListBean> anslist =new ArrayList<>();
    /**
     * Read by every bind, not just row 0, for the share text, so it must be set before rows are
     * bound.
     */
    private MyRequestBean myRequestBean;
    private Context context;
    private SearchAdpter.OnRecyclerViewItemClickListener onRecyclerViewItemClickListener;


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

    public void setAnslist(List<AnswerListBean> anslist) {
        this.anslist = anslist;
    }

    public void setMyRequestBean(MyRequestBean myRequestBean) {
        this.myRequestBean = myRequestBean;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Each clickable view gets the adapter as its listener once, when the holder is created;
        // binding only changes the tags.
        DetailViewHoler dvh = new DetailViewHoler(LayoutInflater.from(parent.getContext()).inflate(R.layout.listitem_my_response,null));
        //设置响应
        dvh.ivFirst.setOnClickListener(this);
        dvh.ivSecond.setOnClickListener(this);
        dvh.ivthird.setOnClickListener(this);
        dvh.ivOther.setOnClickListener(this);
        dvh.ivRequest.setOnClickListener(this);
        if(requestQueue ==null) requestQueue =Volley.newRequestQueue(parent.getContext());
        return dvh;

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        DetailViewHoler dvh = (DetailViewHoler)holder;
        /*请求部分 顶部部分  只在第一行显示*/
        dvh.linearLayout.setVisibility(View.GONE);
        if(position ==0){
            dvh.linearLayout.setVisibility(View.VISIBLE);
            //请求者头像
            ImageLoader.getInstance().displayImage("http://img.app.example/Public/face/"+myRequestBean.getUface(),dvh.ivRequest, MyDisplayImagesOptions.getHeadRoundOptions());
            //金额
            dvh.tvBonus.setText("红包金额 "+myRequestBean.getRbonus()+"元");
            //时间
            dvh.tvDate.setText(myRequestBean.getRposttime());
            //目的
            dvh.tvContent.setText(myRequestBean.getRinfo());
            //地址
            dvh.tvLocation.setText(myRequestBean.getRlocation());
            //用户姓名
            dvh.tvRequesterName.setText(myRequestBean.getUname());
            // Tagged with the uid so a tap can open that user's profile.
            dvh.ivRequest.setTag(myRequestBean.getUid());
        }

        //回答部分
        AnswerListBean answerListBean =anslist.get(position);
        //回答者头像
        ImageLoader.getInstance().displayImage("http://img.app.example/Public/face/"+answerListBean.getUface(),dvh.ivOther, MyDisplayImagesOptions.getHeadRoundOptions());
        //设置tag
        dvh.ivOther.setTag(answerListBean);


        List<PictureBean> pictures =answerListBean.getPictures();
        //设置分享
        if(myRequestBean.getRisend().equals("1")){
            dvh.tvShareBonus.setVisibility(View.VISIBLE);
        }

        // The bonus string is parsed to a float for the split; a non-numeric value throws
        // NumberFormatException.
        float money = Float.valueOf(myRequestBean.getRbonus());
        // The split depends on the answer count and on whether this answer is best. With a bonus
        // of 10: one answer shows 10; two answers show 8.00 for the best and 2.00 for the other;
        // three show 6.00 for the best and 2.00 for each of the others. With four or more answers
        // no case matches and the text is left unchanged.
        switch (anslist.size()){  //一个回答的时候最佳回答者就是该回答者
            case 1:
                dvh.tvShareBonus.setText("分红"+myRequestBean.getRbonus()+"元");
                break;
            case 2:
                if(answerListBean.getAisbest().equals("1")){ //最佳
                    dvh.tvShareBonus.setText("分红"+String.format("%.2f",money*0.8)+"元");
                }
                else{ //普通
                    dvh.tvShareBonus.setText("分红"+String.format("%.2f",money*0.2)+"元");
                }
                break;
            case 3:
                if(answerListBean.getAisbest().equals("1")){ //最佳
                    dvh.tvShareBonus.setText("分红"+String.format("%.2f",money*0.6)+"元");

                }
                else{ //普通
                    dvh.tvShareBonus.setText("分红"+String.format("%.2f",money*0.2)+"元");

                }
                break;
        }




        // Hide all three thumbnails first so a reused row keeps no images from an earlier answer;
        // the loop then shows one per picture.
        dvh.ivFirst.setVisibility(View.GONE);
        dvh.ivSecond.setVisibility(View.GONE);
        dvh.ivthird.setVisibility(View.GONE);
        // Only the first three pictures get a view; any later ones are skipped. Each shown
        // thumbnail is tagged with the whole list, and the activity picks the tapped image by view
        // id.
        for(int i =0;i<pictures.size();i++){
           if(i == 0){
               //显示第一张
               dvh.ivFirst.setVisibility(View.VISIBLE);
               ImageLoader.getInstance().displayImage("http://img.app.example/Public/pics/small/"+pictures.get(i).getPlink(),dvh.ivFirst, MyDisplayImagesOptions.getNetWorkImageOptions());
               dvh.ivFirst.setTag(pictures);
           }else if(1 ==i){
               dvh.ivSecond.setVisibility(View.VISIBLE);
               ImageLoader.getInstance().displayImage("http://img.app.example/Public/pics/small/"+pictures.get(i).getPlink(),dvh.ivSecond, MyDisplayImagesOptions.getNetWorkImageOptions());
               dvh.ivSecond.setTag(pictures);
           }else if(2 ==i){
               dvh.ivthird.setVisibility(View.VISIBLE);
               ImageLoader.getInstance().displayImage("http://img.app.example/Public/pics/small/"+pictures.get(i).getPlink(),dvh.ivthird, MyDisplayImagesOptions.getNetWorkImageOptions());
               dvh.ivthird.setTag(pictures);
            }
        }
        dvh.tvOtherName.setText(answerListBean.getUname());
        dvh.tvTime.setText(answerListBean.getAposttime());
        dvh.tvContent2.setText(answerListBean.getAtitle());

    }

    @Override
    public int getItemCount() {
        // Rows equal answers, so with an empty list neither row 0 nor the request block appears.
        return anslist.size();
    }

    @Override
    public void onClick(View v) {
        // Taps that arrive before a listener is set are ignored.
        if (onRecyclerViewItemClickListener != null) {
            onRecyclerViewItemClickListener.onItemClick(v, v.getTag());
        }
    }



    /**
     * Looks up the row's views once per holder; the first group is the request block, the second
     * is the answer.
     */
    class DetailViewHoler extends RecyclerView.ViewHolder{
        //请求部分
        private View root;
        public LinearLayout linearLayout;
        public TextView tvLocation;
        public TextView tvDate;
        public TextView tvContent;
        public TextView tvBonus;
        public TextView tvShareBonus;
        public ImageView ivRequest;
        public TextView tvRequesterName;
        //回答部分
        public ImageView ivOther;
        public ImageView ivFirst;
        public ImageView ivSecond;
        public ImageView ivthird;
        public TextView tvTime;
        public TextView tvOtherName;
        public TextView tvContent2;
        public DetailViewHoler(View root) {
            super(root);
            this.root = root;
            linearLayout = (LinearLayout)root.findViewById(R.id.ll_my_response_root);
            tvLocation = (TextView)root.findViewById(R.id.tv_my_response_location);
            tvDate = (TextView)root.findViewById(R.id.tv_my_response_date);
            tvContent =(TextView)root.findViewById(R.id.tv_my_response_content);
            tvBonus = (TextView)root.findViewById(R.id.tv_my_response_bonus);
            tvShareBonus = (TextView)root.findViewById(R.id.tv_my_response_share_bonus);
            ivRequest = (ImageView)root.findViewById(R.id.iv_my_response_request_head);
            tvRequesterName = (TextView)root.findViewById(R.id.iv_my_response_request_name);
            ivOther = (ImageView)root.findViewById(R.id.iv_my_response_head);
            ivFirst = (ImageView)root.findViewById(R.id.iv_my_response_one);
            ivSecond = (ImageView)root.findViewById(R.id.iv_my_response_two);
            ivthird = (ImageView)root.findViewById(R.id.iv_my_response_three);
            tvTime = (TextView)root.findViewById(R.id.tv_my_response_time);
            tvOtherName = (TextView)root.findViewById(R.id.tv_my_response_othername);
            tvContent2 =(TextView)root.findViewById(R.id.tv_my_response_content2);

        }
    }
}
