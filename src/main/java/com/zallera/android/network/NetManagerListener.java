/*
 * Callbacks handed to each NetManager request and used as its tag, so cancelRequest(listener)
 * cancels those requests.
 */
package com.zallera.android.network;

import com.zallera.android.data.parser.BasicParser;

public interface NetManagerListener {
	
	
    public void onNetworkEvent(String CMD, String strResult, int nNetResult, BasicParser parser, int curCnt, int maxCnt, boolean isLast);
    
	public void onNetworkUploadProgress(BasicParser parser, int nNetResult);
	
	public void onNetworkConnectedFail(boolean bForceQuit, int nNetResult);
	
}
