/*
 * Builds one Volley request whose body, headers and signing depend on setters called before it is
 * queued, and sends the string response to a NetManagerListener. The setters set upload flags and
 * entities: a multipart file with text parts, a JSON string, or URL-encoded log text. getHeaders,
 * getBodyContentType and getBody read those flags and entities when Volley sends the request.
 * parseNetworkResponse keeps the raw NetworkResponse so the delivery methods can later report its
 * HTTP status. Delivery parses the text with a BasicParser and, for retry requests, tells the
 * retry listener the outcome. It then reports a success or fail state unless the request was
 * canceled. Server error codes such as 400.0301 map to NetworkResultState values that decide
 * whether a parsed error counts as a connection failure.
 */
package com.zallera.android.volley.custom;

import com.zallera.android.data.parser.BasicParser;
import com.zallera.android.data.parser.DefaultParser;
import com.zallera.android.log.L;
import com.zallera.android.network.NetManagerListener;
import com.zallera.android.network.NetRetryListener;
import com.zallera.android.network.NetworkResultState;
import com.zallera.android.util.Base64Coder;
import com.zallera.android.util.StringUtil;
import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;

import org.apache.http.entity.StringEntity;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.scribe.builder.api.Api;
import org.scribe.model.OAuthConfig;
import org.scribe.model.OAuthConstants;
import org.scribe.model.OAuthRequest;
import org.scribe.model.Token;
import org.scribe.model.Verb;
import org.scribe.oauth.OAuthService;

/**
 * 인증 헤더와 multipart/json/text 본문을 붙여 API를 요청하고, 결과를 파싱하여 리스너에 전달한다.
 */
public class FmApiRequest extends Request<String> implements Api {
	private static final String TAG = FmApiRequest.class.getSimpleName();

	/** Basic 인증 헤더 값 */
	private static final String PICKAT_ENCODE_ID = "Basic " + Base64Coder.encodeString("YOUR_API_USER:YOUR_API_PASSWORD");
	/**
	 * Default policy: 30000 ms timeout and one retry. With a backoff of 2, Volley grows the
	 * timeout by timeout times multiplier, so the retry waits 30000 + 60000 = 90000 ms.
	 */
	private static final int PK_API_TIMEOUT_MS = 30000;
	/**
	 * Replaces the 30000 ms default once a file part is set. With the same backoff, the retry
	 * waits 60000 + 120000 = 180000 ms.
	 */
	private static final int IMG_UP_TIMEOUT_MS = 60000;
	private static final int PK_API_MAX_RETRIES = 1;
	private static final float PK_API_BACKOFF_MULT = 2f;

	/**
	 * Set by setMultipartFile. It selects the multipart body and content type, and with OAuth
	 * turned off it selects Basic authorization in getHeaders.
	 */
	private boolean mIsUploadFile = false;
	/**
	 * Set by setJsonString. It is checked before the log-text flag when choosing the Accept header
	 * and the body.
	 */
	private boolean mIsUploadJson = false;
	private boolean mIsUploadLogText = false;

	private NetManagerListener mApiListener = null;
	private NetRetryListener mRetryListener = null;

	/**
	 * These state strings are the first argument of onNetworkEvent: the success string for a
	 * parsed success, the fail string on every failure path.
	 */
	private String mStateSuccessString;
	private String mStateFailString;
	private String mStateErrorString;

    public String mOneIdAccessToken;
	private Verb mMethod;
	private String mRequestUrl;

	/**
	 * Created only by setMultipartFile. setMultipartText adds to it, so the file must be set
	 * first.
	 */
	private MultipartEntity mMultipartEntity;
	/**
	 * Shared by setJsonString and setLogTextToBody. Whichever runs last owns the body, while both
	 * flags stay set.
	 */
	private StringEntity mStringEntity;
	private Map<String, String> mParams;
	/**
	 * Assigned in parseNetworkResponse on the network thread. The delivery methods read its
	 * statusCode, so they rely on that parse having run first.
	 */
	private NetworkResponse mResponse = null;
	
