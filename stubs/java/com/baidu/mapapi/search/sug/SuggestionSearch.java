/* Stand-in for the Baidu place-suggestion SDK (not served): only the members the app calls. */
package com.baidu.mapapi.search.sug;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

/** Answers on the main thread with the places of a small list whose name holds the keyword, in the city that the given city or address starts with. */
public class SuggestionSearch {
    /** name, city, latitude, longitude */
    private static final String[][] PLACES = {
            {"天安门", "北京", "39.9087", "116.3975"},
            {"天安门广场", "北京", "39.9055", "116.3976"},
            {"故宫博物院", "北京", "39.9163", "116.3972"},
            {"天坛公园", "北京", "39.8822", "116.4066"},
            {"颐和园", "北京", "39.9999", "116.2755"},
            {"北京大学", "北京", "39.9869", "116.3059"},
            {"清华大学", "北京", "40.0000", "116.3265"},
            {"王府井大街", "北京", "39.9149", "116.4108"},
            {"三里屯", "北京", "39.9365", "116.4551"},
            {"北京西站", "北京", "39.8949", "116.3220"},
            {"北京南站", "北京", "39.8652", "116.3786"},
            {"外滩", "上海", "31.2397", "121.4905"},
            {"上海南站", "上海", "31.1546", "121.4298"},
    };

    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnGetSuggestionResultListener listener;

    public static SuggestionSearch newInstance() {
        return new SuggestionSearch();
    }

    public void setOnGetSuggestionResultListener(OnGetSuggestionResultListener listener) {
        this.listener = listener;
    }

    public void destroy() {
        listener = null;
    }

    public boolean requestSuggestion(SuggestionSearchOption option) {
        final List<SuggestionResult.SuggestionInfo> found = new ArrayList<>();
        for (String[] place : PLACES) {
            if (place[0].contains(option.keyword) && option.city.startsWith(place[1])) {
                found.add(new SuggestionResult.SuggestionInfo(place[0], place[1],
                        new LatLng(Double.parseDouble(place[2]), Double.parseDouble(place[3]))));
            }
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onGetSuggestionResult(new SuggestionResult(found.isEmpty() ? null : found));
                }
            }
        });
        return true;
    }
}
