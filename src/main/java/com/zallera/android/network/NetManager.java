/*
 * Builds the app's POST calls to its API server and queues them on one Volley request queue.
 * Callers get the shared instance from getInstance, call init once with a Context to create the
 * queue, may set a retry listener, and then call one of the req methods. Each req method joins
 * path segments into a URL and collects name/value pairs in an EncodingParam, which turns them
 * into the params map. It then builds an FmApiRequest that carries the caller's listener, the
 * retry listener, a success/fail result-string pair from NetworkResultState and the parser. The
 * listener is also the request's tag, which is how cancelRequest finds that caller's requests.
 */
package com.zallera.android.network;

import android.content.Context;

import com.zallera.android.data.parser.BasicParser;
import com.zallera.android.global.Singleton;
import com.zallera.android.logic.VKApplication;
import com.zallera.android.util.StringUtil;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.zallera.android.volley.custom.FmApiRequest;

import java.util.ArrayList;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

public class NetManager {
	private static final String TAG = "NetManager";

	
	/**
	 * Created on the first getInstance call; every later call returns this same object.
	 */
	private static NetManager		sInstance = null;

	/**
	 * Static, so once init has stored a Context, every later init call returns early whatever
	 * instance it is made on.
	 */
	private static Context 			mApplicationContext = null;
	/**
	 * Null until init runs; every req method adds to it, so the queue must exist before any
	 * request is built.
	 */
	private RequestQueue 			mRequestQueue = null;
	
	private FmApiRequest 			mLastApiRequest = null;
	
	/**
	 * Passed into each FmApiRequest when it is built, so changing it affects only requests built
	 * after the change.
	 */
	private NetRetryListener 		mRetryListener = null;
	
	public void setRetryListener (NetRetryListener retryListener) { mRetryListener = retryListener; }
	
	public static NetManager getInstance() {
	    if(sInstance == null)
	    {
		sInstance = new NetManager();
	    }
	    return sInstance;
	}
	
	public void init(Context context) { 
		// Only the first Context is kept: if one is already stored, the queue is not rebuilt and
		// requests already queued stay where they are.
		if( mApplicationContext != null )
			return;
		
		mApplicationContext = context; 
		mRequestQueue = FmVolley.newRequestQueue( mApplicationContext );
	}
	
	public boolean isInit()
	{
		// True only after init has both stored a Context and created the queue. Callers can check
		// this before a req method, because without a queue that method fails and returns null.
		if( mApplicationContext != null && mRequestQueue != null )
			return true;
		
		return false;
	}
	
	public void cancelAllRequest()
    {
    	// Before init there is no queue, so this does nothing.
    	if ( mRequestQueue != null ) {
    		// The filter accepts every request, so everything in the queue is cancelled whatever
    		// its tag.
    		mRequestQueue.cancelAll(new RequestQueue.RequestFilter() {
    			
    			@Override
    			public boolean apply(Request<?> request) {
    				return true;
    			}
    		});	
    	}
    	
    }
    
    /**
     * Volley's cancelAll with an object cancels only the requests tagged with it. Every req method
     * tags its request with the listener it was given, so this drops just the calls made with that
     * listener.
     */
    public void cancelRequest(NetManagerListener listener) {
    	if ( mRequestQueue != null )
    		mRequestQueue.cancelAll(listener);
    }
	

    private String addGetMethodParams(String url, Map<String, String> params) {

	StringBuilder sb = new StringBuilder();

	if (url != null && url.length() > 0 && params != null) {
	    
	    sb.append(url);
	    
	    boolean isfirst = true;
	    Set<Entry<String, String>> s = params.entrySet();
	    
	    for (Entry<String, String> entry : s) {
		
		sb.append(isfirst ? "?" : "&");
		isfirst = false;
		
		sb.append(entry.getKey());
		sb.append("=");
		sb.append(entry.getValue());
	    }

	}
	
	return sb.toString();
    }
    
