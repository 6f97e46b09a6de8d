/*
 * Single-method callback that hands a chosen map PoiInfo to its implementer.
 */
package com.lantenix.lexiang.commonlib.listener;

import com.baidu.mapapi.search.core.PoiInfo;

public interface ChangeLocationListener {  
	    
	void refreshActivity(PoiInfo info );  
  
}
