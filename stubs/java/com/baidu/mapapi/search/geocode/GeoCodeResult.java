// Stand-in for the Baidu map search SDK: a forward geocoding result (never produced here; the app only reverse-geocodes).
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.search.core.SearchResult;

public class GeoCodeResult extends SearchResult {

	public GeoCodeResult() {
		super(ERRORNO.RESULT_NOT_FOUND);
	}
}