	/** false 이고 파일 업로드인 경우 Basic 인증을 건다 */
	private boolean mUseOauthToken = true;  // default : true
	/** direct url 여부. true 인 경우 AUTHORIZATION이 header에 추가되지 않음 */
	public boolean mIsDirectUrl = false;
	/** more 여부 */
	public boolean mIsMoreApi = false;
	/** retry api 여부  */
	public boolean mIsRetryApi = false;
	/** true 이면 no-cache 헤더를 추가 */
	public boolean mIsNoCache = false;
	
    public boolean mIsDrinkMe = false;
	
    /** true 이면 OAuth Authorization 헤더를 건다 */
    public boolean mIsRequestToken = false;

	private BasicParser mParser;

	/**
	 * No-op error listener handed to Volley's constructor; failures are handled in the overridden
	 * deliverError instead.
	 */
	static private Response.ErrorListener mResErrorListener = new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {}
	};
	/**
	 * Construction time, used for the total-time log at the end of each delivery.
	 */
	private long mStart;

	/**
	 * Records the start time and installs the default 30000 ms retry policy, which
	 * setMultipartFile may later replace.
	 */
	public FmApiRequest(int method, String url, NetManagerListener apiListener, NetRetryListener retryListener,
			String stateSuccessString, String stateFailString, BasicParser parser) {
		super(method, url, mResErrorListener);
		mStart = System.currentTimeMillis();

		// Maps Volley's method constant to the scribe Verb used for the OAuth request. Any other
		// constant, such as HEAD or PATCH, falls back to GET.
		if (method == Method.GET) {
			mMethod = Verb.GET;
		} else if (method == Method.POST) {
			mMethod = Verb.POST;
		} else if (method == Method.PUT) {
			mMethod = Verb.PUT;
		} else if (method == Method.DELETE) {
			mMethod = Verb.DELETE;
		} else {
			mMethod = Verb.GET;
		}

		mRequestUrl = url;
		mStateSuccessString = stateSuccessString;
		mStateFailString = stateFailString;
		mParser = parser;
		mApiListener = apiListener;
		mRetryListener = retryListener;

		setRetryPolicy(new DefaultRetryPolicy(PK_API_TIMEOUT_MS, PK_API_MAX_RETRIES, PK_API_BACKOFF_MULT));
	}

	/**
	 * RequestContent엔 각각의 api와 연관되어 key값에 들어오는 params가 들어온다.
	 * @param params
	 */
	public void setParams(Map<String, String> params) {
		// The map is kept by reference. getParams returns it as is, and for non-GET requests
		// getAuthorization copies it into the OAuth request's body parameters.
		mParams = params;
	}

	/**
	 * MultiPart 멀티미디어를 보낸다 - 이미지
	 * @param key
	 * @param path
	 */
	public void setMultipartFile(String key, String path) {
		mIsUploadFile = true;

		File file = new File(path);
		FileBody fileBody = new FileBody(file, "image/jpg");
		// Each call makes a new MultipartEntity, so a second call drops the earlier file and any
		// text parts already added.
		mMultipartEntity = new MultipartEntity();
		mMultipartEntity.addPart(key, fileBody);
		setRetryPolicy(new DefaultRetryPolicy(IMG_UP_TIMEOUT_MS, PK_API_MAX_RETRIES, PK_API_BACKOFF_MULT));
	}

	/**
	 * MultiPart 멀티미디어를 보낸다 - 제목 및 글내용
	 * @param key
	 * @param msg
	 */
	public void setMultipartText(String key, String msg) {
		StringBody stringBody;
		try {
			stringBody = new StringBody(msg, Charset.forName("UTF-8"));
			// Without a prior setMultipartFile the entity is null and the text is dropped
			// silently. An encoding failure is ignored as well.
			if (mMultipartEntity != null) {
				mMultipartEntity.addPart(key, stringBody);
			}
		} catch (UnsupportedEncodingException e) {}
	}

	/**
	 * jeson으로 바꿔서 보낸다. - string으로 바뀐 json을 보낸다.
	 * @param jsonString
	 */
	public void setJsonString(String jsonString) {
		mIsUploadJson = true;
		try {
			// If construction fails, the exception is swallowed: mStringEntity keeps its earlier
			// value while the JSON flag stays true.
			mStringEntity = new StringEntity(jsonString, "UTF-8");
			mStringEntity.setContentType("application/json");
		} catch (Exception e) {}
	}

	/**
	 * log text를 body에 셋팅한다.
	 * @param text
	 */
	public void setLogTextToBody(String text) {
		String utf_text = text; 
		if (text != null) {
			try {
				// URLEncoder turns spaces into '+', which the next line rewrites to %20. A literal
				// '+' is encoded as %2B, so the rewrite does not touch it. Example: "a b&c"
				// becomes "a+b%26c" and then "a%20b%26c".
				utf_text = URLEncoder.encode(utf_text, "utf-8");
				utf_text = utf_text.replaceAll("\\+", "%20");
			} catch (UnsupportedEncodingException e) {
				L.getInstance().e(TAG, "URLEncoder.encode() fail" + utf_text);
			}
		}
		mIsUploadLogText = true;
		try {
			// Uses StringEntity's default charset. The text is already percent-encoded ASCII here
			// unless encoding failed.
			mStringEntity = new StringEntity(utf_text);
			mStringEntity.setContentType("text/plain");
		} catch (Exception e) {}
	}
	
	/**
	 * Oauth 사용의 사용 유무를 설정. 기본값:사용true
	 * @param isUseable
	 */
	public void setOauthUseable(boolean isUseable) {
		mUseOauthToken = isUseable;
	}

	@Override
	public Map<String, String> getHeaders() throws AuthFailureError {
		Map<String, String> headers = new HashMap<String, String>();

		// A direct URL returns Volley's default headers at once, so none of the auth, Accept,
		// no-cache or language headers below are added.
		if (mIsDirectUrl) {
			return super.getHeaders();
			
		} else if (mIsRequestToken) {
			// The OAuth branch wins. Basic authorization is used only when OAuth is turned off, a
			// file is uploaded and the token flag is unset.
			headers = setPkOauthToken(headers);
		} else if (!mUseOauthToken && mIsUploadFile){
			/** Oauth를 쓰지 않는 파일 업로드의 경우 Basic 인증을 건다.*/
			headers = setBasicPkAuthorization(headers);
		}

		// JSON is checked first. If both body setters were called, Accept says application/json
		// even when the log-text entity holds the body.
		if (mIsUploadJson) {
			/** Accept Type -> Response 결과값을 효율적으로 받기 위해 : json*/
			headers = setAcceptJsonResponse(headers);
		} else if (mIsUploadLogText) {
			/** Accept Type -> Response 결과값을 효율적으로 받기 위해 : text*/
			headers = setAcceptTextResponse(headers);
		}
		
		/** 캐쉬 사용여부 체크*/
		if(mIsNoCache){
			headers.put("Cache-Control", "no-cache");
		}

		// Added on every request that is not a direct URL.
		headers.put("Accept-Language", "ko");

		// Logged with the Authorization value masked.
		printKeyValueList(headers);

		if (headers.size() > 0) {
			return headers;
		} else {
			return super.getHeaders();
		}
	}

	@Override
	protected Map<String, String> getParams() throws AuthFailureError {
		// mParams가 있으면 그대로 반환
		if (mParams != null){
			printKeyValueList(mParams);
			return mParams;
		} else {
			return super.getParams();
		}
	}

	@Override
	public String getBodyContentType() {
		// Checked in the same order as getBody, so the declared type follows the chosen body:
		// multipart, then JSON, then log text, then Volley's form default.
		if (mIsUploadFile && (mMultipartEntity != null)) {
			return mMultipartEntity.getContentType().getValue();
		} else if (mIsUploadJson && (mStringEntity != null)) {
			return mStringEntity.getContentType().getValue();
		} else if (mIsUploadLogText && (mStringEntity != null)) {
			return mStringEntity.getContentType().getValue();
		} else {
			return super.getBodyContentType();
		}
	}

	@Override
	public byte[] getBody() throws AuthFailureError {
		// The whole multipart body, file included, is buffered in memory. A write failure is
		// reported to Volley as an AuthFailureError.
		if (mIsUploadFile && (mMultipartEntity != null)) {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			try {
				mMultipartEntity.writeTo(bos);
				return bos.toByteArray();
			} catch (Exception e) {
				throw new AuthFailureError(e.getMessage());
			}
		} else if ((mIsUploadJson || mIsUploadLogText) && (mStringEntity != null)) {
			// A write failure here is ignored, and the method falls through to Volley's default
			// body built from getParams.
			try {
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				mStringEntity.writeTo(bos);
				return bos.toByteArray();
			} catch (Exception e) {}
		}
		return super.getBody();
	}

	/**
	 * Oauth 인증을 헤더에 만들어서 건다.
	 * @param headers
	 * @return
	 */
	public Map<String, String> setPkOauthToken(Map<String, String> headers) {
		// Both values are null, so getAccessToken returns null and getAuthorization substitutes
		// OAuthConstants.EMPTY_TOKEN.
		final String token = null;
		final String tokenSecret = null;
		headers.put("Authorization", getAuthorization(null, getAccessToken(token, tokenSecret)));
		return headers;
	}
	
	/**
	 * signature를 만들기 위해서 필요한 정보 
	 * @return String出力文字列
	 */
	public String getAuthorization(String nonce, Token accessToken) {
		if (accessToken == null) {
			accessToken = OAuthConstants.EMPTY_TOKEN;
		}
		// Rebuilds the request as a scribe OAuthRequest with the same verb and URL. For non-GET
		// verbs it copies mParams in as body parameters, then reads back the header value from
		// that request.
		OAuthRequest request = new OAuthRequest(this.mMethod, mRequestUrl);
		
		if (getMethod() != Method.GET && mParams != null) {
			for (Map.Entry<String, String> entry : mParams.entrySet()) {
				request.addBodyParameter(entry.getKey(), entry.getValue());
			}
		}
		return request.getHeaders().get("Authorization").toString();
	}

	public Token getAccessToken(String token, String tokenSecret) {
		// No token is made when both values are null. Example: token "t1" with secret "s1" gives
		// the raw response "oauth_token=t1&oauth_token_secret=s1", and "t1" with a null secret
		// gives "oauth_token=t1".
		if (null == token && null == tokenSecret) {
			return null;
		}
		/* Calculate response */
		String rawResponse = null;

		if (null == tokenSecret || null == token) {
			rawResponse = String.format("oauth_token=%s", token);
		} else {
			rawResponse = String.format("oauth_token=%s&oauth_token_secret=%s", token, tokenSecret);
		}
		return new Token(token, tokenSecret, rawResponse);
	}

	/**
	 * Basic 인증을 헤더에 만들어서 건다.
	 * @param headers
	 * @return
	 */
	public Map<String, String> setBasicPkAuthorization(Map<String, String> headers) {
		// Puts the fixed Basic value, built once from the class constant.
		headers.put("Authorization", PICKAT_ENCODE_ID);
		return headers;
	}

	/**
	 * Response 결과값을 효율적으로 받기 위해 : json
	 * @param headers
	 */
	public Map<String, String> setAcceptJsonResponse(Map<String, String> headers) {
		headers.put("Accept", "application/json");
		return headers;
	}

	/**
	 * Response 결과값을 효율적으로 받기 위해 : text
	 * @param headers
	 */
	public Map<String, String> setAcceptTextResponse(Map<String, String> headers) {
		headers.put("Accept", "text/plain");
		return headers;
	}

	private void printRequestUrl () {
		final StringBuffer str_buffer = new StringBuffer();
		str_buffer.append("[req_").append(getSequence()).append("]").append("printRequestUrl() - req_api : ").append(getUrl());
	}
	
	/**
	 * Logs each entry as [key:value], replacing any Authorization value with **** whatever its
	 * case. A null map logs a placeholder line instead.
	 */
	private void printKeyValueList (Map<String, String> keyValue) {
		if (keyValue != null) {
			final StringBuffer strInfo = new StringBuffer();
			strInfo.append("[req_").append(getSequence()).append("]");
			for (Map.Entry<String, String> entry : keyValue.entrySet()) {
				// 인증 값은 로그에 남기지 않는다
				String value = "Authorization".equalsIgnoreCase(entry.getKey()) ? "****" : entry.getValue();
				strInfo.append("[").append(entry.getKey()).append(":").append(value).append("]").append(", ");
			}
			L.getInstance().i(TAG, strInfo.toString());
		} else {
			final StringBuffer str_buffer = new StringBuffer();
			str_buffer.append("[req_").append(getSequence()).append("]").append(" no key/value info");
			L.getInstance().i(TAG, str_buffer.toString());
		}
	}

	/**
	 * Called by Volley for success after parseNetworkResponse has stored mResponse. Nothing
	 * reaches the listener when the response or listener is null. Otherwise the text is parsed,
	 * and a parser error or any exception becomes a fail event with error code 0 and the stored
	 * HTTP status.
	 */
	@Override
	protected void deliverResponse(final String response) {
		L.getInstance().w(TAG, "[req_"+getSequence()+"]" + "deliverResponse(String response)");

		if (response != null) {
			if (mApiListener != null) {
				try {
					printRequestUrl();
					L.getInstance().i(TAG, "[req_" + getSequence() + "]" + response);

					if (mParser == null) {
						// Falls back to DefaultParser and keeps it in mParser, so getParser
						// returns it afterwards.
						mParser = new DefaultParser();
					}
					
					long start = System.currentTimeMillis();
					mParser.parse(response);
					long end = System.currentTimeMillis();
					L.getInstance().i("TIME", "["+"req_"+getSequence()+"]"+" parse time : " + (end - start) / 1000.0);

					// Checked after parsing, so a request canceled in the meantime gets no
					// callback even though the parse still ran.
					if (isCanceled()) return;
					
					if (mParser.isError()) {
						if (mIsRetryApi && mRetryListener != null) {
							mRetryListener.retryFail();
						}
						mApiListener.onNetworkEvent(mStateFailString, mStateErrorString, 0, mParser, mResponse.statusCode, getSequence(), mIsMoreApi);
					} else {
						if (mIsRetryApi && mRetryListener != null) {
							mRetryListener.retrySucces();
						}
						mApiListener.onNetworkEvent(mStateSuccessString, mStateErrorString, 0, mParser, mResponse.statusCode, getSequence(), mIsMoreApi);
					}
				} catch (IllegalArgumentException e) {
					if (isCanceled()) return;

					if (mIsRetryApi && mRetryListener != null) {
						mRetryListener.retryFail();
					}
					mApiListener.onNetworkEvent(mStateFailString, mStateErrorString, 0, mParser, mResponse.statusCode, getSequence(), mIsMoreApi);

					e.printStackTrace();
				} catch (IOException e) {
					if (isCanceled()) return;

					if (mIsRetryApi && mRetryListener != null) {
						mRetryListener.retryFail();
					}
					mApiListener.onNetworkEvent(mStateFailString, mStateErrorString, 0, mParser, mResponse.statusCode, getSequence(), mIsMoreApi);
				} catch (Exception e) {
					e.printStackTrace();
					
					if (isCanceled()) return;

					if (mIsRetryApi && mRetryListener != null) {
						mRetryListener.retryFail();
					}

					mApiListener.onNetworkEvent(mStateFailString, mStateErrorString, 0, mParser, mResponse.statusCode, getSequence(), mIsMoreApi);
				}
			}
		}
		// Total time counts from construction, so it includes time spent waiting in the queue as
		// well as network and parse time.
		long end = System.currentTimeMillis();
		long total = (end - mStart);
		L.getInstance().i("TIME", "["+"req_"+getSequence()+"]" + " api totla time :" + total / 1000.0);
	}

	/**
	 * 이미 파싱된 결과를 리스너에 전달한다.
	 * @param parser 파싱 결과
	 * @param response 로그용 응답 문자열
	 */
	public void deliverResponse(BasicParser parser, String response) {
		// Handles a parser already filled elsewhere. Its error data code goes through
		// parseErrorCode, and the response string is only logged.
		L.getInstance().w(TAG, "[req_" + getSequence() + "]" + "deliverResponse(BeanParser parser)");
		L.getInstance().w(TAG, "[req_" + getSequence() + "]" + response.toString());

		if (parser.isError()) { //error

			if (mIsRetryApi && mRetryListener != null) {
				mRetryListener.retryFail();
			}
			
			// A server code such as "403.2001" becomes NET_ERROR_POPUP_MSG here, and that value is
			// passed on as the event's error code.
			int errorCode = parseErrorCode(parser.getErrorData().code);
			// On this error path the retry listener hears of the failure before the cancel check;
			// on the success path the check comes first.
			if (isCanceled()) return;
			
			// NET_ERROR_CONNECT_FAIL goes to onNetworkConnectedFail instead of onNetworkEvent. Every
			// other value, including NET_ERROR_NOT_DEFINE, is passed on as the event's error code.
			if (NetworkResultState.NET_ERROR_CONNECT_FAIL == errorCode) {	// 연결 실패로 처리
				if (mApiListener != null)
					mApiListener.onNetworkConnectedFail(mIsMoreApi, errorCode);
			} else {	// Force Out 나 기타 에러 처리
				if (mApiListener != null)
					mApiListener.onNetworkEvent(mStateFailString, mStateErrorString, errorCode, parser, mResponse.statusCode, getSequence(), mIsMoreApi);	
			}
		} else {
			if (isCanceled()) return;
			
			if (mIsRetryApi && mRetryListener != null) {
				mRetryListener.retrySucces();
			}
			
			// Success events carry error code 0.
			if (mApiListener != null)
				mApiListener.onNetworkEvent(mStateSuccessString, mStateErrorString, 0, parser, mResponse.statusCode, getSequence(), mIsMoreApi);
		}
		long end = System.currentTimeMillis();
		long total = (end - mStart);
		L.getInstance().i("TIME", "[req_" + getSequence() + "] api total time :" + total / 1000.0);
	}

	@Override
	public void deliverError(VolleyError error) {
		// Stays 0 when Volley got no HTTP response. Otherwise it holds the HTTP status, which is
		// passed as the event's status argument.
		int responseErrorCode = 0;
		if (error.networkResponse != null) {
			responseErrorCode = error.networkResponse.statusCode;
			L.getInstance().e(TAG, "[req_" + getSequence() + "]" + "deliverError() : " + error.getMessage());
			L.getInstance().w(TAG, "[req_" + getSequence() + "]" + "deliverError statusCode " + error.networkResponse.statusCode);
			L.getInstance().w(TAG, "[req_" + getSequence() + "]" + "deliverError headers " + error.networkResponse.headers.toString());
			if (error.networkResponse.headers != null 
					&& error.networkResponse.headers.containsKey("Content-Type")) {
				L.getInstance().w(TAG, "[req_" + getSequence() + "]" + "deliverError headers Content-Type : " + error.networkResponse.headers.get("Content-Type").toString());
			}
		} else {
			printRequestUrl();
			L.getInstance().e(TAG, "[req_" + getSequence() + "]" + "deliverError() : " + error.getMessage());
		}

		// Logging above runs even for canceled requests; only the listener callbacks are skipped.
		if (isCanceled()) return;

		if(mApiListener != null){
			
			//判断是不是链接失败,链接失败提示网络异常
			if(error!=null && error.getCause() != null && error.getCause() instanceof UnknownHostException){
				mApiListener.onNetworkConnectedFail(mIsMoreApi, 0);
			}else{
			//不是链接失败处理
				if (mIsRetryApi && mRetryListener != null) {
					mRetryListener.retryFail();
				}
				// Uses responseErrorCode rather than mResponse, because Volley does not call
				// parseNetworkResponse for HTTP error statuses.
				mApiListener.onNetworkEvent(mStateFailString, mStateErrorString, 0, mParser, responseErrorCode, getSequence(), mIsMoreApi);
			}
		}
	}

	@Override
	protected Response<String> parseNetworkResponse(NetworkResponse response) {
		// Kept so the delivery methods can read its statusCode.
		mResponse = response;
		String parsed;
		try {
			// Decoded with the charset named in the response headers. An unsupported name falls
			// back to the platform default in the catch below.
			parsed = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
			L.getInstance().w(TAG, "[req_" + getSequence() + "]" + "parseNetworkResponse() " + response.headers.toString());
		} catch (UnsupportedEncodingException e) {
			parsed = new String(response.data);
			L.getInstance().w(TAG, e.toString());
		}
		// Cache metadata comes from the response headers, so Volley's cache follows them.
		return Response.success(parsed, HttpHeaderParser.parseCacheHeaders(response));
	}

	/**
	 * Returns the parser used by the string delivery, which may be the DefaultParser created
	 * there.
	 */
	public BasicParser getParser() {
		return mParser;
	}

	/**
	 * 서버 에러 코드(예: 400.0301)를 상태 코드와 세부 코드로 나누어 처리 구분 값으로 바꾼다.
	 * NET_ERROR_CONNECT_FAIL 이면 연결 실패로 처리된다.
	 * @param errorCode
	 * @return
	 */
	private int parseErrorCode(final String errorCode) {
		// A code that StringUtil.isNull accepts maps to NET_ERROR_NOT_DEFINE.
		if(StringUtil.isNull(errorCode))
			return NetworkResultState.NET_ERROR_NOT_DEFINE;

		//example)400.0301 : 앞자리는 상태 코드, 뒷자리는 세부 에러 코드
		String split[] = new String[2];
		// Only the first two dot-separated tokens are kept. "400.0301.9" yields split {"400",
		// "0301"}, and a code without a dot leaves split[1] null.
		StringTokenizer token = new StringTokenizer(errorCode,".");
		int i=0;

		while(token.hasMoreElements()){
			if(i==0){
				split[0] = token.nextToken();
			}else if(i==1){
				split[1] = token.nextToken();
			}else{
				break;
			}

			i++;
		}

		// "400.0201" gives NET_ERROR_FORCE_UPDATE and "400.0301" NET_ERROR_DO_LOG_OUT. Any other
		// 400 detail, or none at all, gives NET_ERROR_CONNECT_FAIL.
		if ("400".equals(split[0])) {
			if ("0201".equals(split[1])){
				return NetworkResultState.NET_ERROR_FORCE_UPDATE;
			}else if("0301".equals(split[1])){
				return NetworkResultState.NET_ERROR_DO_LOG_OUT;
			}else if("0006".equals(split[1])){
				return NetworkResultState.NET_ERROR_NOT_DEFINE;
			}else{
				return NetworkResultState.NET_ERROR_CONNECT_FAIL;
			}

		} else if ("401".equals(split[0])) {
			// Details 2001 to 2005 all map to NET_ERROR_NOT_DEFINE, so they reach the listener as
			// an ordinary fail event carrying that code.
			if("2001".equals(split[1])){ 
				return NetworkResultState.NET_ERROR_NOT_DEFINE;
			}else if("2002".equals(split[1])){
				return NetworkResultState.NET_ERROR_NOT_DEFINE;
			}else if("2003".equals(split[1])){
				return NetworkResultState.NET_ERROR_NOT_DEFINE;
			}else if("2004".equals(split[1])){
				return NetworkResultState.NET_ERROR_NOT_DEFINE;
			}else if("2005".equals(split[1])){ 
				return NetworkResultState.NET_ERROR_NOT_DEFINE;
			}else if (null != split[1]) {
				// Details 1001, 1003, 1006, 1007 and 1102 map to NET_ERROR_DO_LOG_OUT. Any other
				// present detail, for example "401.9999", becomes NET_ERROR_CONNECT_FAIL.
				if("1001".equals(split[1]) || "1003".equals(split[1]) || "1006".equals(split[1]) || "1007".equals(split[1]) || "1102".equals(split[1])){
					return NetworkResultState.NET_ERROR_DO_LOG_OUT;
				}else {
					return NetworkResultState.NET_ERROR_CONNECT_FAIL;
				}
			}else{
				// A bare "401" with no detail code maps to NET_ERROR_DO_LOG_OUT, the same as the
				// listed session codes.
				return NetworkResultState.NET_ERROR_DO_LOG_OUT;
			}
		} else if ("403".equals(split[0])) {
			// Only details 2001 and 2002 give a popup; any other 403, with or without a detail, is
			// a connection failure.
			if("2001".equals(split[1])){
				return NetworkResultState.NET_ERROR_POPUP_MSG;
			}else if("2002".equals(split[1])){
				return NetworkResultState.NET_ERROR_POPUP_MSG;
			}else{
				return NetworkResultState.NET_ERROR_CONNECT_FAIL;
			}
		} else if ("404".equals(split[0])) {
			// Under 404, details 0101 and 0102 map to NET_ERROR_NOT_DEFINE, and 0006 maps to
			// NET_ERROR_UPDATE_AOI. Under 400, the same 0006 gives NET_ERROR_NOT_DEFINE.
			if ("0101".equals(split[1])){
				return NetworkResultState.NET_ERROR_NOT_DEFINE;
			}else if("0102".equals(split[1])){
				return NetworkResultState.NET_ERROR_NOT_DEFINE;
			} else if ("0001".equals(split[1]) || "0002".equals(split[1]) || "0003".equals(split[1]) || "0004".equals(split[1]) || "0005".equals(split[1]) || "0007".equals(split[1]) || "0008".equals(split[1])) {
				return NetworkResultState.NET_ERROR_POPUP_MSG;
			} else if ("0006".equals(split[1])){
				return NetworkResultState.NET_ERROR_UPDATE_AOI;
			}else{
				return NetworkResultState.NET_ERROR_CONNECT_FAIL;
			}
		} else if ("405".equals(split[0])) { //Method not allowed
			return NetworkResultState.NET_ERROR_CONNECT_FAIL;
		} else if ("406".equals(split[0])) {
			return NetworkResultState.NET_ERROR_NOT_DEFINE;
		} else if ("409".equals(split[0])) {
			return NetworkResultState.NET_ERROR_NOT_DEFINE;
		} else if ("415".equals(split[0])) {
			return NetworkResultState.NET_ERROR_CONNECT_FAIL;
		} else if ("429".equals(split[0])) {
			return NetworkResultState.NET_ERROR_CONNECT_FAIL;
		}else if ("451".equals(split[0])) {
			return NetworkResultState.NET_ERROR_CONNECT_FAIL;
		} else if ("500".equals(split[0]))  {
			// "500.9903" gives NET_ERROR_POPUP_MSG; any other 500 detail is a connection failure.
			if ("9903".equals(split[1])){
				return NetworkResultState.NET_ERROR_POPUP_MSG;
			}else{
				return NetworkResultState.NET_ERROR_CONNECT_FAIL;
			}
		} else if ("501".equals(split[0])) {
			return NetworkResultState.NET_ERROR_CONNECT_FAIL;
		} else if ("502".equals(split[0])) {
			return NetworkResultState.NET_ERROR_CONNECT_FAIL;
		} else if ("503".equals(split[0])) {
			// Only "503.0001" maps to NET_ERROR_SERVER_DOWN; a bare "503" becomes
			// NET_ERROR_CONNECT_FAIL.
			if("0001".equals(split[1])){
				return NetworkResultState.NET_ERROR_SERVER_DOWN; 	
			}else{
				return NetworkResultState.NET_ERROR_CONNECT_FAIL;
			}
		} else {
			// Any status prefix not listed maps to NET_ERROR_NOT_DEFINE, as an empty code does.
			return NetworkResultState.NET_ERROR_NOT_DEFINE;
		}
	}

	/**
	 * Required by the scribe Api interface; it returns null rather than building a service.
	 */
	@Override
	public OAuthService createService(OAuthConfig config) {
	    return null;
	}
}