    /**
     * Appends uri to the fixed default base, so "app/android/intro" becomes the base followed by
     * app/android/intro. A null uri gives an empty string, not the bare base.
     */
    public String getApiUrl(String uri) {
	
	StringBuilder sb = new StringBuilder();
	
	if(uri != null)
	{
		sb.append("https://api.vpn-service.example:3000/");
		sb.append(uri);
	}
	
	return sb.toString();
	
    }
    
    /**
     * Joins the segments with "/" after the default base, with no slash after the last one:
     * ["app", "android"] gives the base plus "app/android". An empty list gives just the base, and
     * a null list gives an empty string. The req methods pass one segment that already holds its
     * slashes.
     */
    private String getApiUrl(ArrayList<String> path) {
    
		StringBuilder sb = new StringBuilder();
		
		if(path != null)
		{
			// path = "app/android/install"
			sb.append("https://api.vpn-service.example:3000/");
			int nCnt = path.size();

			for(int i = 0; i < nCnt; i++) {
				if(i ==  path.size() - 1) {
					sb.append( path.get(i) );
				}
				else {
					sb.append( path.get(i) );
					sb.append("/");
				}
			}
			
		}
	
		return sb.toString();
    }
    
    /**
     * Joins segments the same way as getApiUrl, but takes the host from
     * VKApplication.getServiceAddress() whenever StringUtil.isNull says it is set. The scheme and
     * port 3000 stay the same either way, so only the host changes.
     */
    private String getApiUrlEx(ArrayList<String> path) {
        
		StringBuilder sb = new StringBuilder();
		if(path != null)
		{
			String serverIp = VKApplication.getServiceAddress();
			
			// With no service address, this falls back to the same base that getApiUrl uses.
			if ( StringUtil.isNull(serverIp) ) {
				// path = "app/android/install"
				sb.append("https://api.vpn-service.example:3000/");
			}
			else {
				sb.append("https://" + serverIp + ":3000/");
			}
			
			int nCnt = path.size();

			for(int i = 0; i < nCnt; i++) {
				if(i ==  path.size() - 1) {
					sb.append( path.get(i) );
				}
				else {
					sb.append( path.get(i) );
					sb.append("/");
				}
			}
			
		}
	
		return sb.toString();
    }
    
    
	/**
	 * Sends the install report to app/android/install on the default base. The fields are version
	 * and version_code read through Singleton.I(), the caller's aid, os, telcom, buildinfo and
	 * model, the locale from VKApplication.getLocationContry(), and time. It returns the queued
	 * request, or null if any step throws.
	 */
	public FmApiRequest reqAppInstall(BasicParser parser, NetManagerListener listener, String aid, String os, String telcom, String buildinfo, String model) {
		
		
		String strSuccessResult = NetworkResultState.NET_R_INSTALL_SUCCESS;
		String strFailResult = NetworkResultState.NET_R_INSTALL_FAIL;

		FmApiRequest fmApiRequest = null;
		
		try
		{
			String strURL = "";
			ArrayList<String> params = new ArrayList<String>();
			
			params.add("app/android/install");
			strURL = getApiUrl(params);
			
			// 요청 파라미터 설정
		    EncodingParam params2 = new EncodingParam();
		    params2.put("version", Singleton.I().get_appVersion());
		    params2.put("version_code", Singleton.I().get_appVersionCode());
		    params2.put("aid", aid);
		    params2.put("os", os);
		    params2.put("telcom", telcom);
		    params2.put("buildinfo", buildinfo);
		    params2.put("model", model);
			String strLocation = VKApplication.getLocationContry();		// 국가 
			params2.put("locale", strLocation);
		    // Milliseconds since the epoch as a decimal string, taken when the request is built,
		    // not when the queue sends it.
		    params2.put("time", String.valueOf(System.currentTimeMillis()));

		    // 인코딩
		    Map<String, String> map2 = params2.getEncodingHashMapNoAssoKey( "ENCODING_KEY_PLACEHOLDER" );
		    
		    // 인코딩된 값으로 넣습니다.
			fmApiRequest = new FmApiRequest( Request.Method.POST, strURL, listener,mRetryListener, strSuccessResult, strFailResult, parser );
			// The map made by EncodingParam, not params2 itself, becomes the request's params.
			fmApiRequest.setParams( map2 );
			
			// Tagging with the listener lets cancelRequest(listener) find and cancel this request.
			fmApiRequest.setTag(listener);
			
			mLastApiRequest = fmApiRequest;

			// If init has not run, the queue is null and this throws. The catch below then makes
			// the method return null instead of the request.
			mRequestQueue.add( fmApiRequest );

			return fmApiRequest;
		}
		catch(Exception e)
		{
			fmApiRequest = null;
		}

		return fmApiRequest;
	}
	
