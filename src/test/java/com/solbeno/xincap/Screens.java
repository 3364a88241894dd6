package com.solbeno.xincap;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.solbeno.xincap.activity.ActivityDetailActivity;
import com.solbeno.xincap.activity.MainActivity;
import com.solbeno.xincap.activity.SplashActivity;
import com.solbeno.xincap.utils.XmlSaveUtils;
import com.solbeno.xincap.volley.RequestManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;

import stubserver.Server;

/**
 * What the screen tests share: the replacement server, waiting for Volley's answers, and the
 * screens the app starts.
 */
public final class Screens {

    private static Server server;

    private Screens() {
    }

    /**
     * The replacement server on the port that surefire points the app at, back at its starting
     * content, and the app logged out.
     */
    public static Server server() {
        if (server == null) {
            server = Server.start(URI.create(System.getProperty("xincap.web")).getPort());
        } else {
            server.reset();
        }
        App.mUser.reset();
        return server;
    }

    /** Runs the main looper until the condition holds; Volley answers from its own threads. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("the screen never got there");
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The text the screen's view with this id shows. */
    public static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** The text the view with this id inside the given view shows. */
    public static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    public static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Waits for the toast with this text. */
    public static void waitForToast(String text) {
        waitFor(() -> text.equals(toast()));
    }

    /** Waits until the app starts the given screen, and returns its intent. */
    public static Intent started(Class<? extends Activity> screen) {
        final Intent[] found = new Intent[1];
        waitFor(() -> {
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            while (next != null && (next.getComponent() == null
                    || !screen.getName().equals(next.getComponent().getClassName()))) {
                next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            }
            found[0] = next;
            return next != null;
        });
        return found[0];
    }

    /** Opens the detail screen of the event with this id and waits until it shows the event. */
    public static ActivityController<ActivityDetailActivity> event(int id) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityDetailActivity.class);
        intent.putExtra("activityId", id);
        ActivityController<ActivityDetailActivity> c = Robolectric.buildActivity(ActivityDetailActivity.class, intent).setup();
        waitFor(() -> text(c.get(), R.id.textViewName).length() > 0);
        return c;
    }

    /** Starts the screen of the intent through its whole start-up. */
    public static <T extends Activity> T open(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /**
     * Logs in as the launcher does with a saved account, and opens the main screen it starts.
     */
    public static MainActivity login(String mobile, String password) {
        XmlSaveUtils save = new XmlSaveUtils(RuntimeEnvironment.getApplication());
        save.set("mobile", mobile);
        save.set("password", password);
        Robolectric.buildActivity(SplashActivity.class).setup();
        MainActivity main = open(MainActivity.class, started(MainActivity.class));
        assertEquals(mobile, App.mUser.mobile);
        settle();
        return main;
    }

    /**
     * Waits until the app has no request in flight: the main screen reloads its tabs when the
     * merchant's title arrives, which would otherwise land in the middle of a test.
     */
    public static void settle() {
        Set<?> inFlight = ReflectionHelpers.getField(
                ReflectionHelpers.getStaticField(RequestManager.class, "mRequestQueue"), "mCurrentRequests");
        waitFor(() -> {
            synchronized (inFlight) {
                return inFlight.isEmpty();
            }
        });
    }

    /** The seeded user, 测试用户. */
    public static MainActivity login() {
        return login("13800000000", "123456");
    }

    /** Pulls the list down (or up, for the next page) as a finger would: the screen's listener. */
    @SuppressWarnings("unchecked")
    public static void pull(PullToRefreshBase<?> list, boolean up) {
        try {
            Field field = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener2");
            field.setAccessible(true);
            PullToRefreshBase.OnRefreshListener2 listener = (PullToRefreshBase.OnRefreshListener2) field.get(list);
            if (up) {
                listener.onPullUpToRefresh(list);
            } else {
                listener.onPullDownToRefresh(list);
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Taps the main screen's tab indicator and returns that tab's fragment once its view is up. */
    public static Fragment tab(MainActivity main, int indicator, Class<? extends Fragment> type) {
        main.findViewById(indicator).performClick();
        Fragment[] found = new Fragment[1];
        waitFor(() -> {
            for (Fragment f : main.getSupportFragmentManager().findFragmentById(R.id.main_fragment)
                    .getChildFragmentManager().getFragments()) {
                if (type.isInstance(f) && f.getView() != null) {
                    found[0] = f;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** The text each row of the list shows in its view with this id (header and footer rows left out). */
    public static List<String> rows(ListView list, int id) {
        List<String> rows = new ArrayList<>();
        for (int i = list.getHeaderViewsCount(); i < list.getCount() - list.getFooterViewsCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            rows.add(((TextView) row.findViewById(id)).getText().toString());
        }
        return rows;
    }
}
