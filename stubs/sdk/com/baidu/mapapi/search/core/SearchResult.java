// Stand-in for the Baidu map SDK's SearchResult (com.baidu.mapapi.search.core): the base of the
// search results, with their error code.
package com.baidu.mapapi.search.core;

public class SearchResult {

    public enum ERRORNO {
        NO_ERROR,
        /** The search found nothing (the stand-in's POI search always answers this). */
        RESULT_NOT_FOUND
    }

    public ERRORNO error;

    public SearchResult() {
    }

    public SearchResult(ERRORNO error) {
        this.error = error;
    }
}