	/**
	 *	앱 실행시
	 */
	public FmApiRequest reqIntro(BasicParser parser, NetManagerListener listener, String aid) {
		
		
		// Startup call to app/android/intro on the default base. It sends only version,
		// version_code, aid, locale and time, and follows the same build, tag, queue and
		// null-on-exception steps as reqAppInstall.
		String strSuccessResult = NetworkResultState.NET_R_INTRO_SUCCESS;
		String strFailResult = NetworkResultState.NET_R_INTRO_FAIL;

		FmApiRequest fmApiRequest = null;
		
		try
		{
			String strURL = "";
			ArrayList<String> params = new ArrayList<String>();
			
			params.add("app/android/intro");
			strURL = getApiUrl(params);
			
			// 요청 파라미터 설정
		    EncodingParam params2 = new EncodingParam();
		    params2.put("version", Singleton.I().get_appVersion());
		    params2.put("version_code", Singleton.I().get_appVersionCode());
		    params2.put("aid", aid);
			String strLocation = VKApplication.getLocationContry();		// 국가 
			params2.put("locale", strLocation);
		    params2.put("time", String.valueOf(System.currentTimeMillis()));

		    // 인코딩
		    Map<String, String> map2 = params2.getEncodingHashMapNoAssoKey( "ENCODING_KEY_PLACEHOLDER" );
		    
		    // 인코딩된 값으로 넣습니다.
			fmApiRequest = new FmApiRequest( Request.Method.POST, strURL, listener,mRetryListener, strSuccessResult, strFailResult, parser );
			fmApiRequest.setParams( map2 );
			
			fmApiRequest.setTag(listener);
			
			mLastApiRequest = fmApiRequest;

			mRequestQueue.add( fmApiRequest );

			return fmApiRequest;
		}
		catch(Exception e)
		{
			fmApiRequest = null;
		}

		return fmApiRequest;
	}
	
