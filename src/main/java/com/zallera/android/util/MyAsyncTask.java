/*
 * AsyncTask typed to take String parameters and yield an HttpResponseCache; its background step
 * returns null.
 */
package com.zallera.android.util;

import android.net.http.HttpResponseCache;
import android.os.AsyncTask;

public class MyAsyncTask extends AsyncTask<String, Void, HttpResponseCache>{

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected HttpResponseCache doInBackground(String... params) {
		
		return null;
	}

}
