package np.com.softwel.kmc_career_camp;

import static np.com.softwel.kmc_career_camp.TestSupport.*;
import static org.junit.Assert.*;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    @Test
    public void launcherOpensHomeWithItsCardsAndCounts() throws Exception {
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
}