	/**
	*	구매 정보를 서버로 전송.
	*/
	public FmApiRequest reqPurchase(BasicParser parser, NetManagerListener listener, String aid, String os, String telcom, String buildinfo, String model, String ptoken, String product,
			String orderid, String purchasetime, String purchasestate, boolean isAutorenew) {
		
		
		// Purchase report to app/android/purchase on the default base. On top of the install
		// fields it adds a fixed app_name, the purchase token, product, order id, purchase time
		// and state, and an autorenew flag.
		String strSuccessResult = NetworkResultState.NET_R_PURCHASE_SUCCESS;
		String strFailResult = NetworkResultState.NET_R_PURCHASE_FAIL;

		FmApiRequest fmApiRequest = null;
		
		try
		{
			String strURL = "";
			ArrayList<String> params = new ArrayList<String>();
			
			params.add("app/android/purchase");
			strURL = getApiUrl(params);
			
			// 요청 파라미터 설정
		    EncodingParam params2 = new EncodingParam();
		    params2.put("app_name", "zallera");
		    params2.put("version", Singleton.I().get_appVersion());
		    params2.put("version_code", Singleton.I().get_appVersionCode());
		    params2.put("aid", aid);
		    params2.put("os", os);
		    params2.put("telcom", telcom);
		    params2.put("buildinfo", buildinfo);
		    params2.put("model", model);
		    params2.put("ptoken", ptoken);
		    params2.put("product", product);
		    params2.put("order_id", orderid);
		    params2.put("purchasetime", purchasetime);
		    params2.put("purchasestate", purchasestate);
		    // autorenew is sent as "1" for true and "0" for false.
		    params2.put("autorenew", ( isAutorenew == true) ? "1" : "0" );
			String strLocation = VKApplication.getLocationContry();		// 국가 
			params2.put("locale", strLocation);
		    params2.put("time", String.valueOf(System.currentTimeMillis()));

		    // 인코딩
		    Map<String, String> map2 = params2.getEncodingHashMapNoAssoKey( "ENCODING_KEY_PLACEHOLDER" );
		    
		    // 인코딩된 값으로 넣습니다.
			fmApiRequest = new FmApiRequest( Request.Method.POST, strURL, listener,mRetryListener, strSuccessResult, strFailResult, parser );
			fmApiRequest.setParams( map2 );
			
			fmApiRequest.setTag(listener);
			
			mLastApiRequest = fmApiRequest;

			mRequestQueue.add( fmApiRequest );

			return fmApiRequest;
		}
		catch(Exception e)
		{
			fmApiRequest = null;
		}

		return fmApiRequest;
	}
	
	 	/**
	     * 결제 정보 검증 api
	     */
	    public FmApiRequest reqAppCheckIn(BasicParser parser, NetManagerListener listener, String aid, 
	    		String ptoken, String product,
	    		String orderid, String purchasetime, String purchasestate, boolean isDebug) {
		
		
		// Purchase check-in to app/android/checkin. It goes through getApiUrlEx, so it reaches the
		// service address when one is set. Unlike reqPurchase it sends no device fields such as
		// os, telcom or model, and it adds a debug flag.
		String strSuccessResult = NetworkResultState.NET_R_CHECKIN_SUCCESS;
		String strFailResult = NetworkResultState.NET_R_CHECKIN_FAIL;

		FmApiRequest fmApiRequest = null;
		
		try
		{
			String strURL = "";
			ArrayList<String> params = new ArrayList<String>();
			
			params.add("app/android/checkin");
			strURL = getApiUrlEx(params);
			
			// 요청 파라미터 설정
		    EncodingParam params2 = new EncodingParam();
		    params2.put("app_name", "zallera");
		    params2.put("version", Singleton.I().get_appVersion());
		    params2.put("version_code", Singleton.I().get_appVersionCode());
		    params2.put("ptoken", ptoken);
		    params2.put("product", product);
		    params2.put("order_id", orderid);
		    params2.put("purchasetime", purchasetime);
		    params2.put("purchasestate", purchasestate);
		    // debug is "1" when isDebug is true, otherwise "0".
		    params2.put("debug", ( isDebug == true) ? "1" : "0");
			String strLocation = VKApplication.getLocationContry();		// 국가 
			params2.put("locale", strLocation);
		    params2.put("time", String.valueOf(System.currentTimeMillis()));

		    // 인코딩
		    Map<String, String> map2 = params2.getEncodingHashMapNoAssoKey( "ENCODING_KEY_PLACEHOLDER" );
		    
		    // 인코딩된 값으로 넣습니다.
			fmApiRequest = new FmApiRequest( Request.Method.POST, strURL, listener,mRetryListener, strSuccessResult, strFailResult, parser );
			fmApiRequest.setParams( map2 );
			
			fmApiRequest.setTag(listener);
			
			mLastApiRequest = fmApiRequest;

			mRequestQueue.add( fmApiRequest );

			return fmApiRequest;
		}
		catch(Exception e)
		{
			fmApiRequest = null;
		}

		return fmApiRequest;
	}
    
    
	/**
	 * Posts to app/android/concomplete through getApiUrlEx with the caller's token and clip. os is
	 * fixed to "1" here instead of coming from a parameter as in the install and purchase calls.
	 */
	public FmApiRequest reqConComplete(BasicParser parser, NetManagerListener listener, String token, String clip) {

		String strSuccessResult = NetworkResultState.NET_R_CONCOMPLETE_SUCCESS;
		String strFailResult = NetworkResultState.NET_R_CONCOMPLETE_FAIL;

		FmApiRequest fmApiRequest = null;

		try
		{
			String strURL = "";
			String strLocation = "";

			ArrayList<String> params = new ArrayList<String>();
			params.add("app/android/concomplete");
			strURL = getApiUrlEx( params );
			

			// 요청 파라미터 설정
			EncodingParam params2 = new EncodingParam();

			params2.put("app_name", "zallera");
			params2.put("os", "1");
			params2.put("version", Singleton.I().get_appVersion());
			params2.put("version_code", Singleton.I().get_appVersionCode());
			params2.put("token", token);
			params2.put("clip", clip);
			strLocation = VKApplication.getLocationContry();		// 국가 
			params2.put("locale", strLocation);
			params2.put("time", String.valueOf(System.currentTimeMillis()));

			// 인코딩
			Map<String, String> map2 = params2.getEncodingHashMapNoAssoKey( "ENCODING_KEY_PLACEHOLDER" );

			// 인코딩된 값으로 넣습니다.
			fmApiRequest = new FmApiRequest( Request.Method.POST, strURL, listener,mRetryListener, strSuccessResult, strFailResult, parser );
			fmApiRequest.setParams( map2 );

			fmApiRequest.setTag(listener);
			
			mLastApiRequest = fmApiRequest;

			mRequestQueue.add( fmApiRequest );

			return fmApiRequest;
		}
		catch(Exception e)
		{
			fmApiRequest = null;
		}

		return fmApiRequest;
	}
	
