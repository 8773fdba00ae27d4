package com.jaltelor.limitphonetime;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.jaltelor.limitphonetime.Application.GlobalApplication;

import java.util.concurrent.Callable;

import okhttp3.mockwebserver.MockWebServer;

/** Points the app's backend setting at a MockWebServer and waits on work of other threads. */
public class TestSupport {

    public static void useBackend(MockWebServer server) {
        GlobalApplication.getInstance().getSp().edit()
                .putString(GlobalApplication.SERVER_URL, "http://" + server.getHostName() + ":" + server.getPort()).commit();
    }

    /** Runs the main looper until the condition holds, for at most 10 s. */
    public static void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                fail("condition not met in 10 s");
            }
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
