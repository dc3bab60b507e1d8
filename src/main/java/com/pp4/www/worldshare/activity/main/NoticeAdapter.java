/*
 * Binds MessageBean items to rows of the notice_item layout, showing the request, time and alert
 * text of one message per row. The list starts empty, so nothing shows until the owner calls
 * setMessages and then a notify method.
 */
package com.pp4.www.worldshare.activity.main;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pp4.www.worldshare.R;
import com.pp4.www.worldshare.bean.MessageBean;

import java.util.ArrayList;
import java.util.List;

public class NoticeAdapter extends RecyclerView.Adapter {
    private static final String TAG = "NoticeAdapter";
    private List<MessageBean> messages=new ArrayList<>();

    /**
     * Stores the given list as it is. It must be non-null because getItemCount calls size on it,
     * and this method does not notify the view.
     */
    public void setMessages(List<MessageBean> messages) {
        this.messages = messages;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        MyViewHoder myViewHoder=new MyViewHoder(LayoutInflater.from(parent.getContext()).inflate(R.layout.notice_item, null));
        return myViewHoder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        MyViewHoder vh=(MyViewHoder)holder;
        // position runs from 0 to size minus 1, as reported by getItemCount.
        MessageBean messageBean=messages.get(position);
        vh.tvLocation.setText(messageBean.getMrequest());
        vh.tvTime.setText(messageBean.getMtime());
        vh.tvMessage.setText(messageBean.getMalert());
    }

    @Override
    public int getItemCount() {
        return messages.size();
    }

    /**
     * Keeps the three text views found once per inflated row, so binding does no further lookups.
     */
    class MyViewHoder extends RecyclerView.ViewHolder{
           public View root;
           public TextView tvMessage;
           public TextView tvTime;
           public TextView tvLocation;
           public MyViewHoder(View root) {
            super(root);
            this.root=root;
            tvMessage=(TextView)root.findViewById(R.id.tv_notice_content);
            tvTime=(TextView)root.findViewById(R.id.tv_notice_time);
            tvLocation=(TextView)root.findViewById(R.id.tv_notice_location);
        }
    }
}