	/**
	 * Same fields and routing as reqConComplete, posted to app/android/conclose with the
	 * NET_R_CONCLOSE result pair.
	 */
	public FmApiRequest reqConClose(BasicParser parser, NetManagerListener listener, String token, String clip) {

		String strSuccessResult = NetworkResultState.NET_R_CONCLOSE_SUCCESS;
		String strFailResult = NetworkResultState.NET_R_CONCLOSE_FAIL;

		FmApiRequest fmApiRequest = null;

		try
		{
			String strURL = "";
			String strLocation = "";

			ArrayList<String> params = new ArrayList<String>();
			params.add("app/android/conclose");
			strURL = getApiUrlEx( params );
			

			// 요청 파라미터 설정
			EncodingParam params2 = new EncodingParam();

			params2.put("app_name", "zallera");
			params2.put("os", "1");
			params2.put("version", Singleton.I().get_appVersion());
			params2.put("version_code", Singleton.I().get_appVersionCode());
			params2.put("token", token);
			params2.put("clip", clip);
			strLocation = VKApplication.getLocationContry();		// 국가 
			params2.put("locale", strLocation);
			params2.put("time", String.valueOf(System.currentTimeMillis()));

			// 인코딩
			Map<String, String> map2 = params2.getEncodingHashMapNoAssoKey( "ENCODING_KEY_PLACEHOLDER" );

			// 인코딩된 값으로 넣습니다.
			fmApiRequest = new FmApiRequest( Request.Method.POST, strURL, listener,mRetryListener, strSuccessResult, strFailResult, parser );
			fmApiRequest.setParams( map2 );

			fmApiRequest.setTag(listener);
			
			mLastApiRequest = fmApiRequest;

			mRequestQueue.add( fmApiRequest );

			return fmApiRequest;
		}
		catch(Exception e)
		{
			fmApiRequest = null;
		}

		return fmApiRequest;
	}

