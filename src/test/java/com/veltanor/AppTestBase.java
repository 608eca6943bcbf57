package com.veltanor;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;

import com.veltanor.backend.BackendServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

import java.nio.file.Paths;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part shared by the tests and the start: the backend stand-in on a free loopback port,
 * the JVM's proxy pointed at it, and launching screens the way the app starts them.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected static BackendServer server;

    @Before
    public void startBackend() throws Exception {
        if (server == null)
            server = BackendServer.start(0);
        // JVM-wide: classes in another Robolectric sandbox hold their own stand-in
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.port()));
        server.reset();
        // one place for the whole run, as on a device: FileProvider keeps the roots it first saw
        ShadowEnvironment.setExternalStorageDirectory(Paths.get("target", "external-storage").toAbsolutePath());
    }

    /** Lets the screens' background requests end in this test, not in the next test's set-up. */
    @After
    public void finishRequests() {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        waitFor(() -> pool.getActiveCount() == 0 && pool.getQueue().isEmpty());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds (background requests and timers run on real threads). */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        fail("condition not reached in 10 s");
    }

    /** The next activity the app started, or null. */
    protected static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Waits for the app to start an activity and creates it as the system would. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T follow() {
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = nextStarted()) != null);
        try {
            Class<T> type = (Class<T>) Class.forName(next[0].getComponent().getClassName());
            ActivityController<T> controller = Robolectric.buildActivity(type, next[0]);
            return controller.setup().get();
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

    /** Measures each view with at most 1000 x 1000 px: wrapping little or no content, each side must come out smaller. */
    protected static void assertWrapsContent(View... views) {
        int spec = View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.AT_MOST);
        for (View v : views) {
            v.measure(spec, spec);
            assertTrue(v.getClass().getSimpleName() + " " + v.getMeasuredWidth() + "x" + v.getMeasuredHeight(), v.getMeasuredWidth() < 1000 && v.getMeasuredHeight() < 1000);
        }
    }

    /** Starts the edition's launcher entry (its IntroActivity) and follows it to the screen it opens. */
    protected static Activity launch(String edition) {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        for (android.content.pm.ResolveInfo info : RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0)) {
            if (info.activityInfo.name.startsWith("com.veltanor." + edition + ".")) {
                Intent intent = new Intent(main).setClassName(info.activityInfo.packageName, info.activityInfo.name);
                RuntimeEnvironment.getApplication().startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                Activity intro = follow();
                assertNotNull(intro);
                return follow();
            }
        }
        throw new AssertionError("no launcher entry for " + edition);
    }
}
