/*
 * Robolectric tests of the job report form (MainActivity), each reached through TestSupport's
 * sign-in and New Job path. They cover location capture with mock fixes refused, the date and
 * engaged-time pickers and their ordering rules, and the Other fields tied to their spinners. They
 * also cover camera photos (scaled, rotated, stored in the database, capped at four) and the
 * back-button prompt. PlatformImages swaps in the platform's bitmap decoding so stored photo sizes
 * can be checked.
 */
package np.com.softwel.kmc_career_camp;

import static np.com.softwel.kmc_career_camp.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.View;
import android.widget.GridView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;
import org.robolectric.util.reflector.Static;

import java.io.File;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class FormTest {

    /**
     * Runs under the ne-rNP resource qualifiers, so the asserted texts must hold there too.
     */
    @Test
    @Config(qualifiers = "ne-rNP")
    public void recordLocationFillsThePointAndRefusesAMockFix() throws Exception {
        ActivityController<MainActivity> screen = newReportScreen(signedIn());
        MainActivity form = screen.get();
        // The permission, the location switch and the network provider are all set before the
        // click, so the button can register its request with NETWORK_PROVIDER.
        shadowOf(form.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager locations = form.getSystemService(LocationManager.class);
        shadowOf(locations).setLocationEnabled(true);
        shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        click(form, R.id.btn_latlong);

        // A fix marked as mock must bring the toast and leave the latitude field empty.
        Location mock = fix();
        mock.setLatitude(27.0);
        mock.setMock(true);
        shadowOf(locations).simulateLocation(mock);
        idle();
        assertEquals("Fake/Mock location cannot be used", ShadowToast.getTextOfLatestToast());
        assertEquals("", text(form, R.id.et_point_latitude));

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        shadowOf(locations).simulateLocation(fix());
        idle();
        // Worked values from fix(): latitude and longitude appear as given, altitude 1342.56789 is
        // shown rounded to 1342.568, and accuracy 4.5 gets an "m" suffix.
        assertEquals("27.7172", text(form, R.id.et_point_latitude));
        assertEquals("85.324", text(form, R.id.et_point_longitude));
        assertEquals("1342.568", text(form, R.id.et_point_elevation));
        assertEquals("4.5m", text(form, R.id.et_point_accuracy));

        // Destroying the screen must leave no location request on NETWORK_PROVIDER.
        screen.destroy();
        assertTrue(shadowOf(locations).getLocationRequests(LocationManager.NETWORK_PROVIDER).isEmpty());
    }

    @Test
    public void jobDateShowsItsBikramSambatDateAndRefusesTheFuture() throws Exception {
        MainActivity form = openNewReport(signedIn());
        // 2024/04/13 is shown with its Bikram Sambat date 2081/01/01 in parentheses, the same pair
        // DateConversionTest checks.
        pickDate(form, 2024, 4, 13);
        assertEquals("2024/04/13 (2081/01/01)", text(form, R.id.et_current_date));

        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        Locale before = Locale.getDefault();
        // Tomorrow is picked under the ne-NP default locale, which is restored in finally so later
        // tests keep the original. The refusal text is still expected with US-format digits for
        // today.
        Locale.setDefault(new Locale("ne", "NP"));
        try {
            pickDate(form, tomorrow.get(Calendar.YEAR), tomorrow.get(Calendar.MONTH) + 1, tomorrow.get(Calendar.DAY_OF_MONTH));
        } finally {
            Locale.setDefault(before);
        }
        assertEquals("You cannot pick date after " + new SimpleDateFormat("yyyy/MM/dd", Locale.US).format(Calendar.getInstance().getTime()),
                latestAlert());
        // After the refusal the field keeps the earlier date.
        assertEquals("2024/04/13 (2081/01/01)", text(form, R.id.et_current_date));
    }

    @Test
    public void engagedTimesMustRunForward() throws Exception {
        MainActivity form = openNewReport(signedIn());
        pickTime(form, R.id.btn_engaged_from, 10, 15);
        assertEquals("10:15", text(form, R.id.et_engaged_from));
        pickTime(form, R.id.btn_engaged_to, 9, 45);
        assertEquals("Engaged To time is before Engaged From Time", snackbar(form));
        // An equal time (10:15 to 10:15) is refused just like an earlier one, and the To field
        // stays empty.
        pickTime(form, R.id.btn_engaged_to, 10, 15);
        assertEquals("Engaged To time is before Engaged From Time", snackbar(form));
        assertEquals("", text(form, R.id.et_engaged_to));
        pickTime(form, R.id.btn_engaged_to, 16, 5);
        assertEquals("16:05", text(form, R.id.et_engaged_to));

        // Once To is 16:05, a From of 17:00 or of exactly 16:05 is refused and From keeps 10:15.
        pickTime(form, R.id.btn_engaged_from, 17, 0);
        assertEquals("Engaged From time is after Engaged To Time", snackbar(form));
        pickTime(form, R.id.btn_engaged_from, 16, 5);
        assertEquals("Engaged From time is after Engaged To Time", snackbar(form));
        assertEquals("10:15", text(form, R.id.et_engaged_from));

        // Moving To back to 14:00 is accepted because it is still after 10:15. From must then stay
        // strictly before 14:00.
        pickTime(form, R.id.btn_engaged_to, 14, 0);
        assertEquals("14:00", text(form, R.id.et_engaged_to));
        pickTime(form, R.id.btn_engaged_from, 14, 30);
        assertEquals("Engaged From time is after Engaged To Time", snackbar(form));
        pickTime(form, R.id.btn_engaged_from, 14, 0);
        assertEquals("Engaged From time is after Engaged To Time", snackbar(form));
        assertEquals("10:15", text(form, R.id.et_engaged_from));
    }

    @Test
    public void eachOtherChoiceShowsItsOwnField() throws Exception {
        MainActivity form = openNewReport(signedIn());
        // Each pair is a spinner and the text field that its Other choice opens.
        int[][] pairs = {{R.id.sp_assigned_division, R.id.et_other_assigned_division},
                {R.id.sp_task_type, R.id.et_other_task_type}, {R.id.sp_project_name, R.id.et_other_project_name}};
        for (int[] pair : pairs) {
            select(form, pair[0], "Other");
            for (int[] other : pairs) {
                // Only the field paired with the spinner just set to Other may be visible; the
                // pairs are compared by identity, since they are the same array objects.
                assertEquals(other == pair ? View.VISIBLE : View.GONE, form.findViewById(other[1]).getVisibility());
            }
            // Moving off Other to position 1 must hide that field again.
            form.<android.widget.Spinner>findViewById(pair[0]).setSelection(1);
            idle();
            assertEquals(View.GONE, form.findViewById(pair[1]).getVisibility());
        }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(shadows = PlatformImages.class)
    public void photosAreScaledTurnedStoredAndCappedAtFour() throws Exception {
        ActivityController<MainActivity> screen = newReportScreen(signedIn());
        MainActivity form = screen.get();
        // A camera activity with an IMAGE_CAPTURE filter is registered so the form finds a handler
        // for its capture intent.
        ComponentName camera = new ComponentName("com.example.camera", "com.example.camera.Capture");
        shadowOf(form.getPackageManager()).addActivityIfNotPresent(camera);
        IntentFilter capture = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        capture.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(form.getPackageManager()).addIntentFilterForActivity(camera, capture);

        pickDate(form, 2026, 12, 1);
        for (int i = 1; i <= 4; i++) {
            type(screen.get(), R.id.et_img_caption, "Culvert " + i);
            // The second photo returns after the screen has been made anew.
            takePhoto(screen, i == 2);
        }
        // Fetched again because recreate replaced the activity instance.
        form = screen.get();
        GridView grid = form.findViewById(R.id.gv_image);
        assertEquals(View.VISIBLE, grid.getVisibility());
        assertEquals(4, grid.getAdapter().getCount());
        // Rows of the file table come in capture order. The 1080 x 720 shot tagged ROTATE_90 is
        // turned to 720 x 1080 and stored at half that size, 360 x 540.
        try (SQLiteDatabase db = SQLiteDatabase.openDatabase(form.getDatabasePath("kmc_cc_ex.db").getPath(), null, 0);
             Cursor row = db.rawQuery("SELECT file_note, media FROM file ORDER BY file_id", null)) {
            assertEquals(4, row.getCount());
            row.moveToFirst();
            assertEquals("Culvert 1", row.getString(0));
            Bitmap stored = BitmapFactory.decodeByteArray(row.getBlob(1), 0, row.getBlob(1).length);
            assertEquals(360, stored.getWidth());
            assertEquals(540, stored.getHeight());
        }
        // No files remain in the file folder once the photos are stored in the database.
        assertEquals(0, form.getFileFolder("").list().length);

        // A fifth capture is refused with a toast, and no capture intent is started (any next
        // intent is something else).
        click(form, R.id.iv_image);
        assertEquals("The maximum limit has reached.", ShadowToast.getTextOfLatestToast());
        ShadowActivity.IntentForResult next = shadowOf(form).getNextStartedActivityForResult();
        assertTrue(next == null || !MediaStore.ACTION_IMAGE_CAPTURE.equals(next.intent.getAction()));

        // Tapping a photo opens a dialog whose negative button deletes it, leaving three.
        grid.getAdapter().getView(0, null, grid).findViewById(R.id.photo).performClick();
        idle();
        clickButton(latestDialog(), AlertDialog.BUTTON_NEGATIVE);
        assertEquals("Image Deleted", ShadowToast.getTextOfLatestToast());
        assertEquals(3, grid.getAdapter().getCount());
        // The form still saves with three photos.
        fillAllButTheDate(form, "Road Survey");
        save(form);
    }

    @Test
    public void backFromTheFormAsksFirst() throws Exception {
        MainActivity form = openNewReport(signedIn());
        form.onBackPressed();
        Dialog ask = latestDialog();
        assertEquals("Are you sure you want to go to Home page?\nNote: Your changes will not be saved.", latestAlert());
        clickButton(ask, AlertDialog.BUTTON_NEGATIVE);
        assertFalse(form.isFinishing());
        form.onBackPressed();
        clickButton(latestDialog(), AlertDialog.BUTTON_POSITIVE);
        assertTrue(form.isFinishing());
        assertEquals(New_Home.class.getName(), shadowOf(form).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * A fixed NETWORK_PROVIDER fix stamped with the current wall-clock and elapsed-realtime times.
     */
    private static Location fix() {
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(27.7172);
        fix.setLongitude(85.324);
        fix.setAltitude(1342.56789);
        fix.setAccuracy(4.5f);
        fix.setTime(System.currentTimeMillis());
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        return fix;
    }

    /**
     * The camera's part: a landscape JPEG, taken with the phone turned, written where it is asked;
     * the form's screen made anew meanwhile if so asked, as when the system needed its memory.
     */
    private static void takePhoto(ActivityController<MainActivity> screen, boolean madeAnew) throws Exception {
        MainActivity form = screen.get();
        click(form, R.id.iv_image);
        // The capture intent's EXTRA_OUTPUT uri is where the photo must be written.
        Intent request = shadowOf(form).getNextStartedActivityForResult().intent;
        Uri output = request.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        Bitmap photo = Bitmap.createBitmap(1080, 720, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.BLUE);
        try (OutputStream out = form.getContentResolver().openOutputStream(output)) {
            photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The uri's last path segment names the file inside the file folder, which is where the
        // EXIF tag is written.
        ExifInterface exif = new ExifInterface(new File(form.getFileFolder(""), output.getLastPathSegment()).getPath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();
        // Either way the result carries no data, so the form must find the photo from its own
        // output uri. After recreation the new instance gets it directly through onActivityResult
        // with request code 1.
        if (madeAnew) {
            screen.recreate();
            screen.get().onActivityResult(1, Activity.RESULT_OK, null);
        } else {
            shadowOf(form).receiveResult(request, Activity.RESULT_OK, null);
        }
        idle();
    }

    /**
     * The platform's own MediaStore.Images.Media.getBitmap, which decodes what the uri holds;
     * Robolectric's answers a blank 100 x 100 bitmap.
     */
    @Implements(MediaStore.Images.Media.class)
    public static class PlatformImages {
        /**
         * Calls the real MediaStore method through a Direct reflector, bypassing Robolectric's
         * shadow of it.
         */
        @Implementation
        protected static Bitmap getBitmap(ContentResolver resolver, Uri uri) {
            return reflector(Images.class).getBitmap(resolver, uri);
        }

        @ForType(MediaStore.Images.Media.class)
        interface Images {
            @Static
            @Direct
            Bitmap getBitmap(ContentResolver resolver, Uri uri);
        }
    }
}
