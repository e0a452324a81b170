package np.com.softwel.kmc_career_camp;

import static np.com.softwel.kmc_career_camp.TestSupport.*;
import static org.junit.Assert.*;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class ReportTest {

    @Test
    public void newReportIsSavedIntoItsOwnFolder() throws Exception {
        New_Home home = signedIn();
        MainActivity form = openNewReport(home);
        fillReport(form, "Road Survey");
        home = save(form);

        String[] folders = home.getFileFolder("").list();
        assertEquals(1, folders.length);
        String folder = folders[0];
        assertTrue(folder, folder.matches("Road_Survey_\\d{4}-\\d{2}-\\d{2}_\\d{2}-\\d{2}-\\d{2}"));
        File db = home.getFile(folder, folder + ".db");
        try (SQLiteDatabase report = SQLiteDatabase.openDatabase(db.getPath(), null, SQLiteDatabase.OPEN_READONLY);
             Cursor row = report.rawQuery("SELECT * FROM tbl_job_details", null)) {
            assertEquals(1, row.getCount());
            row.moveToFirst();
            assertEquals(folder, row.getString(row.getColumnIndex("db_name")));
            assertEquals("Road Survey", row.getString(row.getColumnIndex("project_name")));
            assertEquals("Ram Karki", row.getString(row.getColumnIndex("task_assignee")));
        }
        assertCounts(home, "Upload Job (NU-1, U-0)", "Review Job (A-0, R-0)");
    }
}
