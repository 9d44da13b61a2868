package com.drasavik.freeVideoHD;

/**
 * Lost when the process ends; only the browser's last URL is persisted, through DataMgr.
 */
public  class Constant {

	// last search query, kept in memory only
	protected static String lastSearchQuery="";
}
