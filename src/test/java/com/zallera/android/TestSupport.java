/*
 * Helpers shared by the tests. One reads a screen's private listener by reflection, one builds a
 * purchase record as the billing library would, and one loads the app config from a JSON file.
 */
package com.zallera.android;

import com.anjlab.android.iab.v3.PurchaseInfo;
import com.anjlab.android.iab.v3.TransactionDetails;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.zallera.android.data.AppConfigData;
import com.zallera.android.network.NetManagerListener;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.UUID;

import org.robolectric.util.ReflectionHelpers;

public class TestSupport {

    /** The activity's or fragment's _netManagerListener. */
    public static NetManagerListener listenerOf(Object screen) {
        // The field is looked up by name at run time, so renaming it breaks callers when the tests
        // run rather than when they compile.
        return ReflectionHelpers.getField(screen, "_netManagerListener");
    }

    /** A purchase as the billing library reports it, with a token of its own. */
    public static TransactionDetails purchase(String productId, long purchaseTimeMs) {
        // The orderId from nanoTime and the random UUID token make two purchases built in one test
        // differ.
        String json = "{\"orderId\":\"GPA." + System.nanoTime() + "\",\"packageName\":\"com.zallera.android\","
                + "\"productId\":\"" + productId + "\",\"purchaseTime\":" + purchaseTimeMs + ",\"purchaseState\":0,"
                + "\"purchaseToken\":\"" + UUID.randomUUID() + "\",\"autoRenewing\":true}";
        return new TransactionDetails(new PurchaseInfo(json, "signature"));
    }

    /** The app_cfg that the API stand-in hands out. */
    public static AppConfigData appConfig() throws Exception {
        // The path is relative to the test run's working directory. The file is read as UTF-8, and
        // only its app_cfg member is mapped.
        JsonObject data = new Gson().fromJson(new String(Files.readAllBytes(Paths.get("stubs/api-data.json")), "UTF-8"), JsonObject.class);
        return new Gson().fromJson(data.get("app_cfg"), AppConfigData.class);
    }
}
