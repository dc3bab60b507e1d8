/*
 * Lets the user pick a place by typing. Each non-empty edit sends a Baidu suggestion query limited
 * to the shared Common.city, and the results fill a RecyclerView through SearchAdpter. Tapping a
 * row copies its name and city into the search box and remembers that entry as the chosen point.
 * Pressing save returns that point's label and coordinates to the caller as strings inside a
 * "point" bundle; if nothing was picked, the screen closes with no result. setupViews creates the
 * SuggestionSearch through initPOIListener before the text watcher can fire, and onDestroy
 * releases it.
 */
package com.pp4.www.worldshare.activity.publish;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.baidu.mapapi.search.sug.OnGetSuggestionResultListener;
import com.baidu.mapapi.search.sug.SuggestionResult;
import com.baidu.mapapi.search.sug.SuggestionSearch;
import com.baidu.mapapi.search.sug.SuggestionSearchOption;
import com.pp4.www.worldshare.R;
import com.pp4.www.worldshare.activity.main.TitleActivity;
import com.pp4.www.worldshare.util.Common;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class SearchActivity extends TitleActivity implements View.OnClickListener, OnGetSuggestionResultListener {
    private static final String TAG = "SearchActivity";
    /**
     * Filtered suggestions from the latest response; a new list is built for each response and
     * handed to the adapter.
     */
    private ArrayList<SuggestionResult.SuggestionInfo> pointList;
    private SuggestionSearch mSuggestionSearch = null;
    private EditText tvSearch;
    private RecyclerView rvList = null;
    private SearchAdpter searchAdpter;


    /**
     * Suggestion the user last tapped; it stays null until a row is clicked, and onSavePress
     * returns a result only when it is set.
     */
    private SuggestionResult.SuggestionInfo point;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        setupViews();
    }

    private void setupViews() {
        tvSearch = (EditText) findViewById(R.id.sv_search_search);
        rvList = (RecyclerView) findViewById(R.id.recycler_view_search);
        rvList.setLayoutManager(new LinearLayoutManager(this));
        searchAdpter = new SearchAdpter();
        rvList.setAdapter(searchAdpter);
        // Runs before the text watcher is registered, because onTextChanged calls
        // mSuggestionSearch.
        initPOIListener();
        //显示回退按钮
        showBackwardView(R.id.tv_titleAty_back, true);
        //显示保存按钮
        showSaveView(R.id.tv_titleAty_save, true);
        //设置中间文字
        setTitle("指定城市");
    searchAdpter.setOnItemClickListener(new SearchAdpter.OnRecyclerViewItemClickListener() {
            @Override
            public void onItemClick(View view, Object data) {
                SuggestionResult.SuggestionInfo mData = (SuggestionResult.SuggestionInfo) data;
                // A key "X" in city "Y" shows as "X(Y)"; setting the text also fires
                // onTextChanged, which sends a new suggestion request for that label.
                tvSearch.setText(mData.key + "(" + mData.city + ")");
                point = mData;
            }
        });
        tvSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Empty text, for example after clearing the box, sends no request, so the last
                // list stays on screen.
                if (s.length() > 0) {
                    // The fallback is written into the shared Common.city, so later readers of
                    // that field also see it.
                    if(Common.city == null || Common.city.equals("")){
                        Common.city = "北京";
                    }
                    mSuggestionSearch.requestSuggestion(new SuggestionSearchOption().keyword(s.toString()).city(Common.city));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    protected void onSavePress(View saveView) {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        if (point != null) {
            // The label is read from the edit box, not from point, so any typing after the tap is
            // included.
            bundle.putString("location", tvSearch.getText().toString());
            // Coordinates go out as decimal strings, longitude under "rjing" and latitude under
            // "rwei".
            bundle.putString("rjing", point.pt.longitude + "");
            bundle.putString("rwei", point.pt.latitude + "");
            intent.putExtra("point", bundle);
            setResult(RESULT_OK, intent);
        }
        // Without a point, finish runs with no setResult, so the caller receives RESULT_CANCELED.
        finish();
    }

    @Override
    public void onGetSuggestionResult(SuggestionResult res) {
        pointList = new ArrayList<>();
        // A null response or a null suggestion list returns before the adapter is touched, so the
        // rows already shown stay.
        if (res == null || res.getAllSuggestions() == null) {
            return;
        }
        for (SuggestionResult.SuggestionInfo info : res.getAllSuggestions()) {
            // Entries missing a key or coordinates are skipped, since the row text uses key and
            // onSavePress reads point.pt.
            if (info.key != null && info.pt != null)
                pointList.add(info);
            // These run once per suggestion inside the loop on the same list reference; with zero
            // suggestions the adapter is not updated.
            rvList.setVisibility(View.VISIBLE);
            searchAdpter.setList(pointList);
            searchAdpter.notifyDataSetChanged();
        }
    }
    private void initPOIListener() {
        // 初始化建议搜索模块，注册建议搜索事件监听
        mSuggestionSearch = SuggestionSearch.newInstance();
        // Results arrive in onGetSuggestionResult on this activity.
        mSuggestionSearch.setOnGetSuggestionResultListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Frees the search instance created in initPOIListener.
        mSuggestionSearch.destroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Umeng page tracking; onPageEnd here pairs with onPageStart in onResume under the same
        // TAG.
        MobclickAgent.onPause(this);
        MobclickAgent.onPageEnd(TAG);
    }
    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        MobclickAgent.onPageStart(TAG);
    }
}
