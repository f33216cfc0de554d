package braterio.ir.brilclub;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import vendor.VendorService;

/** Starts the vendor stand-in for each test and drives the app's screens as a user would. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected VendorService vendor;
    protected MyApplication app;
    private NetworkInfo network;
    private static ThreadPoolExecutor worker;

    @Before
    public void startVendor() throws Exception {
        vendor = VendorService.start();
        app = (MyApplication) RuntimeEnvironment.getApplication();
        // The loaders' background work runs on a worker thread, as on the phone; idle() waits for it
        worker = new ThreadPoolExecutor(1, 1, 0, TimeUnit.SECONDS, new LinkedBlockingQueue<>());
        ShadowPausedAsyncTask.overrideExecutor(worker);
    }

    @After
    public void stopVendor() {
        vendor.stop();
        worker.shutdownNow();
    }

    /** Runs the worker's tasks and the main thread's messages until neither has any left. */
    protected static void idle() {
        do {
            try {
                worker.submit(() -> { }).get();
            } catch (Exception e) {
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idle();
        } while (worker.getTaskCount() != worker.getCompletedTaskCount());
    }

    protected static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    /** Opens the screen that the given one started last. */
    protected static <T extends Activity> T follow(Activity from) throws Exception {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull("no screen started", next);
        return open(next);
    }

    /** Opens the screen that the intent names. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T open(Intent intent) throws Exception {
        Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The message of the last support or framework dialog shown. */
    protected static String dialogMessage() {
        Dialog d = ShadowDialog.getLatestDialog();
        assertNotNull("no dialog", d);
        idle();
        return ((TextView) d.findViewById(android.R.id.message)).getText().toString();
    }

    /** The class name of the screen that the given one started last, or null. */
    protected static String nextScreen(Activity from) {
        Intent next = shadowOf(from).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    protected Login start() {
        return Robolectric.buildActivity(Login.class).setup().get();
    }

    /** Signs in from the start screen and returns the profile it opens. */
    protected profile signIn(String account, String password) throws Exception {
        Login login = start();
        type(login, account, password);
        return follow(login);
    }

    protected static void type(Login login, String account, String password) {
        ((TextView) login.findViewById(R.id.login_account)).setText(account);
        ((TextView) login.findViewById(R.id.login_password)).setText(password);
        click(login, R.id.login_ok);
    }

    protected void online(boolean on) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (network == null) network = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(on ? network : null);
    }
}