	/**
	 * Posts to app/android/pingpong through getApiUrlEx with the token but no clip; the other
	 * fields match reqConComplete.
	 */
	public FmApiRequest reqPingPong(BasicParser parser, NetManagerListener listener, String token) {

		String strSuccessResult = NetworkResultState.NET_R_PINGPONG_SUCCESS;
		String strFailResult = NetworkResultState.NET_R_PINGPONG_FAIL;

		FmApiRequest fmApiRequest = null;

		try
		{
			String strURL = "";
			String strLocation = "";

			ArrayList<String> params = new ArrayList<String>();
			params.add("app/android/pingpong");
			strURL = getApiUrlEx( params );
			

			// 요청 파라미터 설정
			EncodingParam params2 = new EncodingParam();

			params2.put("app_name", "zallera");
			params2.put("os", "1");
			params2.put("version", Singleton.I().get_appVersion());
			params2.put("version_code", Singleton.I().get_appVersionCode());
			params2.put("token", token);
			strLocation = VKApplication.getLocationContry();		// 국가 
			params2.put("locale", strLocation);
			params2.put("time", String.valueOf(System.currentTimeMillis()));

			// 인코딩
			Map<String, String> map2 = params2.getEncodingHashMapNoAssoKey( "ENCODING_KEY_PLACEHOLDER" );

			// 인코딩된 값으로 넣습니다.
			fmApiRequest = new FmApiRequest( Request.Method.POST, strURL, listener,mRetryListener, strSuccessResult, strFailResult, parser );
			fmApiRequest.setParams( map2 );

			fmApiRequest.setTag(listener);
			
			mLastApiRequest = fmApiRequest;

			mRequestQueue.add( fmApiRequest );

			return fmApiRequest;
		}
		catch(Exception e)
		{
			fmApiRequest = null;
		}

		return fmApiRequest;
	}
	
	/**
	 * Posts the install referrer to app/install_trackingx on the default base, one path level
	 * above the app/android calls. Unlike the other calls, locale and os come from the caller
	 * instead of VKApplication.getLocationContry() and a fixed value, and aid is read through
	 * Singleton.I().getAndroidId().
	 */
	public FmApiRequest reqAppInstallRefer(BasicParser parser, NetManagerListener listener, String referer, String locale, String os) {

		String strSuccessResult = NetworkResultState.NET_R_INSTALL_REFER_SUCCESS;
		String strFailResult = NetworkResultState.NET_R_INSTALL_REFER_FAIL;

		FmApiRequest fmApiRequest = null;

		try
		{
			String strURL = "";

			ArrayList<String> params = new ArrayList<String>();
			params.add("app/install_trackingx");
			strURL = getApiUrl( params );
			
			

			// 요청 파라미터 설정
			EncodingParam params2 = new EncodingParam();

			params2.put("app_name", "zallera");
			params2.put("version", Singleton.I().get_appVersion());
			params2.put("version_code", Singleton.I().get_appVersionCode());
			params2.put("aid", Singleton.I().getAndroidId());
			params2.put("referer", referer);
			params2.put("locale", locale);
			params2.put("os", os);
			// Build-time milliseconds, as in every other req method.
			params2.put("time", String.valueOf(System.currentTimeMillis()));

			// 인코딩
			Map<String, String> map2 = params2.getEncodingHashMapNoAssoKey( "ENCODING_KEY_PLACEHOLDER" );

			// 인코딩된 값으로 넣습니다.
			fmApiRequest = new FmApiRequest( Request.Method.POST, strURL, listener,mRetryListener, strSuccessResult, strFailResult, parser );
			fmApiRequest.setParams( map2 );

			fmApiRequest.setTag(listener);
			
			mLastApiRequest = fmApiRequest;

			// As in the other req methods, with no queue this throws and the method returns null.
			mRequestQueue.add( fmApiRequest );

			return fmApiRequest;
		}
		catch(Exception e)
		{
			fmApiRequest = null;
		}

		return fmApiRequest;
	}
}
