/*
 * Robolectric tests of the Home screen (New_Home) driven through TestSupport. They cover the
 * launcher start, setting the account against the portal and what it stores, and syncing from the
 * server into the form's lists, including a newer app version. They also cover the three gates
 * before New Job and leaving with a double back press. Portal replies are changed by editing the
 * portal data file and are always restored in finally, since later tests read the same file.
 */
package np.com.softwel.kmc_career_camp;

import static np.com.softwel.kmc_career_camp.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Spinner;

import org.json.JSONArray;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    @Test
    public void launcherOpensHomeWithItsCardsAndCounts() throws Exception {
        // On a fresh install every card shows and the update banner is hidden, with all counts at
        // zero.
        New_Home home = launch();
        for (int card : new int[]{R.id.new_form, R.id.edit_form, R.id.review_job, R.id.sync_to, R.id.sync_from}) {
            assertEquals(View.VISIBLE, home.findViewById(card).getVisibility());
        }
        assertEquals(View.GONE, home.findViewById(R.id.ll_update_app).getVisibility());
        assertCounts(home, "Upload Job (NU-0, U-0)", "Review Job (A-0, R-0)");
    }

    @Test
    public void setAccountStoresTheUsersDetails() throws Exception {
        setUpDevice();
        New_Home home = launch();
        // A successful account set copies the portal's details for asha into default shared
        // preferences: id 11, batch 3, name and group.
        setAccount(home, USER, PASSWORD);

        assertEquals("User Details set successfully", ShadowToast.getTextOfLatestToast());
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(home);
        assertEquals(USER, prefs.getString("username", ""));
        assertEquals(PASSWORD, prefs.getString("password", ""));
        assertEquals("11", prefs.getString("user_id", ""));
        assertEquals("3", prefs.getString("batch", ""));
        assertEquals("Asha Shrestha", prefs.getString("observer_name", ""));
        assertEquals("intern", prefs.getString("groups", ""));
    }

    @Test
    public void setAccountRefusesWhatThePortalRefuses() throws Exception {
        setUpDevice();
        New_Home home = launch();
        // Each portal refusal has its own message: a wrong password, an unknown user, an inactive
        // account. An empty password is caught with a toast, and after all of these no username
        // has been stored.
        setAccount(home, USER, "wrong");
        assertEquals("Incorrect Username/Password", latestAlert());
        setAccount(home, "nobody", "nothing");
        assertEquals("Unregistered Device", latestAlert());
        setAccount(home, "bikash", "bikash123");
        assertEquals("Inactive Account", ShadowToast.getTextOfLatestToast());
        setAccount(home, USER, "");
        assertEquals("Username or Password is Empty", ShadowToast.getTextOfLatestToast());
        assertEquals("", PreferenceManager.getDefaultSharedPreferences(home).getString("username", ""));

        // While the portal is cut no message is asserted; only the latest dialog must not be left
        // showing.
        portalCut = true;
        setAccount(home, USER, PASSWORD);
        portalCut = false;
        assertFalse(latestDialog().isShowing());

        // With Wi-Fi off the account set stops at a no-connection alert.
        setOnline(false);
        setAccount(home, USER, PASSWORD);
        assertEquals("No Internet Connection!!", latestAlert());
    }

    @Test
    public void syncFromServerFillsTheListsAndShowsANewerVersion() throws Exception {
        // signedIn has already synced, so flag_synced is 1 and the main cards are visible.
        New_Home home = signedIn();
        assertEquals("Sync Complete!", ShadowToast.getTextOfLatestToast());
        assertEquals(1, PreferenceManager.getDefaultSharedPreferences(home).getInt("flag_synced", 0));
        assertEquals(View.VISIBLE, home.findViewById(R.id.ll_new_home).getVisibility());
        MainActivity form = openNewReport(home);
        // Synced lists start with the "Select" placeholder. The project list ends with Other, and
        // supervisors show as name plus email.
        assertEquals(Arrays.asList("Select", "Road Survey", "Drainage Works", "Other"),
                items(form.findViewById(R.id.sp_project_name)));
        assertEquals(Arrays.asList("Select", "Ram Karki (ram@portal.example)", "Sita Rai (sita@portal.example)"),
                items(form.findViewById(R.id.sp_supervisor_name)));

        // Raising app_version to 6 makes both the account set and the sync treat the app as
        // outdated. The sync then shows the update banner and makes ll_new_home INVISIBLE.
        String data = editPortalData(null, "app_version", 6);
        try {
            setAccount(home, USER, PASSWORD);
            assertEquals("Your app version is less than the latest version of the app. Please update the app.", latestAlert());
            syncFromServer(home);
        } finally {
            restorePortalData(data);
        }
        assertEquals(View.VISIBLE, home.findViewById(R.id.ll_update_app).getVisibility());
        assertEquals(View.INVISIBLE, home.findViewById(R.id.ll_new_home).getVisibility());
    }

    @Test
    public void syncFromServerShowsThePortalsRefusal() throws Exception {
        setUpDevice();
        New_Home home = launch();
        setAccount(home, USER, PASSWORD);
        // The portal password is changed after the account was set, so the sync is refused and
        // flag_synced stays 0.
        String data = editPortalData(USER, "password", "changed");
        try {
            syncFromServer(home);
        } finally {
            restorePortalData(data);
        }
        assertEquals("Invalid username or password", latestAlert());
        assertEquals(0, PreferenceManager.getDefaultSharedPreferences(home).getInt("flag_synced", 0));
    }

    @Test
    public void newReportNeedsAnAccountASyncAndProjects() throws Exception {
        setUpDevice();
        New_Home home = launch();
        click(home, R.id.new_form);
        assertEquals("Account Not Set", latestAlert());
        setAccount(home, USER, PASSWORD);
        click(home, R.id.new_form);
        assertEquals("You have not Synced from server.", latestAlert());
        String data = editPortalData(null, "contract", new JSONArray());
        try {
            syncFromServer(home);
        } finally {
            restorePortalData(data);
        }
        click(home, R.id.new_form);
        assertTrue(latestAlert().startsWith("No Projects has been assigned to the user (asha)."));
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void backTwiceLeaves() throws Exception {
        New_Home home = launch();
        // The first press only toasts. The second leaves without another toast and resets
        // backPressCount to 0.
        home.onBackPressed();
        assertEquals("Press Again to Exit", ShadowToast.getTextOfLatestToast());
        home.onBackPressed();
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals(0, home.backPressCount);
    }

    /**
     * All items of the spinner in order, placeholder included.
     */
    private static List<Object> items(Spinner spinner) {
        List<Object> items = new ArrayList<>();
        for (int i = 0; i < spinner.getCount(); i++) {
            items.add(spinner.getItemAtPosition(i));
        }
        return items;
    }
}
