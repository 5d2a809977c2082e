package com.example.bbxerge;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.example.bbxerge.activity.MainActivity;
import com.example.bbxerge.base.GetOnlineConfig;
import com.example.bbxerge.base.ReadWordslist;
import com.example.bbxerge.common.BBXUtils;
import com.example.bbxerge.utils.SharedPreferencesHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Drives the app as a user does: from the launcher activity, by taps and typing. The word list and
 * config singletons outlive a test inside the sandbox, so each test starts without them.
 */
@RunWith(AppTestRunner.class)
public abstract class AppTestBase {

    protected Context context;
    protected SharedPreferencesHelper prefs;

    @Before
    public void resetApp() throws Exception {
        clearSingletons();
        context = RuntimeEnvironment.getApplication();
        prefs = new SharedPreferencesHelper(context, "userInfo");
    }

    @After
    public void clearSingletons() throws Exception {
        for (Class<?> c : new Class<?>[]{ReadWordslist.class, GetOnlineConfig.class}) {
            Field instance = c.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
    }

    protected MainActivity startMain() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return main;
    }

    /** Starts the activity that the given one asked for last, as the system would. */
    @SuppressWarnings("unchecked")
    protected <T extends Activity> ActivityController<T> follow(Activity from) throws Exception {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertTrue("no activity was started", intent != null);
        Class<T> c = (Class<T>) Class.forName(intent.getComponent().getClassName());
        ActivityController<T> controller = Robolectric.buildActivity(c, intent).setup();
        idle();
        return controller;
    }

    /** A file of the app's download folder. */
    protected File local(String name) {
        return new File(BBXUtils.getDownloadFilePath(context, name));
    }

    /** An empty file in the download folder, as a download leaves it. */
    protected File downloaded(String name) throws Exception {
        File file = local(name);
        assertTrue(file.createNewFile());
        return file;
    }

    protected void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Runs the main looper (and lets time pass) until the condition holds or 10 s have gone; a
     * condition that fails an assertion (a page not laid out yet, no dialog yet) is tried again.
     */
    protected void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        AssertionError last = new AssertionError("timed out");
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                if (condition.getAsBoolean()) {
                    return;
                }
            } catch (AssertionError notYet) {
                last = notYet;
            }
            Thread.sleep(10);
        }
        throw last;
    }

    /** A tap: far enough from the last one that the click guard lets it through. */
    protected void tap(View view) {
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        view.performClick();
        idle();
    }

    protected View tabView(MainActivity main, int tab) {
        return main.getSupportFragmentManager().getFragments().get(tab).getView();
    }

    /** The pager's page at position, found by where it is laid out. */
    protected ViewGroup page(View tabView, int position) {
        ViewPager pager = tabView.findViewById(R.id.viewpage);
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).getLeft() == position * pager.getWidth()) {
                return (ViewGroup) pager.getChildAt(i);
            }
        }
        throw new AssertionError("page " + position + " is not laid out");
    }

    protected RecyclerView list(View page) {
        return find(page, RecyclerView.class).get(0);
    }

    /** The titles of the list's rows, top to bottom. */
    protected List<String> titles(RecyclerView list) {
        List<String> titles = new ArrayList<>();
        for (View row : rows(list)) {
            titles.add(((TextView) row.findViewById(R.id.tableview_cell_label)).getText().toString());
        }
        return titles;
    }

    protected List<View> rows(RecyclerView list) {
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(list.getChildAt(i));
        }
        Collections.sort(rows, Comparator.comparingInt(View::getTop));
        return rows;
    }

    protected View row(RecyclerView list, String title) {
        for (View row : rows(list)) {
            if (((TextView) row.findViewById(R.id.tableview_cell_label)).getText().toString().equals(title)) {
                return row;
            }
        }
        throw new AssertionError("no row " + title + " in " + titles(list));
    }

    protected String buttonLabel(View row) {
        return ((TextView) row.findViewById(R.id.tableview_cell_btn_label)).getText().toString();
    }

    protected <V extends View> List<V> find(View root, Class<V> type) {
        List<V> found = new ArrayList<>();
        if (type.isInstance(root)) {
            found.add(type.cast(root));
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                found.addAll(find(((ViewGroup) root).getChildAt(i), type));
            }
        }
        return found;
    }

    /** The texts that views under root show, empty ones left out. */
    protected List<String> texts(View root) {
        List<String> texts = new ArrayList<>();
        for (TextView view : find(root, TextView.class)) {
            if (view.getText().length() > 0) {
                texts.add(view.getText().toString());
            }
        }
        return texts;
    }

    protected AlertDialog dialog() {
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertTrue("no dialog shows", dialog != null && dialog.isShowing());
        return dialog;
    }

    protected String dialogMessage() {
        return shadowOf(dialog()).getMessage().toString();
    }

    /** Taps the dialog's button that reads label. */
    protected void answer(String label) {
        AlertDialog dialog = dialog();
        for (int which : new int[]{AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE}) {
            if (dialog.getButton(which) != null && dialog.getButton(which).getText().toString().equals(label)) {
                dialog.getButton(which).performClick();
                idle();
                return;
            }
        }
        throw new AssertionError("no button " + label);
    }

    /** Wi-Fi as the device's network: Robolectric's device is on mobile data. */
    protected void useWifi() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, true);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        shadowOf(cm).setActiveNetworkInfo(wifi);
    }
}
