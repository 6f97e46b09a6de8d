// Stand-in for the Baidu map SDK's PoiDetailResult (com.baidu.mapapi.search.poi): one POI's
// details. The stand-in's search never produces one.
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.SearchResult;

public class PoiDetailResult extends SearchResult {

    public String getName() {
        return null;
    }

    public String getAddress() {
        return null;
    }
}
