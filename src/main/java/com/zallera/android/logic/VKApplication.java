/*
 * Application subclass that prepares the process and stores its state. A static block registers a
 * JCA provider for VPN certificates and loads native libraries before any instance exists.
 * onCreate keeps the application context in a static field and configures the shared image loader.
 * The static helpers all read that field, so they work only after onCreate has run. The helpers
 * read and write the "zallera" shared preferences file: a first-install flag, a purchase record
 * stored as JSON, and a service address.
 */
package com.zallera.android.logic;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.anjlab.android.iab.v3.PurchaseData;
import com.anjlab.android.iab.v3.PurchaseState;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.zallera.android.security.LocalCertificateKeyStoreProvider;
import com.zallera.android.util.StringUtil;

import java.security.Security;
import java.util.Locale;

public class VKApplication extends Application
{
    static {
        /* add our JCA provider to access VPN certificates */
        Security.addProvider(new LocalCertificateKeyStoreProvider());

        // Below JELLY_BEAN_MR2 the strongSwan libraries are loaded one by one, so they are already
        // in the process when androidbridge is loaded last.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2)
        {
            /* required libraries for strongSwan */
            System.loadLibrary("strongswan");
            System.loadLibrary("tpmtss");
            System.loadLibrary("tncif");
            System.loadLibrary("tnccs");
            System.loadLibrary("imcv");
            System.loadLibrary("charon");
            System.loadLibrary("ipsec");
        }

        /* native glue code */
        System.loadLibrary("androidbridge");
    }

    /**
     * Stays null until onCreate. Every helper below except getLocationContry dereferences it
     * without a check and throws NullPointerException if called earlier.
     */
    private static Context mContext = null;

    @Override
    public void onCreate()
    {
        super.onCreate();
        // Must be set before initImageLoader and before any static helper is used.
        mContext = getApplicationContext();
        initImageLoader(mContext);
    }

    public static Context getContext()
    {
        return mContext;
    }

    public static void initImageLoader(Context context)
    {
        // Two worker threads run just below normal priority in FIFO order. Each image URI is kept
        // at one size in a 9 MiB LRU memory cache (9437184 bytes), with a 32 MiB disk cache.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                .denyCacheImageMultipleSizesInMemory()
                .threadPoolSize(2)
                .threadPriority(Thread.NORM_PRIORITY-1)
                .tasksProcessingOrder(QueueProcessingType.FIFO)
                .memoryCache(new LruMemoryCache(9 * 1024 * 1024))
                .memoryCacheSize(9 * 1024 * 1024)
                .memoryCacheSizePercentage(15)
                .diskCacheSize(32 * 1024 * 1024)
                .build();
        ImageLoader.getInstance().init(config);
    }

    /**
     * Returns the country code of the configured locale, such as "US". Any exception, including a
     * null context before onCreate, is swallowed and gives "".
     */
    public static String getLocationContry()
    {
        String country = "";
        try {
            Resources resources = VKApplication.getContext().getResources();
            Configuration configuration = resources.getConfiguration();
            Locale systemLocale = configuration.locale;
            systemLocale.getDisplayCountry();
            country = systemLocale.getCountry();
            systemLocale.getLanguage();
        } catch (Exception e) {
        }
        return country;
    }

    /**
     * Returns "" when no TelephonyManager is available.
     */
    public static String getTelCompany()
    {
        String company = "";
        TelephonyManager manager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
        if (manager != null) {
            company = manager.getNetworkOperatorName();
        }
        return company;
    }

    /**
     * Returns true unless the stored flag is exactly "YES", which only setFirstInstall writes. The
     * first launch sees true and later launches see false.
     */
    public static boolean isFirstInstall()
    {
        SharedPreferences pref = mContext.getSharedPreferences("zallera", Context.MODE_PRIVATE);
        if (pref != null)
        {
            String firstInstall = pref.getString("_vpc_install__", "");
            if (!StringUtil.isNull(firstInstall) && firstInstall.equals("YES"))
                return false;
        }
        return true;
    }

    /**
     * commit writes synchronously; the method returns true whether or not the write succeeded.
     */
    public static boolean setFirstInstall()
    {
        SharedPreferences pref = mContext.getSharedPreferences("zallera", Context.MODE_PRIVATE);
        if (pref != null)
        {
            SharedPreferences.Editor prefEditor = pref.edit();
            prefEditor.putString("_vpc_install__", "YES");
            prefEditor.commit();
        }
        return true;
    }

    /**
     * True only when a stored record parses and its state is PurchasedSuccessfully.
     */
    public static boolean isPurchased()
    {
        PurchaseData purchaseData = getPurchaseData();
        return ((purchaseData != null) && (purchaseData.purchaseState == PurchaseState.PurchasedSuccessfully));
    }

    public static PurchaseData getPurchaseData()
    {
        PurchaseData purchaseData = null;
        SharedPreferences pref = mContext.getSharedPreferences("zallera", Context.MODE_PRIVATE);
        if(pref != null)
        {
            // With nothing stored, the empty default makes Gson return null. Malformed JSON makes
            // fromJson throw, and the exception is not caught here.
            String purchaseDataJSON = pref.getString("purchase_data", "");
            if (purchaseDataJSON != null)
            {
                Gson gson = new Gson();
                purchaseData = gson.fromJson(purchaseDataJSON, PurchaseData.class);
            }
        }
        return purchaseData;
    }

    /**
     * Passing null stores no JSON, so getPurchaseData later returns null and isPurchased returns
     * false.
     */
    public static void setPurchaseData(PurchaseData purchaseData)
    {
        SharedPreferences pref = mContext.getSharedPreferences("zallera", Context.MODE_PRIVATE);
        if (pref != null)
        {
            String purchaseDataJSON = null;
            if (purchaseData != null)
            {
                Gson gson = new Gson();
                purchaseDataJSON = gson.toJson(purchaseData);
            }
            SharedPreferences.Editor prefEditor = pref.edit();
            prefEditor.putString("purchase_data", purchaseDataJSON);
            prefEditor.commit();
        }
    }

    /**
     * Returns "" when no address has been saved and null only if the preferences object is null.
     */
    public static String getServiceAddress()
    {
        String serviceURL = null;
        SharedPreferences pref = mContext.getSharedPreferences("zallera", Context.MODE_PRIVATE);
        if(pref != null)
        {
            serviceURL = pref.getString("srv_addr", "");
        }
        return serviceURL;
    }

    public static void setServiceAddress(String svrAddr)
    {
        SharedPreferences pref = mContext.getSharedPreferences("zallera", Context.MODE_PRIVATE);
        if (pref != null)
        {
            SharedPreferences.Editor prefEditor = pref.edit();
            prefEditor.putString("srv_addr", svrAddr);
            prefEditor.commit();
        }
    }
}
