package com.melvobex;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.startup.InitializationProvider;

import com.squareup.picasso.PicassoProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import backend.Backend;

/**
 * Runs the app under Robolectric against the replacement backend on this machine: a fresh backend
 * per test, the setting that points the app at it, the manifest's content providers (which
 * Robolectric does not start), and the activities the app starts, launched as the system would.
 * The device is a common phone's size and draws for real (native graphics), so what a person
 * signs or sees is in the pixels.
 */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
@org.robolectric.annotation.Config(qualifiers = "w411dp-h891dp")
public abstract class AppRun {
    private static boolean startupDone;
    protected Backend backend;
    protected Application app;
    protected final List<ActivityController<? extends Activity>> running = new ArrayList<>();
    /** The last screen the app asked another app for (a scanner, the camera...), which a test answers. */
    protected Intent outside;
    /** Each running screen the app started: the screen that started it, and with which intent. */
    private final java.util.Map<Activity, Object[]> callers = new java.util.HashMap<>();

    static {
        // On a device Retrofit sees the Android runtime and calls back on the main thread.
        String vm = System.getProperty("java.vm.name");
        System.setProperty("java.vm.name", "Dalvik");
        try {
            Class.forName("retrofit2.Platform", true, AppRun.class.getClassLoader());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        } finally {
            System.setProperty("java.vm.name", vm);
        }
    }

    @Before
    public void startBackend() throws Exception {
        backend = new Backend(Path.of("stubs/server/seed.json"), 0).start();
        System.setProperty("melvobex.server", "http://127.0.0.1:" + backend.port() + "/");
        System.setProperty("melvobex.maps", backend.directionsUrl());
        System.setProperty("melvobex.socket", backend.chatUrl());
        app = RuntimeEnvironment.getApplication();
        if (!startupDone) {
            Robolectric.setupContentProvider(InitializationProvider.class, "com.melvobex.androidx-startup");
            startupDone = true;
        } else {
            newProcessLifecycle();
        }
        Robolectric.setupContentProvider(PicassoProvider.class, "com.melvobex.com.squareup.picasso");
        // the device plays the app's sounds; a ringtone outlasts any run (a looping one past its end would loop without end)
        org.robolectric.shadows.ShadowMediaPlayer.setMediaInfoProvider(source -> new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(24 * 60 * 60 * 1000, 0));
    }

    /**
     * Each test is a fresh start of the app's process; androidx-startup ran the process lifecycle's
     * initializer once per JVM, so it is run again here for this test's Application.
     */
    private void newProcessLifecycle() throws Exception {
        java.lang.reflect.Field initialized = androidx.lifecycle.LifecycleDispatcher.class.getDeclaredField("initialized");
        initialized.setAccessible(true);
        ((java.util.concurrent.atomic.AtomicBoolean) initialized.get(null)).set(false);
        androidx.lifecycle.LifecycleDispatcher.init(app);
        Object owner = androidx.lifecycle.ProcessLifecycleOwner.get();
        for (String[] f : new String[][]{{"startedCounter", "0"}, {"resumedCounter", "0"}, {"pauseSent", "true"}, {"stopSent", "true"}}) {
            java.lang.reflect.Field field = owner.getClass().getDeclaredField(f[0]);
            field.setAccessible(true);
            if (field.getType() == int.class) field.setInt(owner, Integer.parseInt(f[1]));
            else field.setBoolean(owner, Boolean.parseBoolean(f[1]));
        }
        owner.getClass().getMethod("attach$lifecycle_process_release", android.content.Context.class).invoke(owner, app);
    }

    @After
    public void stopBackend() throws Exception {
        for (ActivityController<? extends Activity> c : running) {
            if (!c.get().isDestroyed()) c.pause().stop().destroy();
        }
        backend.stop();
    }

