/*
 * Central navigation helper that starts activities, keeps its own list of the screens it has
 * started, and carries queued extras into the next launch. Callers queue extras with putExtra or
 * putExtraParcelable and then call a push method. Each push goes through a private set overload,
 * which records the target, copies the queued extras into the Intent, and blocks further pushes
 * for a short time. Pop methods drop the newest list entry and finish the activity. Other methods
 * open dial, web, store and YouTube links with implicit intents.
 */
package com.zallera.android.ui.base;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Parcelable;
import android.util.Log;

import com.zallera.android.log.L;
import com.zallera.android.util.Tool;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A single shared instance is reached through getInstance, so the screen list, the queued extras
 * and the block flag are shared by every caller.
 */
public class XIntentManager {
	
	/**
	 * Extra keys that both the launching code and the receiving screens use to read values.
	 */
	public static final String EXTRA_BOOLEAN = "BOOLEAN";
	public static final String EXTRA_CONNECT = "EXTRA_CONNECT";
	public static final String EXTRA_CURSOR = "EXTRA_CURSOR";
	public static final String EXTRA_FOR_PUT_USER_SNS = "EXTRA_FOR_PUT_USER_SNS";
	public static final String EXTRA_GENDER = "GENDER";
	public static final String EXTRA_ID = "EXTRA_ID";
	public static final String EXTRA_IMAGE = "IMAGE";
	public static final String EXTRA_IMAGE_LIST = "IMAGE_LIST";
	public static final String EXTRA_IS_FROM_BROWER = "EXTRA_IS_FROM_BROWER";
	public static final String EXTRA_IS_FROM_INTERNAL_WEBVIEW = "EXTRA_IS_FROM_INTERNAL";
	public static final String EXTRA_IS_PARKING = "EXTRA_IS_PARKING";
	public static final String EXTRA_NO_INTENT_ANIM = "NO_INTENT_ANIM";
	public static final String EXTRA_NUMBER = "NUMBER";
	public static final String EXTRA_OBJECT = "OBJECT";
	public static final String EXTRA_OBJECT_LIST = "OBJECT_LIST";
	public static final String EXTRA_POPUP = "EXTRA_POPUP";
	public static final String EXTRA_SORT_TYPE = "SORT_TYPE";
	public static final String EXTRA_TAB_POSITION = "EXTRA_TAB_POSITION";
	public static final String EXTRA_TEXT = "TEXT";
	public static final String EXTRA_TEXT_LIST = "TEXT_LIST";
	public static final String EXTRA_TITLE = "EXTRA_TITLE";
	public static final String EXTRA_TYPE = "TYPE";
	public static final String EXTRA_TYPE_IMG = "TYPE_IMG";
	public static final String EXTRA_TYPE_SEARCH = "TYPE_SEARCH";
	public static final String EXTRA_URL = "EXTRA_URL";
	public static final String EXTRA_WINGMENU = "WINGMENU";
	
	/**
	 * Created lazily on the first getInstance call.
	 */
	private static XIntentManager sInstance = null;
	
	/**
	 * Screens started through this class, in launch order, so the last element is the current
	 * screen; pops remove from the end.
	 */
	private ArrayList<ClassMap> mClassArray = new ArrayList<ClassMap>();
	/**
	 * Extras waiting to be copied into the next Intent built by set.
	 */
	private ArrayList<ExtraParam> mExtras = new ArrayList<ExtraParam>();
	// Blocks further pushes until the transition delay has passed
	private boolean mBlock = false;
	/**
	 * Length of the push block in milliseconds, posted as a delay on mHandler.
	 */
	private int mIntentAniTime = 400;
	/**
	 * The no-argument Handler uses the Looper of the thread that creates the singleton, so the
	 * unblock Runnable runs on that thread.
	 */
	private Handler mHandler = new Handler();
	private Activity mLastActivity;
	
	protected class ClassMap {
		protected String simpleName;
		protected Class<?> className;
		
		public ClassMap(String simpleName, Class<?> className ) {
			this.simpleName = simpleName;
			this.className= className;
		}
	}
	
	public static XIntentManager getInstance() {
		if (null == sInstance) {
			sInstance = new XIntentManager();
		}
		return sInstance;
	}
	
	/**
	 * Empties the queued extras so they do not reach later intents.
	 */
	private void init() {
		mExtras.clear();
	}
	
