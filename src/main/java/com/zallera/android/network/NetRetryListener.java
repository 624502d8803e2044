/*
 * Callbacks NetManager passes to every FmApiRequest it builds.
 */
package com.zallera.android.network;

public interface NetRetryListener {
	
	public void retrySucces();
	public void retryFail();
}
