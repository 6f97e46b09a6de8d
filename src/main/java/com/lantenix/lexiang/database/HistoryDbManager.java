/*
 * Getting the writable database creates it if needed; the explicit onCreate repeat then does
 * nothing because of IF NOT EXISTS.
 */
package com.lantenix.lexiang.database;

import android.content.Context;

public class HistoryDbManager {

	private HistoryDbHelper historyHelper;
	private Context context;
	public HistoryDbManager(Context context){
		this.context=context;
		historyHelper=new HistoryDbHelper(context);
		historyHelper.onCreate(historyHelper.getWritableDatabase());
	}
}
