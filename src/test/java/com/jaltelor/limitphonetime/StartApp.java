/*
 * Launches one activity of the app at a fixed 360×640 dp xhdpi screen with native graphics. It
 * lets the main looper run for a second and draws the window's decor view into a PNG.
 */
package com.jaltelor.limitphonetime;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;


import com.jaltelor.limitphonetime.Application.GlobalApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app in its host, Robolectric: launches the manifest's MAIN/LAUNCHER activity (or the
 * one named by -Dactivity=.activity.SomeActivity), lets it draw and writes target/screen.png.
 * The backend address is -Dbackend (default http://127.0.0.1:8080, the stand-in in stubs/backend).
 * Not part of the test pass; see README.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The backend address is written before the activity is built, so any request made at
        // start uses it.
        GlobalApplication.getInstance().getSp().edit()
                .putString(GlobalApplication.SERVER_URL, System.getProperty("backend", "http://127.0.0.1:8080")).commit();
        // The package manager's launch intent names the activity declared as MAIN/LAUNCHER in the
        // manifest.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        String name = System.getProperty("activity");
        if (name != null && !name.isEmpty()) {
            // A leading dot is prefixed with the application's package name. For example,
            // ".activity.ShadesActivity" becomes that package name followed by
            // ".activity.ShadesActivity"; any other value is taken as a full class name.
            intent = new Intent().setComponent(new ComponentName(context, name.startsWith(".") ? context.getPackageName() + name : name));
        }
        // asSubclass throws a ClassCastException when the named class is not an Activity.
        Class<? extends Activity> activityClass = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(activityClass, intent).setup().get();
        // One second of looper time lets delayed work and first drawing settle before the capture.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));

        View root = activity.getWindow().getDecorView();
        // The bitmap matches the laid-out decor view. createBitmap throws if either size is 0.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory; FileOutputStream fails if "target" does
        // not exist there.
        File png = new File("target/screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("started " + activityClass.getName() + ", screen written to " + png.getAbsolutePath());
    }
}
