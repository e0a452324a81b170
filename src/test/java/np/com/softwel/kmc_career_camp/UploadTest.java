/*
 * Drives the report upload under Robolectric against the portal's state folder. A saved report's
 * database lands in the FTP drop and its folder gains a U_ prefix. A folder with no database, no
 * report picked, no network, a changed portal password and a database without job rows each stop
 * the upload with their own message.
 */
package np.com.softwel.kmc_career_camp;

import static np.com.softwel.kmc_career_camp.TestSupport.*;
import static org.junit.Assert.*;

import android.app.AlertDialog;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UploadTest {

    @Test
    public void uploadSendsTheReportAndMarksItsFolder() throws Exception {
        New_Home home = saveReport(signedIn(), "Road Survey");
        String folder = onlyFolder(home);

        upload(home, folder);

        assertEquals("File Upload Completed", latestAlert());
        assertTrue(portalState("ftp/kmcccdj/file_zip/" + folder + ".db").isFile());
        assertEquals("U_" + folder, onlyFolder(home));
        // Right after the upload both counts stay at zero; the review count only reaches R-1 once
        // syncFromServer has pulled the portal's report list.
        assertCounts(home, "Upload Job (NU-0, U-0)", "Review Job (A-0, R-0)");
        syncFromServer(home);
        assertCounts(home, "Upload Job (NU-0, U-0)", "Review Job (A-0, R-1)");

        // A folder made through getFileFolder holds no database, so the upload ends on "File does
        // not exist" and nothing reaches the drop.
        String bare = "Bridge_2026-12-01_11-00-00";
        home.getFileFolder(bare);
        upload(home, bare);
        assertEquals("File does not exist", latestAlert());
        assertFalse(portalState("ftp/kmcccdj/file_zip/" + bare + ".db").exists());
    }

    @Test
    public void uploadStopsWhereTheDeviceTheAccountOrThePortalSaysNo() throws Exception {
        New_Home home = signedIn();
        String folder = "Road_Survey_2026-12-01_10-00-00";
        // The table exists but holds no row, so the later upload gets past every earlier check and
        // ends on the "No job report" toast, leaving the folder name without its U_ prefix.
        try (SQLiteDatabase empty = SQLiteDatabase.openOrCreateDatabase(home.getFile(folder, folder + ".db"), null)) {
            empty.execSQL("CREATE TABLE tbl_job_details (uuid VARCHAR, db_name VARCHAR)");
        }

        // Both confirmations are accepted without any report picked, which must end on the
        // selection prompt.
        click(home, R.id.sync_to);
        clickButton(latestDialog(), AlertDialog.BUTTON_POSITIVE);
        clickButton(latestDialog(), AlertDialog.BUTTON_POSITIVE);
        assertEquals("No report selected. Please select a report.", latestAlert());

        setOnline(false);
        upload(home, folder);
        assertEquals("No Internet Connection!!", latestAlert());
        setOnline(true);

        // The password is changed for this one upload and put back in finally, so the last upload
        // in this test can still sign in.
        String data = editPortalData(USER, "password", "changed");
        try {
            upload(home, folder);
        } finally {
            restorePortalData(data);
        }
        assertEquals("Incorrect Username/Password", latestAlert());
        assertFalse(portalState("ftp/kmcccdj/file_zip/" + folder + ".db").exists());

        upload(home, folder);
        assertEquals("No job report in " + folder + ".db", ShadowToast.getTextOfLatestToast());
        assertEquals(folder, onlyFolder(home));
    }
}
