/*
 * STAND-IN for the Android system's part, which Robolectric leaves to its host: it runs the API
 * server stand-in, creates the Picasso provider, creates the services that the app binds or starts
 * and delivers their start intents, answers the system services that VpnService.Builder asks
 * ("package" for per-app rules, "vpn_management" for the tunnel, a pipe's end), and keeps the main
 * looper and the clock going.
 */
package com.zallera.android.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.IPackageManager;
import android.content.pm.PackageManager;
import android.net.IVpnManager;
import android.os.IInterface;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;

import com.zallera.android.logic.VpnStateService;
import com.zallera.android.logic.ZalleraVpnService;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Array;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.util.ReflectionHelpers;

public class AppHost {
    public static final int API_PORT = 3000;
    private static Process sApiServer;

    public final Application app = RuntimeEnvironment.getApplication();
    public final VpnStateService stateService;
    private ServiceController<ZalleraVpnService> mVpnService;

    /** Starts the API stand-in if it is not running, and the services for this application. */
    public AppHost() {
        startApiServer();
        // a click's re-enabling is posted to the main looper, which Robolectric empties between tests
        ReflectionHelpers.setStaticField(DebouncingOnClickListener.class, "enabled", true);
        app.getContentResolver().acquireContentProviderClient("com.zallera.android.com.squareup.picasso").close();
        stateService = Robolectric.buildService(VpnStateService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, VpnStateService.class),
                new ComponentName(app, VpnStateService.class), stateService.onBind(null));
        addSystemService("package", IPackageManager.class, "getApplicationInfo", (proxy, method, args) -> {
            try {
                return app.getPackageManager().getApplicationInfo((String) args[0], 0);
            } catch (PackageManager.NameNotFoundException e) {
                return null;
            }
        });
        addSystemService(Context.VPN_MANAGEMENT_SERVICE, IVpnManager.class, "establishVpn", (proxy, method, args) -> {
            ParcelFileDescriptor[] pipe = ParcelFileDescriptor.createPipe();
            pipe[1].close();
            return pipe[0];
        });
    }

    /** A system service that answers the named method and every other one with its default. */
    private static <T extends IInterface> void addSystemService(String name, Class<T> type, String answered, InvocationHandler answer) {
        ShadowServiceManager.addBinderService(name, type, type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type},
                (proxy, method, args) -> {
                    if (method.getName().equals(answered)) {
                        return answer.invoke(proxy, method, args);
                    }
                    Class<?> result = method.getReturnType();
                    return result.isPrimitive() && result != void.class ? Array.get(Array.newInstance(result, 1), 0) : null;
                })));
    }

    public static synchronized void startApiServer() {
        if (isListening()) {
            return;
        }
        try {
            String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
            sApiServer = new ProcessBuilder(java, "-cp", System.getProperty("java.class.path"), "stubs/ApiServer.java")
                    .inheritIO().start();
            Runtime.getRuntime().addShutdownHook(new Thread(sApiServer::destroy));
            for (int i = 0; i < 300 && !isListening(); i++) {
                Thread.sleep(100);
            }
        } catch (IOException | InterruptedException e) {
            throw new IllegalStateException("API stand-in did not start", e);
        }
        if (!isListening()) {
            throw new IllegalStateException("API stand-in did not start");
        }
    }

    private static boolean isListening() {
        try (Socket socket = new Socket()) {
            socket.connect(new InetSocketAddress("127.0.0.1", API_PORT), 200);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Runs the main looper, moving the clock on by 100 ms a round, and delivers started services,
     * until the condition holds; false when it still does not after timeoutMs of real time.
     */
    public boolean waitFor(BooleanSupplier condition, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            deliverStartedServices();
            if (condition.getAsBoolean()) {
                return true;
            }
            if (System.currentTimeMillis() > end) {
                return false;
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
    }

    /** The app's started intents for the VPN service reach it, as the system would deliver them. */
    public void deliverStartedServices() {
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            if (intent.getComponent() != null
                    && ZalleraVpnService.class.getName().equals(intent.getComponent().getClassName())) {
                if (mVpnService == null) {
                    mVpnService = Robolectric.buildService(ZalleraVpnService.class).create();
                }
                mVpnService.withIntent(intent).startCommand(0, 0);
            }
        }
    }

    /** The VPN service the system created for the app's start intents, or null. */
    public ZalleraVpnService vpnService() {
        return mVpnService == null ? null : mVpnService.get();
    }

    /** The next activity the app started, or null. */
    public Intent nextStartedActivity() {
        return shadowOf(app).getNextStartedActivity();
    }

    /** The texts of the screen's visible text views, top to bottom. */
    public static String describe(Activity activity) {
        StringBuilder sb = new StringBuilder();
        describe(activity.getWindow().getDecorView(), sb);
        return sb.toString();
    }

    private static void describe(View view, StringBuilder sb) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            sb.append("[").append(((TextView) view).getText()).append("] ");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                describe(((ViewGroup) view).getChildAt(i), sb);
            }
        }
    }
}