	/**
	 * Writes the list size and each recorded simple name to the debug log; the argument is not
	 * included in the output.
	 */
	private void log(String str) {

		L.getInstance().d(TAG, "com.store.point" + " log size " + mClassArray.size());
		
		for (int i = 0; i < mClassArray.size(); i++) {
			L.getInstance().d(TAG, "com.store.point" + " log " + mClassArray.get(i).simpleName);
		}
	}
	
	public static String TAG = XIntentManager.class.getSimpleName();
	
	/**
	 * Returns null when nothing is recorded; otherwise returns the simple name, or action string,
	 * of the newest entry.
	 */
	public String getForeGroundActivityName() {
		if(null == mClassArray || true == mClassArray.isEmpty()) {
			return null;
		}
		else {
			return mClassArray.get(mClassArray.size()-1).simpleName;
		}
	}
	
	/**
	 * A push made while the block is active is dropped with only a log line, so a double tap
	 * starts one screen.
	 */
	public void push(Activity activity, Class<?> cls, boolean finish) {
		if( mBlock ) {
			Log.d(TAG, "push() is block:");
			return;
		}
		
		Intent intent = set(activity, cls, finish);
		log("push");
		activity.startActivity(intent);
	}
	
	public void pushNoAni(Activity activity, Class<?> cls, boolean finish) {
		pushNoAni(activity, cls, finish, -1);
	}
	/**
	 * Only a positive nFlags is added to the Intent, so the -1 passed by the shorter overload adds
	 * no flags.
	 */
	public void pushNoAni(Activity activity, Class<?> cls, boolean finish, int nFlags) {
		if( mBlock )
			return;
		
		Intent intent = set(activity, cls, finish);
		
		if(0 < nFlags) {
			intent.addFlags(nFlags);
		}
		
		log("push");
		activity.startActivity(intent);
		// Passing 0 for both animations turns off the transition for this launch.
		activity.overridePendingTransition(0, 0);
	}
	
	public void push(Activity activity, Class<?> cls, boolean finish, int nFlags, boolean backAni) {
		if( mBlock )
			return;
		
		Intent intent = set(activity, cls, finish);
		
		log("push");
		if(0 < nFlags) {
			intent.addFlags(nFlags);
		}
		activity.startActivity(intent);
		
		if( !backAni )
			activity.overridePendingTransition(0, 0);
	}
	
	/**
	 * Here the transition is turned off when aniBack is true; isCurrentClear is passed to set and
	 * only decides whether queued extras are cleared.
	 */
	public void pushForResult(Activity activity, Class<?> cls, int requestCode, boolean isCurrentClear, boolean aniBack, int nFlags) {
		if( mBlock )
			return;
		
		Intent intent = set(activity, cls, isCurrentClear);
		log("pushForResult");
		if(0 < nFlags) {
			intent.addFlags(nFlags);
		}
		activity.startActivityForResult(intent, requestCode);
		if( aniBack )
			activity.overridePendingTransition(0, 0);
	}
	
	/**
	 * backStart and backEnd are animation resources that override the transition right after the
	 * launch.
	 */
	public void pushForResult(Activity activity, Class<?> cls, int requestCode, boolean isCurrentClear, int nFlags, int backStart, int backEnd) {
		if( mBlock )
			return;
		
		Intent intent = set(activity, cls, isCurrentClear);
		log("pushForResult");
		if(0 < nFlags) {
			intent.addFlags(nFlags);
		}
		activity.startActivityForResult(intent, requestCode);
		activity.overridePendingTransition(backStart, backEnd);
	}

