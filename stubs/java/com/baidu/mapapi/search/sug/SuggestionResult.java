/* Stand-in for the Baidu place-suggestion SDK (not served): only the members the app calls. */
package com.baidu.mapapi.search.sug;

import com.baidu.mapapi.model.LatLng;

import java.util.List;

public class SuggestionResult {
    public static class SuggestionInfo {
        public String key;
        public String city;
        public LatLng pt;

        SuggestionInfo(String key, String city, LatLng pt) {
            this.key = key;
            this.city = city;
            this.pt = pt;
        }
    }

    private final List<SuggestionInfo> suggestions;

    SuggestionResult(List<SuggestionInfo> suggestions) {
        this.suggestions = suggestions;
    }

    /** The places found, or null when none matched. */
    public List<SuggestionInfo> getAllSuggestions() {
        return suggestions;
    }
}
