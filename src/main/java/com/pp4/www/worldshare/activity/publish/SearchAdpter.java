/*
 * Adapter that shows suggestion entries as "key city" text rows. Each row's TextView carries its
 * SuggestionInfo as a tag, and the adapter itself is the click handler for every row, forwarding
 * that tag to the registered listener. Callers replace the data with setList and then call
 * notifyDataSetChanged themselves, as SearchActivity does.
 */
package com.pp4.www.worldshare.activity.publish;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.baidu.mapapi.search.sug.SuggestionResult;
import com.pp4.www.worldshare.R;

import java.util.ArrayList;

public class SearchAdpter extends RecyclerView.Adapter implements View.OnClickListener {
    private ArrayList<SuggestionResult.SuggestionInfo> list;

    public OnRecyclerViewItemClickListener getOnItemClickListener() {
        return onItemClickListener;
    }

    public void setOnItemClickListener(OnRecyclerViewItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    private OnRecyclerViewItemClickListener onItemClickListener = null;

    public SearchAdpter() {
        this.list = new ArrayList<>();
    }

    private ArrayList<SuggestionResult.SuggestionInfo> getList() {
        return list;
    }

    public void setList(ArrayList<SuggestionResult.SuggestionInfo> list) {
        // Keeps the caller's list reference, so what is shown follows that list after the next
        // notify.
        this.list = list;
    }

    public static interface OnRecyclerViewItemClickListener {
        void onItemClick(View view, Object data);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.listitem_search, null);
        ListViewHoler holer = new ListViewHoler(view);
        // A single handler serves all rows; the clicked entry is recovered from the view tag in
        // onClick rather than from the adapter position.
        holer.tvPoint.setOnClickListener(this);
        return holer;
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ListViewHoler lvh = ((ListViewHoler) holder);
        lvh.tvPoint.setText(list.get(position).key + " " + list.get(position).city);
        // The tag is rewritten on every bind, so a recycled view reports the entry it now shows.
        lvh.tvPoint.setTag(list.get(position));
    }

    @Override
    public int getItemCount() {
        // Zero until setList is called, because the constructor starts with an empty list.
        return list.size();
    }

    @Override
    public void onClick(View v) {
        if (onItemClickListener != null) {
            // With no listener set, clicks are ignored.
            onItemClickListener.onItemClick(v, v.getTag());
        }
    }

    class ListViewHoler extends RecyclerView.ViewHolder {
        public TextView tvPoint;
        private View root;

        public View getRoot() {
            return root;
        }

        public ListViewHoler(View root) {
            super(root);
            this.root = root;
            tvPoint = (TextView) root.findViewById(R.id.tv_adpater_publish);
        }
    }

}
