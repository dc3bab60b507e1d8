/* Stand-in for the Baidu place-suggestion SDK (not served): only the members the app calls. */
package com.baidu.mapapi.search.sug;

public interface OnGetSuggestionResultListener {
    void onGetSuggestionResult(SuggestionResult result);
}
