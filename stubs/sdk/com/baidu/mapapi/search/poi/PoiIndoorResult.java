// Stand-in for the Baidu map SDK's PoiIndoorResult (com.baidu.mapapi.search.poi): an indoor POI
// search result. The stand-in's search never produces one.
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.SearchResult;

public class PoiIndoorResult extends SearchResult {
}
