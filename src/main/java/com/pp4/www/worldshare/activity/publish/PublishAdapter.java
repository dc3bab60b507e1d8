/*
 * Feeds the user's published requests to a RecyclerView, with unfinished ones grouped before
 * finished ones and a header above each group. setMyRequestBeanList sorts the incoming list and
 * counts its unfinished entries into unFinish, and onBindViewHolder uses that count to place the
 * two headers. Callers must call notifyDataSetChanged afterwards. Each row's root layout carries
 * its bean as a tag, and taps are forwarded with that bean to the listener set through
 * setRecyclerViewItemClickListener.
 */
package com.pp4.www.worldshare.activity.publish;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pp4.www.worldshare.R;
import com.pp4.www.worldshare.bean.MyRequestBean;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PublishAdapter extends RecyclerView.Adapter implements View.OnClickListener {
    private static final String TAG = "PublishAdapter";
    private List<MyRequestBean> myRequestBeanList = new ArrayList<>();
    /**
     * Number of entries whose risend is "0"; it also serves as the position of the first finished
     * entry.
     */
    private int unFinish = 0;
    /**
     * While this is null, row taps are ignored.
     */
    private SearchAdpter.OnRecyclerViewItemClickListener recyclerViewItemClickListener = null;

    public SearchAdpter.OnRecyclerViewItemClickListener getRecyclerViewItemClickListener() {
        return recyclerViewItemClickListener;
    }

    public void setRecyclerViewItemClickListener(SearchAdpter.OnRecyclerViewItemClickListener recyclerViewItemClickListener) {
        this.recyclerViewItemClickListener = recyclerViewItemClickListener;
    }

    public List<MyRequestBean> getMyRequestBeanList() {
        return myRequestBeanList;
    }

    /**
     * The caller's list is sorted in place and kept by reference, not copied, so later changes to
     * it show through here.
     */
    public void setMyRequestBeanList(List<MyRequestBean> myRequestBeanList) {
        unFinish = 0;
        // 将未完成的任务排在前面，已完成的任务排在后面
        Collections.sort(myRequestBeanList);
        for (int i=0;i<myRequestBeanList.size();i++){
            // Counting runs after the sort, and the header layout relies on the sort having put
            // every risend "0" entry first.
            if (myRequestBeanList.get(i).getRisend().equals("0")){
                unFinish++;
            }
        }
        this.myRequestBeanList = myRequestBeanList;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        MyViewHoder myViewHoder = new MyViewHoder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.listitem_mypublish, null));
        // The adapter itself handles each row's clicks and reads the bean from the tag set during
        // binding.
        myViewHoder.linearLayout.setOnClickListener(this);
        return myViewHoder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        MyViewHoder vh = (MyViewHoder) holder;
        MyRequestBean myRequestBean = myRequestBeanList.get(position);
        // For example, with 5 entries of which 2 are unfinished, the unfinished header appears at
        // position 0 and the finished header at position 2.
        if (position == 0 && unFinish!=0){
            vh.tvHead2.setVisibility(View.VISIBLE);
        }else {
            vh.tvHead2.setVisibility(View.GONE);
        }
        // If no entry is unfinished, the finished header lands on position 0; if all are
        // unfinished, unFinish equals the size and the header never appears.
        if (position == unFinish){
            vh.tvHead1.setVisibility(View.VISIBLE);
        }else {
            vh.tvHead1.setVisibility(View.GONE);
        }
        vh.tvLocation.setText(myRequestBean.getRlocation());
        vh.tvContent.setText(myRequestBean.getRinfo());
        vh.tvDate.setText(myRequestBean.getRposttime());
        vh.tvResponse.setText(myRequestBean.getRrecvnums()+"人回应");
        // The tag is refreshed on every bind, so a recycled row always reports the bean it
        // currently shows.
        vh.linearLayout.setTag(myRequestBean);
    }

    @Override
    public int getItemCount() {
        return myRequestBeanList.size();
    }

    @Override
    public void onClick(View v) {
        if (recyclerViewItemClickListener!=null){
            // The tag passed on is the MyRequestBean set in onBindViewHolder.
            recyclerViewItemClickListener.onItemClick(v,v.getTag());
        }
    }

    class MyViewHoder extends RecyclerView.ViewHolder {
        public View root;
        public TextView tvLocation;
        public TextView tvDate;
        public TextView tvContent;
        public TextView tvResponse;
        public LinearLayout linearLayout;
        public TextView tvHead1;
        public TextView tvHead2;

        public MyViewHoder(View root) {
            super(root);
            this.root = root;
            tvHead1 = (TextView) root.findViewById(R.id.tv_adapter_publish_head1);
            tvHead2 = (TextView) root.findViewById(R.id.tv_adapter_publish_head2);
            tvLocation = (TextView) root.findViewById(R.id.tv_adapter_pulish_location);
            tvDate = (TextView) root.findViewById(R.id.tv_adapter_publish_time);
            tvContent = (TextView) root.findViewById(R.id.tv_adapter_publish_content);
            tvResponse = (TextView) root.findViewById(R.id.tv_item_publish_response);
            linearLayout = (LinearLayout) root.findViewById(R.id.ll_adapter_root);
        }
    }
}
