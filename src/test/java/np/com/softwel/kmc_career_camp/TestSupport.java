/*
 * Shared helpers that act as a user of the app and read back what it shows. setUpDevice must run
 * before launch: it routes AsyncTask work and portal traffic and sets the network state, and
 * signedIn chains these with an account set and a sync. UI actions click and then idle the main
 * looper, so dialogs, toasts and started intents exist before the tests look at them. Other
 * helpers edit the portal's data file or database, found through the portal.state property.
 */
package np.com.softwel.kmc_career_camp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;

/**
 * Drives the app as a user does, against the portal stand-in that the README's test command
 * starts.
 */
final class TestSupport {
    /**
     * The account the portal accepts in these tests.
     */
    static final String USER = "asha";
    static final String PASSWORD = "asha123";

    /**
     * Only static members; never instantiated.
     */
    private TestSupport() {
    }

    static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** Set while the portal's host gives no answer, the rest of the network up. */
    static boolean portalCut;

    /**
     * The device's part: each AsyncTask's background work run on a thread of its own and waited
     * for, the portal reached from no other thread than such, and Wi-Fi.
     */
    static void setUpDevice() {
        // Each task's background work runs on a fresh thread and is joined, so it has finished
        // when the call returns and it never runs on the main thread. An interrupt fails the test.
        ShadowPausedAsyncTask.overrideExecutor(work -> {
            Thread worker = new Thread(work);
            worker.start();
            try {
                worker.join();
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        });
        // Cleared here so every setup starts with the portal reachable.
        portalCut = false;
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                // Every portal request checks that it is off the main thread. While the portal is
                // cut it is sent through a proxy address that cannot be resolved, so the
                // connection fails; every other host goes direct.
                if ("portal.example".equals(uri.getHost())) {
                    assertFalse("The portal is called on the main thread", Looper.getMainLooper().isCurrentThread());
                    if (portalCut) {
                        return List.of(new Proxy(Proxy.Type.HTTP, InetSocketAddress.createUnresolved("unanswered.invalid", 80)));
                    }
                }
                return List.of(Proxy.NO_PROXY);
            }

            // Proxy failures are ignored, since the request itself reports them.
            @Override
            public void connectFailed(URI uri, SocketAddress address, IOException e) {
            }
        });
        setOnline(true);
    }

    /** Wi-Fi connected or not, mobile data off; with the type names that Robolectric leaves out. */
    static void setOnline(boolean online) {
        ConnectivityManager connectivity = context().getSystemService(ConnectivityManager.class);
        for (int type : new int[]{ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_MOBILE}) {
            // Only Wi-Fi can be connected: online=true gives Wi-Fi CONNECTED and mobile
            // DISCONNECTED, and online=false disconnects both.
            boolean connected = online && type == ConnectivityManager.TYPE_WIFI;
            NetworkInfo network = ShadowNetworkInfo.newInstance(
                    connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                    type, 0, true, connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
            ReflectionHelpers.setField(network, "mTypeName", type == ConnectivityManager.TYPE_WIFI ? "WIFI" : "MOBILE");
            shadowOf(connectivity).setNetworkInfo(type, network);
        }
    }

    /** Starts the activity that the manifest's launcher entry names. */
    static New_Home launch() throws ClassNotFoundException {
        // The cast fails the test if the launcher entry is not New_Home.
        Intent launcher = context().getPackageManager().getLaunchIntentForPackage(context().getPackageName());
        Class<? extends Activity> type = Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class);
        return (New_Home) Robolectric.buildActivity(type, launcher).setup().get();
    }

    static void idle() {
        // Runs every task queued on the main looper, so follow-up work from a click has happened
        // before anything is asserted.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    static void clickButton(Dialog dialog, int which) {
        ((AlertDialog) dialog).getButton(which).performClick();
        idle();
    }

    static Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** The message of the latest alert shown, progress dialogs left aside. */
    static String latestAlert() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        // Searches newest first. ProgressDialog is itself an AlertDialog, so it is excluded
        // explicitly. Returns null when no alert was shown, and "null" for an alert without a
        // message.
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i) instanceof AlertDialog && !(shown.get(i) instanceof ProgressDialog)) {
                return String.valueOf(shadowOf((AlertDialog) shown.get(i)).getMessage());
            }
        }
        return null;
    }

    static void setAccount(New_Home home, String username, String password) {
        // Opens the account dialog from the menu, fills both fields and confirms.
        shadowOf(home).clickMenuItem(R.id.action_set);
        Dialog dialog = latestDialog();
        ((EditText) dialog.findViewById(R.id.username)).setText(username);
        ((EditText) dialog.findViewById(R.id.password)).setText(password);
        clickButton(dialog, AlertDialog.BUTTON_POSITIVE);
    }

    static void syncFromServer(New_Home home) {
        click(home, R.id.sync_from);
        // Confirms the sync prompt that the card opens.
        clickButton(latestDialog(), AlertDialog.BUTTON_POSITIVE);
    }

    /** Sets the account and syncs, as a new user starts. */
    static New_Home signedIn() throws ClassNotFoundException {
        // Order matters: the device is set up before Home is launched and before any portal call.
        setUpDevice();
        New_Home home = launch();
        setAccount(home, USER, PASSWORD);
        syncFromServer(home);
        return home;
    }

    /** New job report, from Home: the form that it opens. */
    static MainActivity openNewReport(New_Home home) {
        return newReportScreen(home).get();
    }

    /** New job report, from Home: the screen that it opens, to be made anew or closed. */
    static ActivityController<MainActivity> newReportScreen(New_Home home) {
        click(home, R.id.new_form);
        // The click only records the intent; building the form from it passes on its extras.
        return Robolectric.buildActivity(MainActivity.class, shadowOf(home).getNextStartedActivity()).setup();
    }

    static void pickDate(MainActivity form, int year, int month, int day) {
        click(form, R.id.et_current_date);
        DatePickerDialog picker = (DatePickerDialog) latestDialog();
        // DatePicker months are 0-based, so pickDate(form, 2026, 12, 1) sets month 11.
        picker.updateDate(year, month - 1, day);
        clickButton(picker, DialogInterface.BUTTON_POSITIVE);
    }

    static void pickTime(MainActivity form, int button, int hour, int minute) {
        click(form, button);
        TimePickerDialog picker = (TimePickerDialog) latestDialog();
        // Hours are 0 to 23, as in pickTime(form, id, 17, 30).
        picker.updateTime(hour, minute);
        clickButton(picker, DialogInterface.BUTTON_POSITIVE);
    }

    static void select(Activity activity, int spinner, String item) {
        Spinner view = activity.findViewById(spinner);
        // The last item whose text matches is selected. If none matches the assert fails, and the
        // idle lets the spinner's selection listener run.
        for (int i = 0; i < view.getCount(); i++) {
            if (view.getItemAtPosition(i).equals(item)) {
                view.setSelection(i);
            }
        }
        assertEquals(item, view.getSelectedItem());
        idle();
    }

    static void type(Activity activity, int field, String text) {
        ((EditText) activity.findViewById(field)).setText(text);
    }

    /** Fills every field that check_validation asks for. */
    static void fillReport(MainActivity form, String project) {
        pickDate(form, 2026, 12, 1);
        fillAllButTheDate(form, project);
    }

    static void fillAllButTheDate(MainActivity form, String project) {
        // Fixed valid values throughout. The task details include the project name so saved
        // reports can be told apart.
        pickTime(form, R.id.btn_engaged_from, 9, 0);
        pickTime(form, R.id.btn_engaged_to, 17, 30);
        select(form, R.id.sp_assigned_division, "Urban Planning");
        select(form, R.id.sp_supervisor_name, "Ram Karki (ram@portal.example)");
        select(form, R.id.sp_task_type, "Survey");
        select(form, R.id.sp_project_name, project);
        type(form, R.id.et_task_assignee, "Ram Karki");
        type(form, R.id.et_task_details, "Levelled the " + project + " section");
    }

    /** Saves the form and returns the Home screen that it goes back to. */
    static New_Home save(MainActivity form) {
        // Besides the toast, the form must be finishing. The returned Home is built from the
        // intent the form started, so the counts are reloaded.
        click(form, R.id.btn_save);
        assertEquals("Saved successfully", ShadowToast.getTextOfLatestToast());
        assertTrue(form.isFinishing());
        return Robolectric.buildActivity(New_Home.class, shadowOf(form).getNextStartedActivity()).setup().get();
    }

    /** Writes a report on the given project from Home and saves it: the Home screen after. */
    static New_Home saveReport(New_Home home, String project) {
        MainActivity form = openNewReport(home);
        fillReport(form, project);
        return save(form);
    }

    /** Taps the row of the given report in a list of reports. */
    static void choose(ListView list, String report) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Rows are built fresh through the adapter to read their report_name, and the position
            // doubles as the item id. The test fails if no row matches.
            View row = list.getAdapter().getView(i, null, list);
            if (((TextView) row.findViewById(R.id.report_name)).getText().toString().equals(report)) {
                list.performItemClick(row, i, i);
                idle();
                return;
            }
        }
        fail("No report " + report + " in the list");
    }

    /** Opens a card's list of reports, taps the given one and presses the list's own button. */
    static void chooseFrom(New_Home home, int card, int list, String report) {
        click(home, card);
        Dialog reports = latestDialog();
        choose(reports.findViewById(list), report);
        clickButton(reports, AlertDialog.BUTTON_POSITIVE);
    }

    /** Upload Job: chooses the report under Not Uploaded, then Sync and OK. */
    static void upload(New_Home home, String report) {
        chooseFrom(home, R.id.sync_to, R.id.tab_report_listview, report);
        // The second positive button confirms the upload.
        clickButton(latestDialog(), AlertDialog.BUTTON_POSITIVE);
    }

    /** The only report folder; its name. */
    static String onlyFolder(CommonActivity activity) {
        // getFileFolder("") is the folder that holds one subfolder per report.
        String[] folders = activity.getFileFolder("").list();
        assertEquals(1, folders.length);
        return folders[0];
    }

    static File portalState(String path) {
        // The portal.state system property names the folder of the portal's files.
        return new File(System.getProperty("portal.state"), path);
    }

    /** Changes the portal stand-in's live data file; restorePortalData puts back what it returns. */
    static String editPortalData(String user, String key, Object value) throws Exception {
        // With no user the key is set at the top level; otherwise it is set on every user entry
        // with that username. The file is rewritten at once, and its original text is returned for
        // restorePortalData.
        String before = new String(Files.readAllBytes(portalState("portal-data.json").toPath()), StandardCharsets.UTF_8);
        JSONObject data = new JSONObject(before);
        if (user == null) {
            data.put(key, value);
        } else {
            JSONArray users = data.getJSONArray("users");
            for (int i = 0; i < users.length(); i++) {
                if (users.getJSONObject(i).getString("username").equals(user)) {
                    users.getJSONObject(i).put(key, value);
                }
            }
        }
        restorePortalData(data.toString());
        return before;
    }

    static void restorePortalData(String data) throws Exception {
        Files.write(portalState("portal-data.json").toPath(), data.getBytes(StandardCharsets.UTF_8));
    }

    /** The text of the snackbar just shown, read before it times out; then lets it go. */
    static String snackbar(Activity activity) {
        // Half a second lets the snackbar appear. The five seconds afterwards let it time out, so
        // the next call finds a fresh one. Returns null when none was shown.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        TextView text = activity.findViewById(com.google.android.material.R.id.snackbar_text);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        return text == null ? null : text.getText().toString();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static void assertCounts(New_Home home, String upload, String review) {
        // Compares the two cards' count labels, as in "Upload Job (NU-1, U-0)".
        assertEquals(upload, text(home, R.id.tv_sync_to));
        assertEquals(review, text(home, R.id.tv_review_job));
    }
}
