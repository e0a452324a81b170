/*
 * Robolectric tests of saved job reports. A report goes into its own folder holding a database of
 * the same name, and editing reloads every field and saves back into that folder. A report that
 * has been uploaded and reviewed on the portal reopens with the supervisor's comment, and saving
 * it moves it to an RU_ folder. Validation names the first missing field in form order. Several
 * tests write to the portal's database or folder directly and then read the app's per-report
 * SQLite files to check what was saved.
 */
package np.com.softwel.kmc_career_camp;

import static np.com.softwel.kmc_career_camp.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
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
        // The folder name is the project name with spaces turned to underscores plus a
        // yyyy-MM-dd_HH-mm-ss stamp, as in Road_Survey_ followed by digits.
        assertTrue(folder, folder.matches("Road_Survey_\\d{4}-\\d{2}-\\d{2}_\\d{2}-\\d{2}-\\d{2}"));
        // The database file is named after its folder, and the saved row's db_name is that folder
        // name.
        File db = home.getFile(folder, folder + ".db");
        try (SQLiteDatabase report = SQLiteDatabase.openDatabase(db.getPath(), null, SQLiteDatabase.OPEN_READONLY);
             Cursor row = report.rawQuery("SELECT * FROM tbl_job_details", null)) {
            assertEquals(1, row.getCount());
            row.moveToFirst();
            assertEquals(folder, row.getString(row.getColumnIndex("db_name")));
            assertEquals("Road Survey", row.getString(row.getColumnIndex("project_name")));
            assertEquals("Ram Karki", row.getString(row.getColumnIndex("task_assignee")));
        }
        // One not-uploaded report now counts as NU-1.
        assertCounts(home, "Upload Job (NU-1, U-0)", "Review Job (A-0, R-0)");
    }

    @Test
    public void editOpensTheChosenReportAndSavesTheChangeInItsFolder() throws Exception {
        New_Home home = saveReport(signedIn(), "Road Survey");
        String older = onlyFolder(home);
        home = saveReport(home, "Drainage Works");
        String bare = "Bridge_2026-12-01_11-00-00";
        // getFileFolder makes an empty folder that the edit list shows. Opening it fails because
        // it holds no database, and no form is started.
        home.getFileFolder(bare);
        chooseFrom(home, R.id.edit_form, R.id.tab_report_listview, bare);
        assertEquals("File does not exist", latestAlert());
        assertNull(shadowOf(home).getNextStartedActivity());

        chooseFrom(home, R.id.edit_form, R.id.tab_report_listview, older);
        MainActivity form = Robolectric.buildActivity(MainActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();

        // Editing reloads 2026/12/01 with its Bikram Sambat date 2083/08/15 and the times saved
        // earlier.
        assertEquals("2026/12/01 (2083/08/15)", text(form, R.id.et_current_date));
        assertEquals("09:00", text(form, R.id.et_engaged_from));
        assertEquals("17:30", text(form, R.id.et_engaged_to));
        assertEquals("Urban Planning", ((Spinner) form.findViewById(R.id.sp_assigned_division)).getSelectedItem());
        assertEquals("Ram Karki (ram@portal.example)", ((Spinner) form.findViewById(R.id.sp_supervisor_name)).getSelectedItem());
        assertEquals("Survey", ((Spinner) form.findViewById(R.id.sp_task_type)).getSelectedItem());
        Spinner project = form.findViewById(R.id.sp_project_name);
        assertEquals("Road Survey", project.getSelectedItem());
        // The project spinner is locked while editing.
        assertFalse(project.isEnabled());
        assertEquals("Ram Karki", text(form, R.id.et_task_assignee));
        assertEquals("Levelled the Road Survey section", text(form, R.id.et_task_details));
        // The date cannot be changed, while the times are still checked against the loaded 09:00
        // to 17:30: 08:00 is too early for To and 18:00 too late for From.
        click(form, R.id.et_current_date);
        assertEquals("Job date cannot be edited.", latestAlert());
        pickTime(form, R.id.btn_engaged_to, 8, 0);
        assertEquals("Engaged To time is before Engaged From Time", snackbar(form));
        pickTime(form, R.id.btn_engaged_from, 18, 0);
        assertEquals("Engaged From time is after Engaged To Time", snackbar(form));

        type(form, R.id.et_task_details, "Checked the culverts");
        save(form);
        // The change lands in the original folder's database rather than in a new folder.
        assertEquals("Checked the culverts", column(form.getFile(older, older + ".db"), "task_details"));
    }

    @Test
    public void reviewOpensAnUploadedJobWithItsCommentAndMarksItsFolder() throws Exception {
        New_Home home = saveReport(signedIn(), "Drainage Works");
        String folder = onlyFolder(home);
        upload(home, folder);
        // This plays the supervisor's part: status '2' and a comment are written straight into the
        // portal's reports row, and the sync brings them back.
        try (SQLiteDatabase portal = SQLiteDatabase.openDatabase(portalState("portal.db").getPath(), null, 0)) {
            portal.execSQL("UPDATE reports SET report_status='2', supervisor_comment='Add the chainage' WHERE db_name=?",
                    new Object[]{folder});
        }
        syncFromServer(home);

        click(home, R.id.review_job);
        Dialog reviews = latestDialog();
        ListView list = reviews.findViewById(R.id.lv_review);
        // Status '2' is shown as "Revision Sought".
        assertEquals("Revision Sought",
                ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.tv_report_status)).getText().toString());
        choose(list, folder);
        clickButton(reviews, AlertDialog.BUTTON_POSITIVE);
        MainActivity form = Robolectric.buildActivity(MainActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();

        assertEquals(View.VISIBLE, form.findViewById(R.id.ll_supervisor_cmnt).getVisibility());
        assertEquals("Add the chainage", text(form, R.id.et_supervisor_comment));
        assertEquals("Ram Karki", text(form, R.id.et_task_assignee));
        // Saving a reviewed report replaces its folder with one prefixed RU_, and the counts
        // become U-1 and R-1.
        home = save(form);
        assertEquals("RU_" + folder, onlyFolder(home));
        assertEquals("Add the chainage", column(home.getFile("RU_" + folder, "RU_" + folder + ".db"), "supervisor_comment"));
        assertCounts(home, "Upload Job (NU-0, U-1)", "Review Job (A-0, R-1)");

        // The review list still names the report without the prefix. Saving it again keeps the
        // single RU_ folder rather than adding another prefix.
        chooseFrom(home, R.id.review_job, R.id.lv_review, folder);
        form = Robolectric.buildActivity(MainActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        assertEquals("Add the chainage", text(form, R.id.et_supervisor_comment));
        assertEquals("RU_" + folder, onlyFolder(save(form)));
    }

    @Test
    public void saveNamesTheFirstMissingFieldInFormOrder() throws Exception {
        MainActivity form = openNewReport(signedIn());
        // Each save attempt must show the first unmet rule and keep the form open, and fixes[i]
        // then meets exactly that rule. A typed Other value is required whenever Other is chosen.
        // "U-Turn Bridge" and "RU_Bridge" both draw the U_/RU_ message before "Bagmati Bridge"
        // passes.
        String[] expected = {"Please pick your job date", "Please pick your engaged from duration",
                "Please pick your engaged to duration", "Please select assigned division",
                "Please type other assigned division", "Please select supervisor name", "Please select task type",
                "Please type other task type", "Please Select Project Name", "Please type other project name",
                "Project Name cannot be started with U_ or RU_", "Project Name cannot be started with U_ or RU_",
                "Please type task assigned by"};
        Runnable[] fixes = {
                () -> pickDate(form, 2026, 12, 1),
                () -> pickTime(form, R.id.btn_engaged_from, 9, 0),
                () -> pickTime(form, R.id.btn_engaged_to, 17, 30),
                () -> select(form, R.id.sp_assigned_division, "Other"),
                () -> type(form, R.id.et_other_assigned_division, "Heritage"),
                () -> select(form, R.id.sp_supervisor_name, "Sita Rai (sita@portal.example)"),
                () -> select(form, R.id.sp_task_type, "Other"),
                () -> type(form, R.id.et_other_task_type, "Audit"),
                () -> select(form, R.id.sp_project_name, "Other"),
                () -> type(form, R.id.et_other_project_name, "U-Turn Bridge"),
                () -> type(form, R.id.et_other_project_name, "RU_Bridge"),
                () -> type(form, R.id.et_other_project_name, "Bagmati Bridge"),
                () -> type(form, R.id.et_task_assignee, "Sita Rai")};
        for (int i = 0; i < expected.length; i++) {
            click(form, R.id.btn_save);
            assertEquals(expected[i], snackbar(form));
            assertFalse(form.isFinishing());
            fixes[i].run();
        }
        New_Home home = save(form);
        String folder = onlyFolder(home);
        // The typed Other values replace "Other" in the saved row and in the folder name.
        assertTrue(folder, folder.startsWith("Bagmati_Bridge_"));
        assertEquals("Heritage", column(home.getFile(folder, folder + ".db"), "assigned_division"));
        assertEquals("Audit", column(home.getFile(folder, folder + ".db"), "task_type"));
    }

    /**
     * Reads one column from the single tbl_job_details row, failing unless there is exactly one
     * row.
     */
    private static String column(File db, String name) {
        try (SQLiteDatabase report = SQLiteDatabase.openDatabase(db.getPath(), null, SQLiteDatabase.OPEN_READONLY);
             Cursor row = report.rawQuery("SELECT " + name + " FROM tbl_job_details", null)) {
            assertEquals(1, row.getCount());
            row.moveToFirst();
            return row.getString(0);
        }
    }
}
