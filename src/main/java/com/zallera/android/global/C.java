/*
 * Gathers app-wide constants: the preference file name, country codes, API key strings, server
 * base URLs with a test flag, MIME types and HTTP header names, log switches, and int codes for
 * check-in states, term types and a result. As static final primitives and strings, they are
 * compile-time constants that get inlined into callers, so changing one needs every user
 * recompiled.
 */
package com.zallera.android.global;

public class C {

    /**
     * Also the SharedPreferences file name that Singleton uses, so renaming it loses access to
     * stored values.
     */
    public final static String APP_NAME = "zallera";

    /**
     * Two-letter country codes in ISO 3166 form.
     */
    public final static String LOC_KR = "KR";
    public final static String LOC_US = "US";
    public final static String LOC_JP = "JP";

    //보안 키
    public final static String API_APP_KEY = "YOUR_API_APP_KEY";

    //로그인 보안
    public final static String API_JOIN_KEY = "YOUR_API_JOIN_KEY";
    public final static String API_LOGIN_KEY = "YOUR_API_LOGIN_KEY";

    public final static String RSA_KEY = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAgn2h47uyMqRKJq1w2FlzSeoNQa/KHSM7BZ06/oSDEmjk7RzwWF9xtzhQyWoPHKPW8dJyWS95iEvv8FtKUOCJX43HhSyykmnbVrUG7zIwOG8bcW3nDgi+f2LoqkYMenbFtBv72sVY5DCthYQVCsA1uY8XPLXFv3xW6D7vRnPtbFw2COhBS12uOg6Bfl6wvnd7hqek78Pb3H7z5tsKA/4qKvGODdjEEKAThGrXAjhG9uYH0VqhVUjSsVt7QHpp0j6paKkpxOZMLDsXIiTNI7FCZqTsr+Vw1n0n8uhsdtCQt/LqVXJZL78DvZMoHuCyz6+cF1ag82SRwbfFHfV2jEQgtwIDAQAB";


    //API 테스트 서버
    public final static String TEST_SERVER_API_URL = "http://api.service.example:3000/";
    //API 리얼 서버
    public final static String REAL_SERVER_API_URL = "http://api.service.example:3000/";
    //API 테스트 플레그
    public final static boolean TEST_API_SERVER = false;


    public final static String OS = "1";


    //! JSON Content-Type.
    public static final String MIME_TYPE_JSON = "application/json";
    public static final String MIME_TYPE_IMAGE = "image/jpg";
    /**
     * Same as the JSON type but with an explicit UTF-8 charset parameter.
     */
    public static final String MIME_TYPE_JSON_UTF8 = "application/json;charset=UTF-8";
    //! MIME type for X-WWW-Form-Urlencoded.
    public static final String MIME_TYPE_X_WWW = "application/x-www-form-urlencoded;charset=utf-8";
    //! MIME type for TEXT type.
    public static final String MINE_TYPE_TEXT = "text/plain";

    /**
     * HTTP header names, to be paired with the MIME type values above.
     */
    public static final String CONTENT_TYPE = "Content-Type";
    public static final String ACCEPT = "Accept";

    public final static boolean RELEASE_BUILD = true; //릴리즈패키지
    public final static boolean IS_SHOW_SMART_LOG = RELEASE_BUILD ? true : true;
    //SMART-LOG, 로그 사용여부

    public final static String TAG_TIME = "TIME";

    public final static int CHECK_IN_OK = 0;
    public final static int CHECK_IN_CANCEL = 1;
    public final static int CHECK_IN_REFUSE = 2;
    public final static int CHECK_IN_EXPIRE = 3;

    public final static int TERM_TYPE_SERVICE = 1;
    public final static int TERM_TYPE_PRIVACY = 2;

    public final static int RESULT_GO_LEAVE = 9999;
}