	public void doCallToNumber(Activity act, String telNo) {
		act.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + telNo)));
	}
	
	public void doLinkWebUrl(Activity act, String url) {
		StringBuffer sb = new StringBuffer();
		
		if( null != url && 0 < url.length() ) {
			if( !url.contains("https://") && !url.contains("http://")) {
				sb.append("http://");
				sb.append(url);
			}
			else {
				sb.append(url);
			}
			
			url = sb.toString();
			act.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
		}
	}
	
	public void redirectLink(Context context, String url) {
		// YouTube links are checked first, so an https YouTube address opens the YouTube app and
		// never reaches the browser branch below.
		if (url.contains("://youtu.be/") || url.contains("youtube.com/watch?v=")) {
			// Any failure, such as a missing app, ends the call without starting anything.
			try {
				String videoId = extractVideoIdFromUrl(url);
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("vnd.youtube://" + videoId));
				intent.setPackage("com.google.android.youtube");
				context.startActivity(intent);
			} 
			catch (Exception e) {
				
			}
			return;
		}
		else if (url.contains("http://") || url.contains("https://")) {
			try {
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));

				// Prefers the stock browser, then Chrome; if neither is installed, no package is
				// set and the system picks a handler.
				if(Tool.isPackageInstalled(context, "com.android.browser")) {
					intent.setPackage("com.android.browser");
				}
				else if (Tool.isPackageInstalled(context, "com.android.chrome")) {
					intent.setPackage("com.android.chrome");
				}
				
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				
				context.startActivity(intent);	
			} catch (ActivityNotFoundException e) {
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
			}
			
			return;
		}
		else if (url.contains("market://")) {
			try {
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				context.startActivity(intent);	
			} catch (ActivityNotFoundException e) {
				
			}
		}
	}
	
	public void pushWithActionForResult(Activity activity, String action, int requestCode) {
		if(mBlock) {
			return;
		}
		Intent intent = set(activity, action);
		log("pushWithActionForResult");
		activity.startActivityForResult(intent, requestCode);
	}

	public void pushWithActionForResult(Activity activity, String action, int requestCode, int nFlags) {
		if(mBlock) {
			return;
		}
		Intent intent = set(activity, action);
		log("pushWithActionForResult");
		if(0 < nFlags) {
			intent.addFlags(nFlags);
		}
		activity.startActivityForResult(intent, requestCode);
	}

	/**
	 * Sets the block before building the Intent and posts a Runnable that clears it after
	 * mIntentAniTime, which is 400 ms by default. When finish is false, the queued extras stay in
	 * mExtras and are added again to the next Intent.
	 */
	private Intent set(Activity activity, Class<?> cls, boolean finish) {
		
		mBlock = true;
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				mBlock = false;
				Log.d(TAG, "set(activity) delay : mBlock:" + mBlock);
			}
		}, mIntentAniTime);
		
		// The entry is recorded before the launch, so it stays in the list even if startActivity
		// throws.
		mClassArray.add(new ClassMap(cls.getSimpleName(), cls));
		
		Intent intent = new Intent(activity, cls);
		
		Log.d(TAG, "set() intent or action : "	+ cls.getSimpleName());
		
		if(0 <mExtras.size() ) {
			for (ExtraParam extra : mExtras) {
				Log.d(TAG, "ExtraParam name:" + extra.name + ", value:" + extra.value);
				extra.put(intent);
			}
		} else {
			Log.d(TAG, "NoExtra ");
		}
		
		if (finish)
			init();

		return intent;
	}
	
	/**
	 * The action string is stored as the name with a null class. Unlike the class overload, this
	 * overload always clears queued extras.
	 */
	private Intent set(Activity activity, String action) {
		
		mBlock = true;
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				mBlock = false;
			}
		}, mIntentAniTime);
		
		mClassArray.add(new ClassMap(action, null));
		
		Intent intent = new Intent(action);
		for (ExtraParam extra : mExtras) {
			extra.put(intent);
		}
		init();

		return intent;
	}
	
	public void putExtra(String name, Object value) {
		mExtras.add(new ExtraParam(name, value, false));
	}
	
	public void putExtraParcelable(String name, Object value) {
		mExtras.add(new ExtraParam(name, value, true));
	}
	
	/**
	 * An empty list is left as it is, but the activity is still finished.
	 */
	public void pop(Activity activity) {
		
		if (0 < mClassArray.size()) {
			mClassArray.remove(mClassArray.size() - 1);
		}

		log("pop");
		activity.finish();
	}

	public void pop(Activity activity, int enterAnim, int exitAnim) {

		if (0 < mClassArray.size()) {
			mClassArray.remove(mClassArray.size() - 1);
		}

		log("pop");
		activity.finish();
		activity.overridePendingTransition(enterAnim, exitAnim);
	}

	public void popForNoAnim(Activity activity) {

		if(0 < mClassArray.size()) {
			mClassArray.remove(mClassArray.size() -1);
		}

		log("pop");
		if(null != activity) {
			activity.finish();
		}
	}

	public void popForFake(Activity activity) {

		if(0 < mClassArray.size()) {
			mClassArray.remove(mClassArray.size() -1);
		}

		log("pop");
		activity.finish();

		activity.overridePendingTransition(0, 0);
	}
	
	/**
	 * number counts back from the end, so 1 removes the newest entry and 2 removes the one below
	 * it; only one entry is removed.
	 */
	public void pop(Activity activity,  int number){

		if( 0 < mClassArray.size()) {
			mClassArray.remove(mClassArray.size() - number);
		}
		
		activity.finish();
	}
	
	/**
	 * Walks backwards so removals do not shift the indexes still to be checked. Every entry whose
	 * simple name matches, ignoring case, is removed.
	 */
	protected void remove(Class<?> cls) {
		for( int i = mClassArray.size() - 1; i >= 0; i-- ) {
			if( cls.getSimpleName().equalsIgnoreCase(mClassArray.get(i).simpleName) ) {
				mClassArray.remove(i);
			}
		}
	}
	
	/**
	 * True only when no screen is recorded.
	 */
	public boolean isFirstActivity() {
		return ( null != mClassArray && 0 == mClassArray.size() ? true : false ); 
	}
	
	public class ExtraParam {
		boolean isParcelable = false;
		String name;
		Object value;

		public ExtraParam(String name, Object value, boolean isParcel) {
			this.name = name;
			this.value = value;
			isParcelable = isParcel;
		}

		/**
		 * With the parcelable flag set, the value must be an ArrayList or a Parcelable, or the
		 * cast throws. Otherwise the first matching type in the chain decides the putExtra
		 * overload, and a value of any other type, or null, is not added.
		 */
		public void put(Intent intent) {
			if (isParcelable) {
				if (value instanceof ArrayList<?>) {
					intent.putExtra(name, (ArrayList<?>) value);
				} else {
					intent.putExtra(name, (Parcelable) value);
				}
			} else {
				if (value instanceof String) {
					intent.putExtra(name, (String) value);
				} else if (value instanceof Integer) {
					intent.putExtra(name, (Integer) value);
				} else if (value instanceof Long) {
					intent.putExtra(name, (Long) value);
				} else if (value instanceof Float) {
					intent.putExtra(name, (Float) value);
				} else if (value instanceof Double) {
					intent.putExtra(name, (Double) value);
				} else if (value instanceof Boolean) {
					intent.putExtra(name, (Boolean) value);
				} else if (value instanceof Character) {
					intent.putExtra(name, (Character) value);
				} else if (value instanceof Uri) {
					intent.putExtra(name, (Uri) value);
				} else if (value instanceof String[]) {
					intent.putExtra(name, (String[]) value);
				} else if (value instanceof ArrayList<?>) {
					intent.putExtra(name, (ArrayList<?>) value);
				} else if (value instanceof HashMap<?, ?>) {
					intent.putExtra(name, (HashMap<?, ?>) value);
				}
			}
		}
	}
	
	/**
	 * Clears the push block at once instead of waiting for the delayed Runnable.
	 */
	public void setBlockCancelForTransparentActivity() {
		mBlock = false;
		Log.d(TAG, "setBlockCancelForTransparentActivity() : mBlock:" + mBlock );
	}
	
	/**
	 * The dots in these patterns are unescaped, so they match any character.
	 */
	final static String youTubeUrlRegEx = "^(https?)?(://)?(www.)?(m.)?((youtube.com)|(youtu.be))/";
	final static String[] videoIdRegex = { "\\?vi?=([^&]*)", "watch\\?.*v=([^&]*)", "(?:embed|vi?)/([^/?]*)", "^([A-Za-z0-9_\\-]*)" };
	
	public static String extractVideoIdFromUrl(String url) {
	    String youTubeLinkWithoutProtocolAndDomain = youTubeLinkWithoutProtocolAndDomain(url);

	    for(String regex : videoIdRegex) {
	        Matcher matcher = Pattern.compile(regex).matcher(youTubeLinkWithoutProtocolAndDomain);
	        
	        if(matcher.find()) {
	            return matcher.group(1);
	        }
	    }
	    
	    return null;
	}
	
	private static String youTubeLinkWithoutProtocolAndDomain(String url) {
	    Pattern compiledPattern = Pattern.compile(youTubeUrlRegEx);
	    Matcher matcher = compiledPattern.matcher(url);

	    if(matcher.find()){
	        // String.replace removes every occurrence of the matched prefix, not only the leading
	        // one.
	        return url.replace(matcher.group(), "");
	    }
	    return url;
	}
}