    /** The device as a user who allowed location and has it switched on, at the given place. */
    protected void at(double lat, double lng) {
        allowLocation();
        LocationManager lm = (LocationManager) app.getSystemService(android.content.Context.LOCATION_SERVICE);
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            android.location.Location l = new android.location.Location(provider);
            l.setLatitude(lat);
            l.setLongitude(lng);
            l.setAccuracy(5);
            l.setTime(System.currentTimeMillis());
            l.setElapsedRealtimeNanos(android.os.SystemClock.elapsedRealtimeNanos());
            shadowOf(lm).simulateLocation(l);
        }
    }

    /** The device as a user who allowed location and has it switched on. */
    protected void allowLocation() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager lm = (LocationManager) app.getSystemService(android.content.Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
    }

    /** Starts the app from its launcher entry in the manifest. */
    protected Activity launchApp() {
        return launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
    }

    @SuppressWarnings("unchecked")
    protected Activity launch(Intent intent) {
        try {
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            ActivityController<? extends Activity> c = Robolectric.buildActivity(type, intent).setup();
            running.add(c);
            return c.get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Lets the app run: the main thread, replies from the backend, and the screens it starts or finishes. */
    protected void settle() {
        for (int quiet = 0; quiet < 5; ) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
            boolean moved = follow();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
            quiet = moved ? 0 : quiet + 1;
        }
    }

    /** Lets that much time pass on the device, then lets the app settle. */
    protected void pass(int seconds) {
        for (int i = 0; i < seconds * 5; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
            follow();
        }
        settle();
    }

    /** Runs the app until the condition holds, for at most 20 seconds. */
    protected void until(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!holds(condition)) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out; screen: " + screenText());
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
            follow();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** A condition about views that aren't there yet doesn't hold yet. */
    private static boolean holds(BooleanSupplier condition) {
        try {
            return condition.getAsBoolean();
        } catch (AssertionError e) {
            return false;
        }
    }

    private boolean follow() {
        boolean moved = false;
        Intent next;
        while ((next = shadowOf(app).getNextStartedActivity()) != null) {
            // the app's own screens, and the image picker's, which is compiled with it (stubs/)
            if (next.getComponent() != null && (next.getComponent().getClassName().startsWith("com.melvobex.")
                    || next.getComponent().getClassName().startsWith("com.github.dhaval2404.imagepicker."))) {
                Activity caller = current();
                if ((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) finishAll();
                callers.put(launch(next), new Object[]{caller, next});
                moved = true;
            } else {
                outside = next;
            }
        }
        for (ActivityController<? extends Activity> c : new ArrayList<>(running)) {
            Activity a = c.get();
            if (a.isFinishing() && !a.isDestroyed()) {
                c.pause().stop().destroy();
                returnResult(a);
                moved = true;
            }
        }
        return moved;
    }

    /** A screen that was started for a result hands its result to the screen that started it. */
    private void returnResult(Activity finished) {
        Object[] by = callers.remove(finished);
        if (by == null || by[0] == null || ((Activity) by[0]).isDestroyed()) return;
        try {
            shadowOf((Activity) by[0]).receiveResult((Intent) by[1], shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
        } catch (NullPointerException notForResult) {
            // started with startActivity: nobody waits for its result
        }
    }

    private void finishAll() {
        for (ActivityController<? extends Activity> c : running) {
            if (!c.get().isDestroyed()) c.pause().stop().destroy();
        }
    }

    /** The screen on top: the newest activity that is still alive. */
    protected Activity current() {
        for (int i = running.size() - 1; i >= 0; i--) {
            Activity a = running.get(i).get();
            if (!a.isFinishing() && !a.isDestroyed()) return a;
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    protected <T extends Activity> T on(Class<T> type) {
        until(() -> type.isInstance(current()));
        settle();
        return (T) current();
    }

    /** What a person sees: the top screen's visible texts, an open dialog's, and the last toast. */
    protected String screenText() {
        StringBuilder out = new StringBuilder();
        Activity a = current();
        if (a != null) {
            out.append(a.getClass().getSimpleName()).append(":");
            texts(a.getWindow().getDecorView(), out);
        }
        Dialog d = alert();
        if (d != null) {
            out.append(" | dialog:");
            texts(d.getWindow().getDecorView(), out);
        }
        if (ShadowToast.getTextOfLatestToast() != null) out.append(" | toast: ").append(ShadowToast.getTextOfLatestToast());
        return out.toString();
    }

    private static void texts(View v, StringBuilder out) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) out.append(" [").append(((TextView) v).getText()).append("]");
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), out);
        }
    }

    protected <T extends View> T view(int id) {
        Dialog d = alert();
        T v = d != null && d.getWindow() != null ? d.getWindow().getDecorView().findViewById(id) : null;
        if (v == null) v = current().findViewById(id);
        if (v == null) throw new AssertionError("no view " + app.getResources().getResourceEntryName(id) + " on " + screenText());
        return v;
    }

    /** The views a person sees on the screen, of those named: each visible with every view around it. */
    protected String shown(int... ids) {
        StringBuilder out = new StringBuilder();
        for (int id : ids) if (view(id).isShown()) out.append(app.getResources().getResourceEntryName(id)).append(' ');
        return out.toString().trim();
    }

    /** The job screen's action containers, of which each state shows its own. */
    protected static final int[] JOB_ACTIONS = {R.id.llAccepted, R.id.llCollected, R.id.llDelivered, R.id.txtReturnToSender,
            R.id.llWaiting, R.id.llAcceptReject, R.id.llDepot, R.id.completJobLayout, R.id.errorMsgLayout};

    protected void type(int id, String text) {
        this.<TextView>view(id).setText(text);
    }

    protected void tap(int id) {
        View v = view(id);
        if (!v.performClick()) throw new AssertionError("nothing happens on " + app.getResources().getResourceEntryName(id));
        settle();
    }

    /** Signs in from the app's start as a driver whose device allows location; ends on Dashboard. */
    protected Dashboard signIn(String email, String password) {
        allowLocation();
        if (!(current() instanceof com.melvobex.Login.LoginActivity)) launchApp();
        on(com.melvobex.Login.LoginActivity.class);
        type(R.id.edEmail, email);
        type(R.id.edPwd, password);
        tap(R.id.btnLogin);
        Dashboard d = on(Dashboard.class);
        settle();
        return d;
    }

    /** Alex, the seeded driver with every drawer item, in central Leeds. */
    protected Dashboard signInAlex() {
        at(53.7997, -1.5492);
        return signIn("alex@melvobex.example", "Driver#2024");
    }

    /** The drawer's header texts and the names of all its items. */
    protected String drawerText() {
        androidx.drawerlayout.widget.DrawerLayout drawer = view(R.id.drawer_layout);
        drawer.openDrawer(androidx.core.view.GravityCompat.START, false);
        settle();
        StringBuilder out = new StringBuilder();
        texts(view(R.id.nav_view), out);
        android.widget.ListView list = view(R.id.mDrawerList);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            out.append(" {").append(((com.melvobex.Models.DrawerItem) list.getAdapter().getItem(i)).name).append("}");
        }
        return out.toString();
    }

    /** Opens the drawer; the position of the item of that name in its list. */
    protected int drawerItem(String name) {
        androidx.drawerlayout.widget.DrawerLayout drawer = view(R.id.drawer_layout);
        drawer.openDrawer(androidx.core.view.GravityCompat.START, false);
        settle();
        android.widget.ListView list = view(R.id.mDrawerList);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((com.melvobex.Models.DrawerItem) list.getAdapter().getItem(i)).name.equals(name)) return i;
        }
        throw new AssertionError("no drawer item " + name + " in " + drawerText());
    }

    /** Opens the drawer and taps the item of that name. */
    protected void tapDrawerItem(String name) {
        int i = drawerItem(name);
        android.widget.ListView list = view(R.id.mDrawerList);
        list.performItemClick(list.getAdapter().getView(i, null, list), i, list.getAdapter().getItemId(i));
        settle();
    }

    /** The on-screen row at that position of a list, scrolled into view. */
    protected View row(int listId, int position) {
        androidx.recyclerview.widget.RecyclerView list = view(listId);
        list.scrollToPosition(position);
        settle();
        androidx.recyclerview.widget.RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        if (holder == null) throw new AssertionError("no row " + position + " in " + app.getResources().getResourceEntryName(listId));
        return holder.itemView;
    }

    /** The on-screen row of a list whose texts hold that text (a job number, a reference). */
    protected View rowWith(int listId, String text) {
        List<String> rows = rows(listId);
        for (int i = 0; i < rows.size(); i++) if (rows.get(i).contains(text)) return row(listId, i);
        throw new AssertionError(text + " not in " + rows);
    }

    protected int rowCount(int listId) {
        androidx.recyclerview.widget.RecyclerView list = view(listId);
        return list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
    }

    /** The visible texts of every row of a list, one string a row. */
    protected List<String> rows(int listId) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < rowCount(listId); i++) {
            StringBuilder b = new StringBuilder();
            texts(row(listId, i), b);
            out.add(b.toString());
        }
        return out;
    }

    protected static String text(View v) {
        StringBuilder b = new StringBuilder();
        texts(v, b);
        return b.toString();
    }

    /** Switches the driver to available from Dashboard's app bar, and waits for the backend to agree. */
    protected void goAvailable(String userId) {
        tap(R.id.rlAvailable);
        until(() -> "1".equals(driver(userId).getAsJsonObject("user_info").get("is_available").getAsString()));
        settle();
    }

    /** The backend sends a push: it reaches the app's messaging service, as Firebase would hand it over. */
    protected void push(java.util.Map<String, String> data) {
        android.os.Bundle bundle = new android.os.Bundle();
        data.forEach(bundle::putString);
        Robolectric.setupService(com.melvobex.Config.MyFirebaseMessagingService.class)
                .onMessageReceived(new com.google.firebase.messaging.RemoteMessage(bundle));
        settle();
    }

    /** The user leaves the app: its activities stop, as when another app comes in front. */
    protected void leaveApp() {
        for (ActivityController<? extends Activity> c : running) {
            if (!c.get().isDestroyed()) c.pause().stop();
        }
        pass(1);
    }

    /** The other app answers the screen that asked it (see outside). */
    protected void answer(int resultCode, Intent data) {
        shadowOf(current()).receiveResult(outside, resultCode, data);
        settle();
    }

    /** The user pulls the list down to refresh it. */
    protected void pullToRefresh(int swipeId) {
        try {
            java.lang.reflect.Field f = androidx.swiperefreshlayout.widget.SwipeRefreshLayout.class.getDeclaredField("mListener");
            f.setAccessible(true);
            ((androidx.swiperefreshlayout.widget.SwipeRefreshLayout.OnRefreshListener) f.get(view(swipeId))).onRefresh();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        settle();
    }

    /** The user comes back to the app: its top screen starts and resumes again. */
    protected void returnToApp() {
        for (int i = running.size() - 1; i >= 0; i--) {
            ActivityController<? extends Activity> c = running.get(i);
            if (!c.get().isDestroyed() && !c.get().isFinishing()) {
                c.restart().resume();
                break;
            }
        }
        settle();
    }

    /** Shows the jobs screen's My jobs tab and waits until its list holds at least that many jobs. */
    protected void myJobsTab(int atLeast) {
        com.google.android.material.tabs.TabLayout tabs = view(R.id.tabs);
        tabs.getTabAt(1).select();
        until(() -> rowCount(R.id.recycler_view_my_jobs) >= atLeast);
    }

    /** Opens one of my jobs (by its job number) from the My jobs tab. */
    protected com.melvobex.JobsAvailable.Job_Details_Map_Activity fromMyJobs(String jobNumber) {
        myJobsTab(2);
        rowWith(R.id.recycler_view_my_jobs, jobNumber).performClick();
        return on(com.melvobex.JobsAvailable.Job_Details_Map_Activity.class);
    }

    /** Sam asks Alex to take that job: an offer waiting for Alex's answer. */
    protected void samOffersAlex(String jobId) {
        com.google.gson.JsonObject a = new com.google.gson.JsonObject();
        a.addProperty("assign_id", "a" + jobId);
        a.addProperty("job_id", jobId);
        a.addProperty("from", "102");
        a.addProperty("to", "101");
        a.addProperty("status", "pending");
        backend.list("assignments").add(a);
        com.google.gson.JsonObject job = backend.find("jobs", "job_id", jobId);
        job.addProperty("assign_status", "1");
        job.addProperty("assign_id", "a" + jobId);
        job.addProperty("assign_courier_id", "101");
        job.addProperty("assign_courier_nm", "Alex Morgan");
    }

    /** Alex, available, accepts the one transfer request from the list. */
    protected void alexAcceptsFromTheList() {
        signInAlex();
        goAvailable("101");
        tapDrawerItem("Transfer Requests");
        until(() -> rowCount(R.id.recycler_view) == 1);
        row(R.id.recycler_view, 0).findViewById(R.id.llAccept).performClick();
        settle();
        press(android.content.DialogInterface.BUTTON_POSITIVE);
    }

    /** A driver's record in the backend's state. */
    protected com.google.gson.JsonObject driver(String userId) {
        return backend.find("drivers", "user_id", userId);
    }

    /** The last dialog the app opened, if still showing. */
    protected Dialog alert() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i).isShowing()) return shown.get(i);
        }
        return null;
    }

    /** Taps a button (DialogInterface.BUTTON_POSITIVE...) of the open alert dialog. */
    protected void press(int which) {
        Dialog d = alert();
        android.widget.Button b = d instanceof androidx.appcompat.app.AlertDialog ? ((androidx.appcompat.app.AlertDialog) d).getButton(which)
                : ((android.app.AlertDialog) d).getButton(which);
        if (b == null || b.getVisibility() != View.VISIBLE) throw new AssertionError("no button " + which + " on " + screenText());
        b.performClick();
        settle();
    }

    /** Whether the open alert dialog has that button. */
    protected boolean hasButton(int which) {
        Dialog d = alert();
        android.widget.Button b = d instanceof androidx.appcompat.app.AlertDialog ? ((androidx.appcompat.app.AlertDialog) d).getButton(which)
                : ((android.app.AlertDialog) d).getButton(which);
        return b != null && b.getVisibility() == View.VISIBLE;
    }
}
