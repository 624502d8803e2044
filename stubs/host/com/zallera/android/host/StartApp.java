/*
 * The start command (README): launches the app as a launcher would, under Robolectric, against the
 * API stand-in, prints what each screen shows and saves PNGs of them in target/.
 */
package com.zallera.android.host;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ImageView;

import com.zallera.android.R;

import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        AppHost host = new AppHost();
        Intent launch = host.app.getPackageManager().getLaunchIntentForPackage(host.app.getPackageName());
        assertNotNull("no launcher activity in the manifest", launch);
        // A launcher hands this intent to the system, which starts the activity; under Robolectric
        // nothing does, so its class is built here.
        Activity intro = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        ImageView logo = intro.findViewById(R.id.logo);
        host.waitFor(() -> logo.getDrawable() != null, 3000);
        host.waitFor(() -> false, 300); // Picasso's fade-in
        show("intro", intro);

        Intent[] next = new Intent[1];
        assertTrue("the intro did not move on", host.waitFor(() -> (next[0] = host.nextStartedActivity()) != null, 20000));
        // The intro's started intent is likewise only recorded, so it is built here too.
        Activity main = Robolectric.buildActivity(
                Class.forName(next[0].getComponent().getClassName()).asSubclass(Activity.class), next[0]).setup().get();
        host.waitFor(() -> false, 1000);
        show("main", main);
    }

    private static void show(String name, Activity activity) throws Exception {
        System.out.println("== " + activity.getClass().getSimpleName() + ": " + AppHost.describe(activity));
        View root = activity.getWindow().getDecorView().getRootView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (OutputStream out = new FileOutputStream("target/" + name + ".png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("   saved target/" + name + ".png");
    }
}
