/*
 * Drives the home screen of a report-collection app in which every report is a SQLite file kept in
 * its own folder and copied into one working database before another screen or an upload uses it.
 * Cards open list dialogs that store the chosen folder name in selectedDbName. Uploading chains
 * CheckConnectivity, GetRegistrationDetail, UploadFile over FTP and CallApi, after which
 * renameFolder adds the U_ prefix that marks a folder as uploaded. Downloading chains
 * CheckConnectivity and GetDetails, which replaces internal tables and sets flag_synced, the
 * preference that gates the form, edit and review cards. Default SharedPreferences hold
 * credentials and flags, mirrored in fields that the tasks read and write.
 */
package np.com.softwel.kmc_career_camp;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.LocalActivityManager;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;

import it.sauronsoftware.ftp4j.FTPClient;
import it.sauronsoftware.ftp4j.FTPDataTransferListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.channels.FileChannel;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import np.com.softwel.kmc_career_camp.databases.ExternalDatabase;
import np.com.softwel.kmc_career_camp.databases.InternalDatabase;
import np.com.softwel.kmc_career_camp.models.JobDetailModel;
import np.com.softwel.kmc_career_camp.models.ReportListviewModel;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class New_Home extends CommonActivity {

    CardView syncToCard, syncFromCard, reviewJobCard;

    /**
     * Web service endpoints; every request below passes its parameters through
     * jsonParser.makeHttpRequest with the GET method and treats a null result as "no response from
     * the server".
     */
    private static final String url_get_details = "http://portal.example/kmcccdj/service/get_details";
    private static final String url_call_api = "http://portal.example/kmcccdj/service/sync_api";
    private static final String url_cons = "http://portal.example/service/check_type_sync";
    private static final String url_getRegistrationInfo = "http://portal.example/kmcccdj/service/check_user";
    private static final String url_get_details_for_intern = "http://portal.example/kmcccdj/service/get_details_for_intern";
    /**
     * These list views are reassigned each time a list dialog is built, so they always point at
     * the views of the most recently opened dialog.
     */
    ListView reportListView, uploadedReportListView, reviewListView;
    NotUploadedReportAdapter reportAdapter;
    UploadedReportAdapter uploadedReportAdapter;
    ReviewJobAdapter reviewJobAdapter;
    TabHost tabHost;
    CardView newFormCard, editFormCard;
    /**
     * Display name of the row tapped last; it is set together with selectedDbName from the same
     * row but is not read anywhere else in this class.
     */
    String selectedReportName;
    /**
     * Folder name of the report tapped last, taken from the row's backup_report_name view, for
     * example "site1", "U_site1" or "RU_site1". Import, export, the FTP upload, the sync call and
     * renameFolder all build their paths from it, so it must be set by a row tap before any of
     * them run.
     */
    String selectedDbName;
    View editProgressView, uploadProgressView, reviewProgressView;
    /**
     * 0 until a row is tapped in the current dialog, then 1; every list dialog resets it to 0 when
     * it opens, so a row picked in an earlier dialog never counts as a selection even though
     * selectedDbName still holds its name.
     */
    int reportSelection;
    EditText usernameInput, passwordInput;
    SharedPreferences prefs;
    SharedPreferences.Editor prefsEditor;
    /**
     * In-memory copy of the flag_synced preference (1 after a successful download, 0 before one or
     * after a user change); the card handlers re-read the preference on every click rather than
     * trusting this copy.
     */
    int syncFlag;
    ExternalDatabase myDbExt;
    InternalDatabase myDbInt;
    /**
     * progressDialog is created by CheckConnectivity or CheckConnectivityForAccount and then
     * reused by the task they start, which only changes its message and dismisses it;
     * callApiDialog and ftpProgressDialog belong to CallApi and UploadFile.
     */
    private ProgressDialog callApiDialog, progressDialog, ftpProgressDialog;
    JSONParser jsonParser = new JSONParser();
    final Context context = this;
    /**
     * Two-state counter for the back button: 0 shows a hint, 1 sends the task to the background
     * and returns to 0.
     */
    int backPressCount = 0;
    /**
     * Version of this build; when the server reports a larger number, for example 6 against 5,
     * onCreate and GetDetails hide the home layout and show the update panel instead, and
     * GetUserDetail shows an alert.
     */
    int curr_app_version = 5;
    int web_app_version = 0;
    LinearLayout update_app_layout, home_layout;
    /**
     * Device identifier stored under the preference key "imie"; onCreate fills it with a random
     * uppercase UUID when the stored value is "0" or empty.
     */
    String imei;
    /**
     * uploadCompleted becomes 1 only when the FTP listener reports a finished transfer;
     * pending_action tells CheckConnectivity what to start once the network check passes: 1 for
     * the upload chain, 2 or 3 for GetDetails.
     */
    int uploadCompleted = 0, pending_action = 0;
    /**
     * Written on background threads by CallApi, GetDetails and the account tasks, then shown on
     * the UI thread in their onPostExecute as a toast or alert.
     */
    String statusMessage = "";
    int latestAppVersion;
    /**
     * stored_username is the username saved before the account dialog was opened; GetUserDetail
     * compares it with the new one to decide whether the download must be repeated.
     */
    String username, password, stored_username = "", user_groups = "";
    String user_id = "0", batch = "0", observer_name = "";
    TextView uploadJobCountView, reviewJobCountView;

    /**
     * Refilled from listOfFolders by every list builder and by getNotUploadedAndReviewCount;
     * ReviewJobAdapter reads whatever list was loaded last to pick the U_ or RU_ prefix.
     */
    List<String> folderNames = new ArrayList<>();
    String file_path = Environment.getExternalStorageDirectory() + "/KMC_CC/";
    ArrayList<ReportListviewModel> notUploadedReports;
    ArrayList<ReportListviewModel> uploadedReports;
    /**
     * reviewList is cleared and refilled in place by reviewListViewData, so the ReviewJobAdapter
     * built from it sees the rows of the latest load.
     */
    ArrayList<JobDetailModel> reviewList = new ArrayList<>();
    ArrayList<JobDetailModel> jobDetails = new ArrayList<>();

    /**
     * Totals shown on the upload and review cards, recomputed from scratch by
     * getNotUploadedAndReviewCount.
     */
    int notUploadedCount = 0, uploadedCount = 0, reviewCount = 0, approveCount = 0;

    /**
     * Modal notice shown when no username is stored; the OK handler is empty because the dialog
     * closes itself when a button is pressed.
     */
    private void notset() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Error!!!");
        builder.setMessage("Account Not Set");
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.show();
    }

    /**
     * Shown by the account checks when the server answers with a success code other than 1, 2 or
     * 3.
     */
    private void unregistered() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Error!!!");
        builder.setMessage("Unregistered Device");
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.show();
    }

    /**
     * Shown by the account checks for success code 3; GetUserDetail also clears the stored
     * credentials before showing it.
     */
    private void incorrect() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Error!!!");
        builder.setMessage("Incorrect Username/Password");
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.show();
    }

    /**
     * Copies the working database back into the selected report's folder as <selectedDbName>.db,
     * overwriting any file there; for "U_site1" the target is getFile("U_site1/", "U_site1.db").
     * Run after importDBFromSdCard, it makes sure the folder holds a file carrying the folder's
     * own name, which the existence check and the FTP upload look for, even when the folder held
     * only "site1.db". I/O errors are only printed, so the caller cannot tell that the copy
     * failed.
     */
    @SuppressWarnings("deprecation")
    private void exportDB() {
        String backupDBPath = selectedDbName + ".db";
        // Reads the fixed file kmc_cc_ex.db while importDBFromSdCard writes to
        // getDatabasePath(ex_db_name); the import-then-export round trip carries the report's data
        // back only when both name the same file.
        File currentDB = context.getDatabasePath("kmc_cc_ex.db");
        File backupDB = getFile(selectedDbName + "/", backupDBPath);

        try {
            FileChannel src = new FileInputStream(currentDB).getChannel();
            FileChannel dst = new FileOutputStream(backupDB).getChannel();
            // Copies the whole source from position 0 in one transfer call, replacing the target's
            // content.
            dst.transferFrom(src, 0, src.size());
            src.close();
            dst.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    /**
     * Final success notice, shown by CallApi only after both the FTP transfer and the server sync
     * call have succeeded.
     */
    private void UploadComplete() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Success!!!");
        builder.setMessage("File Upload Completed");
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.show();
    }

    /**
     * Shown by UploadFile whenever the transfer listener never reported completion, whether the
     * login, directory change or transfer failed.
     */
    private void imageUploadFail() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Error!!!");
        builder.setMessage("Image Upload Failed. Please try again");
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.show();
    }

    /**
     * Wraps creation of an ftp4j session so callers get either a logged-in client or null, never
     * an exception.
     */
    private static class FTPUtility {

        public static FTPClient connect(String server, String username,
                                        String password) {

            FTPClient ftp = new FTPClient();
            Log.d("FTP", "Connecting to " + server);
            try {
                // Binary transfer type is set before connecting so the database bytes are sent
                // unchanged rather than with text line-ending conversion.
                ftp.setType(FTPClient.TYPE_BINARY);
                ftp.connect(server);
                ftp.login(username, password);

                return ftp;

            } catch (Exception e) {
                e.printStackTrace();
                // a refused login leaves the connection open
                try {
                    // disconnect(false) closes the socket without sending QUIT, which is all that
                    // is possible after a refused or broken login; any error from it is only
                    // printed before null is returned.
                    ftp.disconnect(false);
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }

            return null;
        }
    }

    /**
     * Upload the selected database file to the server over FTP
     */
    @SuppressLint("StaticFieldLeak")
    private class UploadFile extends AsyncTask<String, Integer, Boolean> {
        /**
         * Runs off the UI thread: connects with a fixed server and account, enters the remote
         * upload directory and sends getFile(selectedDbName, selectedDbName + ".db"). It always
         * returns null, so the outcome reaches onPostExecute through the uploadCompleted field set
         * by the transfer listener.
         */
        @Override
        protected Boolean doInBackground(String... params) {
            FTPClient ftp = null;
            try {
                ftp = FTPUtility.connect("portal.example", "ftpuser", "YOUR_FTP_PASSWORD");
                // create directory if it cannot be entered
                try {
                    // A failing changeDirectory is taken to mean the remote directory does not
                    // exist yet, so it is created and entered; if creating or entering it fails as
                    // well, the outer catch ends the attempt with uploadCompleted still 0.
                    ftp.changeDirectory("/kmcccdj/file_zip");
                } catch (Exception e) {
                    ftp.createDirectory("/kmcccdj/file_zip");
                    ftp.changeDirectory("/kmcccdj/file_zip");
                }

                if (ftp != null) {
                    try {
                        // The file must already exist; the Sync dialog checks this same path
                        // before starting the upload chain.
                        final File payload = getFile(selectedDbName, selectedDbName + ".db");
                        final long fileSize = payload.length();
                        Log.d("FTPSync", "File Size: " + fileSize);
                        ftp.upload(payload, new FTPDataTransferListener() {
                            // Byte count for this one transfer, accumulated from the chunk sizes
                            // that ftp4j reports to transferred().
                            int totalBytes = 0;

                            @Override
                            public void aborted() {
                                Log.d("FTP", "TRANSFER-STATUS: File transfer aborted...");
                            }

                            @Override
                            public void completed() {
                                Log.d("FTP", "TRANSFER-STATUS: File transfer completed...");
                                // Only completed() sets the flag; aborted() and failed() just log,
                                // leaving the 0 written by onPreExecute so onPostExecute shows the
                                // failure dialog.
                                uploadCompleted = 1;
                            }

                            @Override
                            public void failed() {
                                Log.d("FTP", "TRANSFER-STATUS: File transfer failed...");
                            }

                            @Override
                            public void started() {
                                Log.d("FTP", "TRANSFER-STATUS: File transfer started...");
                            }

                            @Override
                            public void transferred(int length) {
                                totalBytes += length;
                                // Percentage of the file sent so far, computed in float and
                                // truncated: with a 2,000,000-byte file and 500,000 bytes sent,
                                // 500,000 * 100 / 2,000,000 gives 25.
                                publishProgress((int) ((totalBytes * 100.0f) / fileSize));
                                Log.d("FTP", "Progress: " + totalBytes);
                            }

                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    if (ftp != null) {
                        // disconnect(true) sends QUIT before closing; this runs after both success
                        // and failure, and its own errors are only printed.
                        ftp.disconnect(true);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            ftpProgressDialog.dismiss();
            if (uploadCompleted == 1) {
                ftpProgressDialog.dismiss();
                new CallApi().execute();
            } else {
                ftpProgressDialog.dismiss();
                imageUploadFail();
            }
        }

        @Override
        protected void onPreExecute() {
            // Reset before every run so a success left over from an earlier upload cannot be
            // mistaken for this one.
            uploadCompleted = 0;
            ftpProgressDialog = new ProgressDialog(context);
            ftpProgressDialog.setMessage("Uploading");
            ftpProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            ftpProgressDialog.setCancelable(false);
            ftpProgressDialog.show();
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            int progr = progress[0];
            // Values of 100 and above are skipped, so the bar stops at the last value below 100
            // until the dialog is dismissed after the transfer ends.
            if (progr < 100) {
                ftpProgressDialog.setProgress(progr);
            }
        }
    }

    /**
     * A random version-4 UUID in uppercase; onCreate stores it once as the device identifier.
     */
    public String generateUUID() {
        return UUID.randomUUID().toString().toUpperCase();
    }

    /**
     * Runs the system ping binary for a single packet and waits for it to exit; exit code 0 means
     * a reply arrived and gives true, any other code, an IOException starting the process or an
     * interrupt gives false. Both connectivity tasks use it as a fallback after their HTTP probe
     * fails.
     */
    public boolean isOnline() {
        Runtime runtime = Runtime.getRuntime();
        try {
            Process pingProcess = runtime.exec("/system/bin/ping -c 1 8.8.8.8");
            return pingProcess.waitFor() == 0;
        } catch (IOException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Sets up the screen: loads saved credentials and flags, shows either the update panel or the
     * home layout, makes sure a device identifier exists, wires the five cards to their dialogs
     * and tasks, and fills the card counters.
     */
    @Override
    @SuppressLint("NewApi")
    @SuppressWarnings("deprecation")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_home);

        // Lifts the thread policy so disk and network work attempted on the main thread is not
        // stopped by StrictMode.
        StrictMode.ThreadPolicy
                policy = new StrictMode.ThreadPolicy.Builder()
                .permitAll().build();
        StrictMode.setThreadPolicy(policy);


        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        /* If flag_synced = 0, the data has not been synced from the server yet */
        prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        // These values are only a starting point; later handlers reload username, password and
        // flag_synced from preferences before using them.
        username = prefs.getString("username", "");
        password = prefs.getString("password", "");
        syncFlag = prefs.getInt("flag_synced", 0);
        imei = prefs.getString("imie", "0");
        user_id = prefs.getString("user_id", "0");
        web_app_version = prefs.getInt("web_app_version", 0);

        update_app_layout = findViewById(R.id.ll_update_app);
        home_layout = findViewById(R.id.ll_new_home);

        // Same comparison that GetDetails repeats after a download; INVISIBLE keeps the home
        // layout's space while hiding it, whereas the update panel is removed with GONE in the
        // other branch.
        if (web_app_version > curr_app_version) {
            // Show the panel asking to update the app
            update_app_layout.setVisibility(View.VISIBLE);
            home_layout.setVisibility(View.INVISIBLE);
        } else {
            update_app_layout.setVisibility(View.GONE);
            home_layout.setVisibility(View.VISIBLE);
        }
        myDbInt = new InternalDatabase(context);
        myDbExt = new ExternalDatabase(getApplicationContext());

        // An identifier is generated only when none was stored ("0" is the default for the missing
        // key); if generation or saving throws, "0" is kept so the next start tries again.
        if (imei.equals("0") || imei.equals("")) {
            try {
                imei = generateUUID();
                prefsEditor = prefs.edit();
                prefsEditor.putString("imie", imei);
                prefsEditor.apply();
            } catch (Exception e) {
                e.printStackTrace();
                imei = "0";
            }
        }

        uploadJobCountView = findViewById(R.id.tv_sync_to);
        reviewJobCountView = findViewById(R.id.tv_review_job);

        //NEW FORM CARD
        newFormCard = findViewById(R.id.new_form);
        newFormCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every card click plays the shrink animation first, then checks its own
                // preconditions.
                AnimationShrink30(context, newFormCard);
                /** Proceed only if a username has been set */
                prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                String s_username = prefs.getString("username", "");

                // A new form needs a stored username and a finished download, because the form
                // screen relies on the project list that GetDetails writes to tbl_projects.
                if (!s_username.equals("")) {
                    prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                    syncFlag = prefs.getInt("flag_synced", 0);

                    /**
                     * Check if flag_synced is 0 or 1
                     * If 1, go for new form filling
                     * If 0, show alert to sync first
                     * */
                    if (syncFlag == 1) {
                        // A download that returned no contracts leaves tbl_projects empty, so
                        // starting a form is refused with a message naming the current user.
                        if (myDbInt.getRowCount("tbl_projects") == 0) {
                            AlertMessage(context, "Warning!!!", "No Projects has been assigned to the user (" + username + ")." +
                                    "\nPlease contact your admin or 'Sync from Server'");
                            return;
                        }
                        /** Delete tables before starting the entry*/
                        myDbExt.emptyTable("tbl_job_details");
                        myDbExt.emptyTable("file");
                        // The form screen is opened with direction "cons" and no dbname extra, so
                        // it starts from the emptied tables of the external database rather than
                        // from a stored report.
                        Intent intent = new Intent(New_Home.this, MainActivity.class);
                        intent.putExtra("direction", "cons");
                        startActivity(intent);
                    } else {
                        /**
                         * Show alert to sync before proceeding
                         * */
                        AlertDialog.Builder builder = new AlertDialog.Builder(New_Home.this);
                        builder.setTitle("Warning!!!");
                        builder.setMessage("You have not Synced from server.");
                        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        builder.show();
                    }
                } else {
                    notset();
                }
            }
        });

        //EDIT FORM CARD
        editProgressView = findViewById(R.id.pb_edit);
        editFormCard = findViewById(R.id.edit_form);
        editFormCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnimationShrink30(context, editFormCard);
                prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                syncFlag = prefs.getInt("flag_synced", 0);
                // Editing is gated only by the download flag, not by a stored username, because
                // stored reports are local folders.
                if (syncFlag == 0) {
                    AlertMessage(context, "Warning!!", "You have not Synced from server.");
                } else {
                    if (myDbInt.getRowCount("tbl_projects") == 0) {
                        AlertMessage(context, "Warning!!!", "No Contracts has been assigned to the user (" + username + ")." +
                                "\nPlease contact your admin or 'Sync from Server'");
                        return;
                    }
                    showEditProgress(true);
                    // runOnUiThread called on the UI thread runs the runnable at once, so the
                    // spinner shown just before stays visible while the dialog is built, until a
                    // row tap or a button hides it.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            tabForEdit();
                        }
                    });
                }
            }
        });

        reviewProgressView = findViewById(R.id.pb_review_job);
       /*
       REVIEW JOB CARD HOLDER
      */
        reviewJobCard = findViewById(R.id.review_job);
        reviewJobCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnimationShrink30(context, reviewJobCard);
                prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                syncFlag = prefs.getInt("flag_synced", 0);
                // Unlike editing, the review dialog does not require tbl_projects to hold rows; it
                // lists jobs from tbl_job_details instead.
                if (syncFlag == 0) {
                    AlertMessage(context, "Warning!!", "You have not Synced from server.");
                } else {
                    showReviewProgress(true);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            tabForReview();
                        }
                    });
                }
            }
        });

        uploadProgressView = findViewById(R.id.pb_upload);
        syncToCard = findViewById(R.id.sync_to);
        syncToCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnimationShrink30(context, syncToCard);
                prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                // The username is reloaded from preferences here, which also refreshes the field
                // that the Sync From card reads.
                username = prefs.getString("username", "");
                if (!username.equals("")) {
                    showUploadProgress(true);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            tabForSync();
                        }
                    });
                } else {
                    notset();
                }
            }
        });

        // SYNC FROM CARD
        syncFromCard = findViewById(R.id.sync_from);
        syncFromCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnimationShrink30(context, syncFromCard);
                AlertDialog.Builder builder = new AlertDialog.Builder(New_Home.this);
                builder.setTitle("Alert!!!");
                builder.setMessage("Are you sure you want to Sync?? It may take some time.");
                builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Checks the in-memory username rather than the preference; it is set in
                        // onCreate, by the upload card and by the account dialog, which sets it
                        // even before the account is verified.
                        if (!username.equals("")) {
                            // pending_action 2 makes CheckConnectivity start GetDetails, which
                            // keeps the connectivity progress dialog open and dismisses it when
                            // the download ends.
                            pending_action = 2;
                            new CheckConnectivity().execute();
                        } else {
                            notset();
                        }
                    }
                });

                builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.show();
            }
        });

        // Fills both card counters at start; CallApi and GetDetails call this again after they
        // change folders or job data.
        getNotUploadedAndReviewCount();
    }

    /**
     * The three show*Progress helpers toggle a card's spinner; the card click shows it and any row
     * tap or dialog button in that card's dialog hides it.
     */
    private void showEditProgress(boolean show) {
        editProgressView.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    private void showUploadProgress(boolean show) {
        uploadProgressView.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    private void showReviewProgress(boolean show) {
        reviewProgressView.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * Builds the upload dialog: two tabs list report folders, U_ or RU_ names under Uploaded and
     * all others under Not Uploaded, a row tap records the folder in selectedDbName, and Sync asks
     * for confirmation before starting the upload chain through CheckConnectivity with
     * pending_action 1.
     */
    public void tabForSync() {
        LayoutInflater li = LayoutInflater.from(context);
        // TabHost.setup needs a LocalActivityManager here because the tabs are hosted inside a
        // dialog rather than a TabActivity; the true argument makes it a single-activity manager.
        LocalActivityManager mLocalActivityManager = new LocalActivityManager(this, true);
        View layout = li.inflate(R.layout.tab_layout_for_sync, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        builder.setView(layout);
        reportListView = layout.findViewById(R.id.tab_report_listview);
        uploadedReportListView = layout.findViewById(R.id.u_tab_report_listview);
        /** Create listviewdata */
        tabLoadListViewDataForUpload();

        // Adapters wrap the lists that tabLoadListViewDataForUpload has just rebuilt, so the call
        // before them must come first.
        NotUploadedReportAdapter notUploadedListAdapter = new NotUploadedReportAdapter(this, notUploadedReports);
        reportListView.setAdapter(notUploadedListAdapter);

        UploadedReportAdapter uploadedListAdapter = new UploadedReportAdapter(this, uploadedReports);
        uploadedReportListView.setAdapter(uploadedListAdapter);

        // Cleared on every opening so a row chosen in an earlier dialog cannot trigger an upload.
        reportSelection = 0;
        tabHost = layout.findViewById(R.id.report_tabhost);
        tabHost.setup(mLocalActivityManager);

        reportListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int i, long l) {
                showUploadProgress(false);

                TextView selectedReport_txt = v.findViewById(R.id.report_name);
                TextView backupReport_txt = v.findViewById(R.id.backup_report_name);

                selectedReportName = selectedReport_txt.getText().toString();
                // The hidden backup_report_name view holds the folder name, which is what every
                // later path is built from; the visible report_name view is kept only for display.
                selectedDbName = backupReport_txt.getText().toString();

                reportSelection = 1;
            }
        });

        uploadedReportListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int i, long l) {
                showUploadProgress(false);

                TextView selectedReport_txt = v.findViewById(R.id.report_name);
                TextView backupReport_txt = v.findViewById(R.id.backup_report_name);

                selectedReportName = selectedReport_txt.getText().toString();
                selectedDbName = backupReport_txt.getText().toString();

                reportSelection = 1;
            }
        });

        /**
         * Call Tabhost*/
        TabHost.TabSpec spec = tabHost.newTabSpec("Not Uploaded");
        // Each tab shows one of the two list views already inside the inflated layout, referenced
        // by view id.
        spec.setContent(R.id.tab_report_listview);
        spec.setIndicator("Not Uploaded");
        tabHost.addTab(spec);

        TabHost.TabSpec spec2 = tabHost.newTabSpec("Uploaded");
        spec2.setContent(R.id.u_tab_report_listview);
        spec2.setIndicator("Uploaded");
        tabHost.addTab(spec2);

        builder.setCancelable(false)
                .setPositiveButton("Sync", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        showUploadProgress(false);

                        AlertDialog.Builder builder = new AlertDialog.Builder(New_Home.this);
                        builder.setTitle("Alert!!!");
                        builder.setMessage("Are you sure you want to Upload?");
                        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Without a tapped row the warning is shown and nothing is
                                // uploaded; the list dialog has already closed by then, so the
                                // user must open it again.
                                if (reportSelection == 0) {
                                    AlertDialog.Builder builder = new AlertDialog.Builder(New_Home.this);
                                    builder.setTitle("Warning!!!!");
                                    builder.setIcon(android.R.drawable.ic_dialog_alert);
                                    builder.setMessage("No report selected. Please select a report.");
                                    builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int id) {
                                            dialog.dismiss();
                                        }
                                    });
                                    builder.show();
                                    return;
                                } else {
                                    // The report is copied into the working database and, if that
                                    // worked, written back under the folder's own name, so that
                                    // even a U_ folder holding only the un-prefixed file ends up
                                    // with <selectedDbName>.db for the upload.
                                    if (importDBFromSdCard()) {
                                        exportDB();
                                    }
                                    // The upload chain starts only when this exact file exists;
                                    // this is the same path UploadFile sends.
                                    File db = getFile(selectedDbName, selectedDbName + ".db");
                                    if (db.exists()) {
                                        // CheckConnectivity with pending_action 1 reloads
                                        // credentials, then GetRegistrationDetail checks the
                                        // account before UploadFile runs.
                                        pending_action = 1;
                                        new CheckConnectivity().execute();
                                    } else {
                                        AlertMessage(context, "Alert!!", "File does not exist");
                                    }
                                }
                            }
                        });

                        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        builder.show();
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        showUploadProgress(false);
                        dialog.dismiss();
                    }
                });
        final AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Copies the selected report's database from its folder into the working database path.
     * Returns false if copying fails.
     **/
    public boolean importDBFromSdCard() {
        // Starts as true, so the result is also true when external storage is not writable and
        // nothing is copied; only an exception, such as a missing source file, an I/O error or a
        // name shorter than two characters, makes it false.
        boolean fileResult = true;
        try {
            File sd = Environment.getExternalStorageDirectory();

            if (sd.canWrite()) {
                String fileName = "";
                // For a U_ folder the prefixed file is preferred and the un-prefixed one used as a
                // fallback: "U_site1" copies getFile("U_site1/", "U_site1.db") if it exists,
                // otherwise getFile("U_site1/", "site1.db"). An RU_ name does not match "U_" and
                // takes the other branch.
                if (selectedDbName.substring(0, 2).equals("U_")) {
                    File db_file = getFile(selectedDbName + "/", selectedDbName + ".db");
                    if (db_file.exists()) {
                        fileName = selectedDbName + ".db";
                    } else {
                        fileName = selectedDbName.substring(2) + ".db";
                    }

                    // ex_db_name, supplied by the superclass, names the working database that the
                    // edit and review screens open; its previous content is overwritten.
                    File currentDB = getDatabasePath(ex_db_name);
                    File backupDB = getFile(selectedDbName + "/", fileName);
                    FileChannel src = new FileInputStream(backupDB).getChannel();
                    FileChannel dst = new FileOutputStream(currentDB).getChannel();
                    dst.transferFrom(src, 0, src.size());
                    src.close();
                    dst.close();
                } else {
                    // Plain and RU_ folders are expected to hold a file named exactly like the
                    // folder, for example RU_site1/RU_site1.db.
                    fileName = selectedDbName + ".db";
                    File currentDB = getDatabasePath(ex_db_name);
                    File backupDB = getFile(selectedDbName + "/", fileName);
                    FileChannel src = new FileInputStream(backupDB).getChannel();
                    FileChannel dst = new FileOutputStream(currentDB).getChannel();
                    dst.transferFrom(src, 0, src.size());
                    src.close();
                    dst.close();
                }
            }
        } catch (Exception e) {
            fileResult = false;
        }
        return fileResult;
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_home, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Opens the account dialog, prefilled from preferences; Set clears the stored credentials
        // and starts CheckConnectivityForAccount, which leads to GetUserDetail storing them again
        // only if the server accepts them.
        if (id == R.id.action_set) {
            // Dialog to set username and password
            LayoutInflater li = LayoutInflater.from(context);
            View layout = li.inflate(R.layout.user_detail, null);
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setView(layout);
            usernameInput = layout.findViewById(R.id.username);
            passwordInput = layout.findViewById(R.id.password);

            /* Fill in the username & password already set */

            prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
            String u = prefs.getString("username", "");
            String p = prefs.getString("password", "");

            // Remembered so GetUserDetail can tell whether a different user is being set and the
            // download must be repeated.
            stored_username = u;
            usernameInput.setText(u);
            passwordInput.setText(p);
            builder.setCancelable(false)
                    .setPositiveButton("Set", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            String usernameTxt = usernameInput.getText().toString().trim();
                            String passwordTxt = passwordInput.getText().toString().trim();

                            // Both fields are trimmed first, so whitespace-only input counts as
                            // empty; the toast is shown but the dialog still closes, and nothing
                            // is stored.
                            if (usernameTxt.equals("") || passwordTxt.equals("")) {
                                Toast.makeText(New_Home.this, "Username or Password is Empty", Toast.LENGTH_SHORT).show();
                            } else {
                                prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                                prefsEditor = prefs.edit();
                                // The old credentials are removed before the server check; if the
                                // check fails they stay removed, while the username and password
                                // fields keep the typed values for the rest of this session.
                                prefsEditor.remove("username");
                                prefsEditor.remove("password");

                                prefsEditor.commit();
                                username = usernameTxt;
                                password = passwordTxt;
                                new CheckConnectivityForAccount().execute();
                            }
                        }
                    })
                    .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });
            final AlertDialog alertDialog = builder.create();
            alertDialog.show();

            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // After the first press the counter stays 1 with no time limit, so the next back press,
        // however late, moves the task to the background.
        if (backPressCount == 0) {
            Toast.makeText(this, "Press Again to Exit",
                    Toast.LENGTH_LONG).show();
            backPressCount = 1;
        } else if (backPressCount == 1) {
            moveTaskToBack(true);
            backPressCount = 0;
        }
    }

    /**
     * Builds the edit dialog from the same tabbed layout as the upload dialog, hiding its note;
     * the lists come from tabLoadListViewData, which drops folders whose names end in "E". Edit
     * copies the chosen report into the working database and opens MainActivity with it.
     */
    public void tabForEdit() {
        /** First set the view from the custom layout view*/
        LayoutInflater li = LayoutInflater.from(context);
        LocalActivityManager mLocalActivityManager = new LocalActivityManager(this, true);
        View layout = li.inflate(R.layout.tab_layout_for_sync, null);

        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        builder.setView(layout);
        reportListView = layout.findViewById(R.id.tab_report_listview);
        uploadedReportListView = layout.findViewById(R.id.u_tab_report_listview);
        LinearLayout ll_note = layout.findViewById(R.id.ll_note);
        ll_note.setVisibility(View.GONE);
        /** Create listviewdata */

        reportSelection = 0;

        // Adapters are built right after the lists are reloaded, so both tabs show the folders as
        // they are at this moment.
        tabLoadListViewData();
        reportAdapter = new NotUploadedReportAdapter(this, notUploadedReports);
        reportListView.setAdapter(reportAdapter);

        uploadedReportAdapter = new UploadedReportAdapter(this, uploadedReports);
        uploadedReportListView.setAdapter(uploadedReportAdapter);



        tabHost = layout.findViewById(R.id.report_tabhost);
        tabHost.setup(mLocalActivityManager);

        /** Remember the selected report*/

        reportListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int i, long l) {
                showEditProgress(false);

                TextView selectedReport_txt = v.findViewById(R.id.report_name);
                TextView backupReport_txt = v.findViewById(R.id.backup_report_name);

                selectedReportName = selectedReport_txt.getText().toString();
                selectedDbName = backupReport_txt.getText().toString();

                reportSelection = 1;
            }
        });

        /** Remember the selected report*/

        uploadedReportListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int i, long l) {
                showEditProgress(false);

                TextView selectedReport_txt = v.findViewById(R.id.report_name);
                TextView backupReport_txt = v.findViewById(R.id.backup_report_name);

                selectedReportName = selectedReport_txt.getText().toString();
                selectedDbName = backupReport_txt.getText().toString();

                reportSelection = 1;
            }
        });

        /**
         * Call Tabhost*/
        TabHost.TabSpec spec = tabHost.newTabSpec("Not Uploaded");
        spec.setContent(R.id.tab_report_listview);
        spec.setIndicator("Not Uploaded");
        tabHost.addTab(spec);

        TabHost.TabSpec spec2 = tabHost.newTabSpec("Uploaded");
        spec2.setContent(R.id.u_tab_report_listview);
        spec2.setIndicator("Uploaded");
        tabHost.addTab(spec2);

        /** Once the edit button is pressed, open the selected report in MainActivity for editing*/

        builder.setCancelable(false)
                .setPositiveButton("Edit", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        showEditProgress(false);
                        if (reportSelection == 0) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(New_Home.this);
                            builder.setTitle("Warning!!!!");
                            builder.setIcon(android.R.drawable.ic_dialog_alert);
                            builder.setMessage("No report selected. Please select a report.");
                            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                }
                            });
                            builder.show();
                        } else if (reportSelection == 1) {
                            // The copy must succeed before MainActivity opens; any exception
                            // during the copy is reported as "File does not exist".
                            if (!importDBFromSdCard()) {
                                AlertMessage(context, "Alert!!", "File does not exist");
                                return;
                            }
                            Intent intent = new Intent(New_Home.this, MainActivity.class);
                            // edit = 1 tells MainActivity to open the copied report for editing;
                            // the review path passes 3.
                            intent.putExtra("dbname", selectedDbName);
                            intent.putExtra("edit", 1);
                            startActivity(intent);
                        }
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        showEditProgress(false);
                        dialog.cancel();
                    }
                });
        final AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Builds the job-status dialog: it lists jobs downloaded into tbl_job_details whose report
     * folder has been uploaded, and Review copies the chosen folder's database into the working
     * database before opening MainActivity with edit = 3.
     */
    public void tabForReview() {
        /** First set the view from the custom layout view*/
        LayoutInflater li = LayoutInflater.from(context);
        LocalActivityManager mLocalActivityManager = new LocalActivityManager(this, true);
        View layout = li.inflate(R.layout.custom_layout_for_review_jobs, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("Review Job");
        builder.setView(layout);
        reviewListView = layout.findViewById(R.id.lv_review);
        /** Create listviewdata */

        reportSelection = 0;

        reviewListViewData();
        reviewJobAdapter = new ReviewJobAdapter(this, reviewList);
        reviewListView.setAdapter(reviewJobAdapter);

        reviewListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int i, long l) {
                showReviewProgress(false);

                TextView selectedReport_txt = v.findViewById(R.id.report_name);
                TextView backupReport_txt = v.findViewById(R.id.backup_report_name);

                selectedReportName = selectedReport_txt.getText().toString();
                // The row's backup name already carries the U_ or RU_ prefix chosen by
                // ReviewJobAdapter, so importDBFromSdCard finds the uploaded folder.
                selectedDbName = backupReport_txt.getText().toString();

                reportSelection = 1;
            }
        });

        /** Once the review button is pressed, open the selected report in MainActivity for review*/

        builder.setCancelable(false)
                .setPositiveButton("Review", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        showReviewProgress(false);
                        if (reportSelection == 0) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(New_Home.this);
                            builder.setTitle("Warning!!!!");
                            builder.setIcon(android.R.drawable.ic_dialog_alert);
                            builder.setMessage("No report selected. Please select a report.");
                            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                }
                            });
                            builder.show();
                        } else if (reportSelection == 1) {
                            if (!importDBFromSdCard()) {
                                AlertMessage(context, "Alert!!", "File does not exist");
                                return;
                            }
                            Intent intent = new Intent(New_Home.this, MainActivity.class);
                            intent.putExtra("dbname", selectedDbName);
                            intent.putExtra("edit", 3);
                            startActivity(intent);
                        }
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        showReviewProgress(false);
                        dialog.cancel();
                    }
                });

        final AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /** Collects the job details whose report folder has been uploaded (U_ or RU_ prefix) */
    public void reviewListViewData() {
        // Keeps the job rows whose db_name has an uploaded folder: with db_name "site1", a folder
        // "U_site1" or "RU_site1" includes it, while a folder named just "site1" does not. The
        // order of the job list is kept.
        jobDetails.clear();
        reviewList.clear();
        // jobDetails is replaced by the list that getDetailsList returns, so the clear just before
        // only empties the previous list object.
        jobDetails = myDbInt.getDetailsList();
        folderNames = listOfFolders();

        for (JobDetailModel data : jobDetails) {
            if (folderNames.contains("U_" + data.getDb_name()) || folderNames.contains("RU_" + data.getDb_name())) {
                reviewList.add(data);
            }
        }
    }

    /**
     * Shows one row per job with a serial number, the job name, a hidden folder name for the click
     * handler and a coloured status; it holds the list it was given, so later changes to that list
     * appear after the view is redrawn.
     */
    public class ReviewJobAdapter extends BaseAdapter {
        private ArrayList<JobDetailModel> review_list = new ArrayList<>();
        private LayoutInflater inflater;
        String dbname;

        public ReviewJobAdapter(Context context,
                                ArrayList<JobDetailModel> review_list) {
            this.review_list = review_list;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return review_list.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position itself rather than the job; callers read row data from the
            // row's TextViews instead.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final ViewHolder viewHolder;
            // Rows are inflated once and recycled; the ViewHolder kept in the tag saves looking
            // the TextViews up again on every bind.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.layout_review_job_row, null);

                viewHolder = new ViewHolder();

                viewHolder.reportNameTv = convertView.findViewById(R.id.report_name);
                viewHolder.backupReportNameTv = convertView.findViewById(R.id.backup_report_name);
                viewHolder.serialNoTV = convertView.findViewById(R.id.tv_sn);
                viewHolder.reportStatusTV = convertView.findViewById(R.id.tv_report_status);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            dbname = review_list.get(position).getDb_name();

            /** Set value to Viewholder*/
            viewHolder.serialNoTV.setText((position + 1) + ")");
            // The hidden name gets RU_ when such a folder exists and U_ otherwise, matching how
            // reviewListViewData chose the job.
            viewHolder.backupReportNameTv.setText((folderNames.contains("RU_" + dbname) ? "RU_" : "U_") + dbname);
            viewHolder.reportNameTv.setText(dbname);
            // Status codes: 1 Approved in green, 2 Revision Sought in orange, 3 Not Approved in
            // red, and any other value Not Supervised in blue.
            if (review_list.get(position).getReport_status() == 1) {
                viewHolder.reportStatusTV.setText("Approved");
                viewHolder.reportStatusTV.setTextColor(getResources().getColor(android.R.color.holo_green_dark));
            } else if (review_list.get(position).getReport_status() == 2) {
                viewHolder.reportStatusTV.setText("Revision Sought");
                viewHolder.reportStatusTV.setTextColor(getResources().getColor(android.R.color.holo_orange_dark));
            } else if (review_list.get(position).getReport_status() == 3) {
                viewHolder.reportStatusTV.setText("Not Approved");
                viewHolder.reportStatusTV.setTextColor(getResources().getColor(android.R.color.holo_red_dark));
            } else {
                viewHolder.reportStatusTV.setText("Not Supervised");
                viewHolder.reportStatusTV.setTextColor(getResources().getColor(android.R.color.holo_blue_dark));
            }

            return convertView;
        }

        class ViewHolder {
            TextView reportNameTv, backupReportNameTv, reportStatusTV, serialNoTV;
        }
    }

    /**
     * Rebuilds both report lists from the folder names, leaving out names whose last character is
     * "E" (so "site1E" is not listed) and sorting U_ or RU_ names into the uploaded list; unlike
     * tabLoadListViewDataForUpload it is used for the edit dialog.
     */
    public void tabLoadListViewData() {
        notUploadedReports = new ArrayList<>();
        uploadedReports = new ArrayList<>();

        notUploadedReports.clear();
        uploadedReports.clear();
        ReportListviewModel tabModel = null;
        folderNames = listOfFolders();

        // A null folder list leaves both lists empty, so the dialog opens with empty tabs.
        if (folderNames != null) {
            for (int i = 0; i < folderNames.size(); i++) {
                String string = folderNames.get(i);

                // Names ending in "E" are not listed
                if (!string.substring(string.length() - 1).equals("E")) {
                    tabModel = new ReportListviewModel();
                    tabModel.setReport_name(string);
                    /** Names starting with U_ or RU_ go to the Uploaded tab, the rest to Not Uploaded */
                    if (string.startsWith("U_") || string.startsWith("RU_")) {
                        uploadedReports.add(tabModel);
                    } else {
                        notUploadedReports.add(tabModel);
                    }
                }
            }
        }
    }

    /**
     * Custom Listview Adapter for Uploaded reports
     */

    public class UploadedReportAdapter extends BaseAdapter {
        /**
         * Holds the list passed to the constructor, so the adapter reflects that list and not a
         * separate copy.
         */
        private ArrayList<ReportListviewModel> uploadedListData = new ArrayList<>();
        private LayoutInflater inflater;
        String currentReportName;

        public UploadedReportAdapter(Context context,
                                ArrayList<ReportListviewModel> tabListdata) {
            uploadedListData = tabListdata;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return uploadedListData.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final ViewHolder viewHolder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.layout_upload_report_listview_row, null);

                viewHolder = new ViewHolder();

                viewHolder.reportNameTv = convertView.findViewById(R.id.report_name);
                viewHolder.backupReportNameTv = convertView.findViewById(R.id.backup_report_name);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            // The folder name goes into both views; the hidden one is what the click handlers copy
            // into selectedDbName.
            currentReportName = uploadedListData.get(position).getReport_name();
            viewHolder.backupReportNameTv.setText(currentReportName);
            viewHolder.reportNameTv.setText(currentReportName);

            // Every bound row overwrites the "uploaded" preference, 1 here and 0 in
            // NotUploadedReportAdapter, so after drawing it holds the value of whichever list
            // bound a row last.
            prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
            prefsEditor = prefs.edit();
            prefsEditor.remove("uploaded");
            prefsEditor.commit();
            prefsEditor.putInt("uploaded", 1);
            prefsEditor.apply();

            return convertView;
        }

        class ViewHolder {
            TextView reportNameTv, backupReportNameTv;
        }
    }

    /**
     * Custom Listview Adapter for Not Uploaded reports
     */

    public class NotUploadedReportAdapter extends BaseAdapter {
        /**
         * Same row layout and binding as UploadedReportAdapter, used for folders without the U_ or
         * RU_ prefix.
         */
        private ArrayList<ReportListviewModel> tabListdata = new ArrayList<>();
        private LayoutInflater inflater;
        String currentReportName;

        public NotUploadedReportAdapter(Context context,
                                ArrayList<ReportListviewModel> tabListdata) {
            this.tabListdata = tabListdata;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return tabListdata.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final ViewHolder viewHolder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.layout_upload_report_listview_row, null);

                viewHolder = new ViewHolder();

                viewHolder.reportNameTv = convertView.findViewById(R.id.report_name);
                viewHolder.backupReportNameTv = convertView.findViewById(R.id.backup_report_name);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            currentReportName = tabListdata.get(position).getReport_name();
            viewHolder.backupReportNameTv.setText(currentReportName);
            viewHolder.reportNameTv.setText(currentReportName);

            // Writes 0 to "uploaded" on each bind, the counterpart of the 1 written by
            // UploadedReportAdapter.
            prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
            prefsEditor = prefs.edit();
            prefsEditor.remove("uploaded");
            prefsEditor.commit();
            prefsEditor.putInt("uploaded", 0);
            prefsEditor.apply();

            return convertView;
        }

        class ViewHolder {
            TextView reportNameTv, backupReportNameTv;
        }
    }

    /**
     * Ask the server to sync the uploaded database file
     */
    @SuppressLint("StaticFieldLeak")
    class CallApi extends AsyncTask<String, String, Integer> {

        /**
         * Before starting background thread Show Progress Dialog
         */
        @Override
        protected void onPreExecute() {
            // The indeterminate dialog blocks the screen from the moment the FTP dialog is
            // dismissed until the server answers.
            super.onPreExecute();
            callApiDialog = new ProgressDialog(context);
            callApiDialog.setMessage("Synchronizing.......");
            callApiDialog.setIndeterminate(true);
            callApiDialog.setCancelable(false);
            callApiDialog.show();
        }

        /**
         * Asks the server to process the uploaded file, sending the credentials and the file name
         * <selectedDbName>.db, the same name the FTP step used. Returns 1 when the reply has Sync
         * true, 2 when it is false (with the server message, or a default text when that is
         * empty), and 0 for no reply or unreadable JSON.
         */
        @Override
        protected Integer doInBackground(String... args) {
            int success = 0;
            statusMessage = "";
            // The name is built before renameFolder runs, so for "site1" the server is told
            // "site1.db" even though the local folder becomes "U_site1" afterwards.
            String db_name = selectedDbName + ".db";
            try {
                /**
                 * Building Parameters
                 * */
                List<NameValuePair> params_syncApi = new ArrayList<>();
                params_syncApi.add(new BasicNameValuePair("username", username));
                params_syncApi.add(new BasicNameValuePair("password", password));
                params_syncApi.add(new BasicNameValuePair("file_name", db_name));
                // getting JSON Object
                JSONObject json = jsonParser.makeHttpRequest(url_call_api, "GET", params_syncApi);
                if (json != null) {
                    Log.d("Single Record Details", json.toString());
                    // getBoolean throws JSONException when "Sync" is absent or not a boolean,
                    // which lands in the catch and yields 0 with the error text.
                    boolean sync = json.getBoolean("Sync");
                    if (sync) {
                        success = 1;
                    } else {
                        statusMessage = json.getString("message");
                        if (statusMessage.equals("")) {
                            statusMessage = "Uploaded but failed to sync.";
                        }
                        success = 2;
                    }
                } else {
                    statusMessage = "No response from the server";
                }
            } catch (JSONException e1) {
                statusMessage = "Error: " + e1.toString();
                e1.printStackTrace();
            }
            return success;
        }

        @Override
        protected void onPostExecute(Integer success) {
            super.onPostExecute(success);
            if (success == 1) {
                callApiDialog.dismiss();
                // Renaming comes before the count refresh so the folder is already counted under
                // its new prefix.
                renameFolder();

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        UploadComplete();
                    }
                });
                getNotUploadedAndReviewCount();
            } else {
                callApiDialog.dismiss();
                Toast.makeText(context, statusMessage, Toast.LENGTH_SHORT).show();
            }
        }
    }

    @SuppressLint("StaticFieldLeak")
    class GetDetails extends AsyncTask<String, String, Boolean> {
        /**
         * Relies on progressDialog having been created and shown by CheckConnectivity; it only
         * changes the message and dismisses it later.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog.setMessage("Fetching...");
        }

        @Override
        protected Boolean doInBackground(String... args) {
            boolean success = false;
            try {
                prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                List<NameValuePair> params = new ArrayList<>();
                params.add(new BasicNameValuePair("username", username));
                params.add(new BasicNameValuePair("password", password));
                // The server identifies the observer by the user_id that GetUserDetail stored; "0"
                // is sent when no account check has succeeded yet.
                params.add(new BasicNameValuePair("observer_id", user_id));

                JSONObject json = jsonParser.makeHttpRequest(url_get_details, "GET", params);
                if (json != null) {
                    Log.d("Single Record Details", json.toString());

                    int response_code = json.getInt("success");
                    if (response_code == 1) {
                        if (json.has("app_version")) {
                            JSONObject app_version = json.getJSONObject("app_version");
                            // An empty app_version object leaves web_app_version at its previous
                            // value; a present but non-numeric value throws and fails the whole
                            // download.
                            if (app_version.length() > 0) {
                                web_app_version = app_version.getInt("app_version");
                            }
                        }

                        if (json.has("contract")) {
                            JSONArray contract = json.getJSONArray("contract");
                            if (contract != null) {
                                // One ContentValues per contract, in server order; each contract
                                // must carry id, contract_name, description and status.
                                ContentValues[] values_pro = new ContentValues[contract.length()];
                                for (int i = 0; i < contract.length(); i++) {
                                    JSONObject resultObect = contract.getJSONObject(i);
                                    int pro_id = resultObect.getInt("id");
                                    String project_name = resultObect.getString("contract_name").trim();
                                    String description = resultObect.getString("description").trim();
                                    String status = resultObect.getString("status").trim();
                                    ContentValues values = new ContentValues();
                                    values.put("pro_id", pro_id);
                                    values.put("project_name", project_name);
                                    values.put("description", description);
                                    values.put("status", status);
                                    values_pro[i] = values;
                                }
                                // The table is emptied before insertion, so an empty contract
                                // array leaves tbl_projects empty and the new-form and edit cards
                                // then refuse to open.
                                myDbInt.emptyTable("tbl_projects");
                                myDbInt.insertData(values_pro, "tbl_projects", new String[]{"pro_id", "project_name", "description", "status"});
                            }
                        }

                        if (json.has("supervisor")) {
                            JSONArray supervisor = json.getJSONArray("supervisor");
                            if (supervisor != null) {
                                ContentValues[] values_group = new ContentValues[supervisor.length()];
                                for (int i = 0; i < supervisor.length(); i++) {
                                    JSONObject resultObect = supervisor.getJSONObject(i);
                                    // These locals shadow the activity fields of the same names,
                                    // so the supervisor rows do not change the current user_id,
                                    // username, batch or observer_name.
                                    String user_id = resultObect.getString("user_id").trim();
                                    String observer_name = resultObect.getString("observer_name").trim();
                                    String status = resultObect.getString("status").trim();
                                    String email = resultObect.getString("email").trim();
                                    String user_type = resultObect.getString("user_type").trim();
                                    String username = resultObect.getString("username").trim();
                                    String batch = resultObect.getString("batch").trim();
                                    String groups = resultObect.getString("groups").trim();
                                    ContentValues values = new ContentValues();
                                    values.put("user_id", user_id);
                                    values.put("observer_name", observer_name);
                                    values.put("status", status);
                                    values.put("email", email);
                                    values.put("user_type", user_type);
                                    values.put("username", username);
                                    values.put("batch", batch);
                                    values.put("groups", groups);
                                    values_group[i] = values;
                                }
                                myDbInt.emptyTable("tbl_supervisor");
                                myDbInt.insertData(values_group, "tbl_supervisor", new String[]{"user_id", "observer_name", "status", "email", "user_type", "username", "batch", "groups"});
                            }
                        }

                        if (json.has("details")) {
                            JSONArray result = json.getJSONArray("details");
                            // Unlike contracts and supervisors, an empty details array keeps the
                            // old rows of tbl_job_details instead of clearing them.
                            if (!(result == null || result.length() == 0)) {
                                ContentValues[] values = new ContentValues[result.length()];
                                for (int i = 0; i < result.length(); i++) {
                                    JSONObject resultObect = result.getJSONObject(i);
                                    String uuid = resultObect.getString("uuid").trim();
                                    String db_name = resultObect.getString("db_name").trim();
                                    String username = resultObect.getString("username").trim();
                                    String report_status = resultObect.getString("report_status").trim();
                                    // intern_name, batch and the point coordinates are read but
                                    // not stored; they still must be present, since getString
                                    // throws when a key is absent.
                                    String intern_name = resultObect.getString("intern_name").trim();
                                    String batch = resultObect.getString("batch").trim();
                                    String point_latitude = resultObect.getString("point_latitude").trim();
                                    String point_longitude = resultObect.getString("point_longitude").trim();
                                    String supervisor_comment = resultObect.getString("supervisor_comment").trim();

                                    ContentValues values2 = new ContentValues();
                                    values2.put("uuid", uuid);
                                    values2.put("db_name", db_name);
                                    values2.put("username", username);
                                    values2.put("report_status", report_status);
                                    values2.put("supervisor_comment", supervisor_comment);
                                    values[i] = values2;
                                }
                                myDbInt.emptyTable("tbl_job_details");
                                myDbInt.insertData(values, "tbl_job_details", new String[]{"uuid", "db_name", "username", "report_status", "supervisor_comment"});
                            }
                        }

                        success = true;
                        statusMessage = "Sync Complete!";
                    } else {
                        if (json.has("message")) {
                            statusMessage = json.getString("message");
                        } else {
                            statusMessage = "Something went wrong. Sync failed";
                        }
                    }
                } else {
                    statusMessage = "No response from the server";
                }
            } catch (JSONException e) {
                statusMessage = "Error:" + e;
            }

            return success;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            if (success) {
                progressDialog.dismiss();
                prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                prefsEditor = prefs.edit();
                prefsEditor.putInt("web_app_version", web_app_version);
                // The old flag is removed and committed, then the new value written and applied,
                // so the preference ends up holding 1.
                prefsEditor.remove("flag_synced");
                prefsEditor.commit();
                prefsEditor.putInt("flag_synced", 1);
                syncFlag = 1;
                prefsEditor.apply();
                getNotUploadedAndReviewCount();
                Toast.makeText(New_Home.this, statusMessage, Toast.LENGTH_SHORT).show();

                if (web_app_version > curr_app_version) {
                    update_app_layout.setVisibility(View.VISIBLE);
                    home_layout.setVisibility(View.INVISIBLE);
                } else {
                    update_app_layout.setVisibility(View.GONE);
                    home_layout.setVisibility(View.VISIBLE);
                }
            } else {
                progressDialog.dismiss();
                AlertMessage(context, "Sync Failed!", statusMessage);
            }
        }
    }

    @SuppressLint("StaticFieldLeak")
    class GetInternDetails extends AsyncTask<String, String, Boolean> {
        /**
         * Every field and method of the screen is reached through this reference, so it must point
         * at a live New_Home before execute is called.
         */
        New_Home activity;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            activity.progressDialog.setMessage("Fetching...");
        }

        @Override
        protected Boolean doInBackground(String... args) {
            boolean success = false;
            try {
                activity.prefs = PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext());
                List<NameValuePair> params = new ArrayList<>();
                params.add(new BasicNameValuePair("observer_id", activity.user_id));
                params.add(new BasicNameValuePair("username", activity.username));
                params.add(new BasicNameValuePair("password", activity.password));
                JSONObject json = activity.jsonParser.makeHttpRequest(url_get_details_for_intern, "GET", params);
                if (json != null) {
                    Log.d("Single Record Details", json.toString());

                    int response_code = json.getInt("success");
                    if (response_code == 1) {

                        if (json.has("details")) {
                            JSONArray result = json.getJSONArray("details");
                            if (result != null) {
                                ContentValues[] values = new ContentValues[result.length()];
                                for (int i = 0; i < result.length(); i++) {
                                    JSONObject resultObect = result.getJSONObject(i);
                                    String uuid = resultObect.getString("uuid").trim();
                                    String db_name = resultObect.getString("db_name").trim();
                                    String username = resultObect.getString("username").trim();
                                    String report_status = resultObect.getString("report_status").trim();
                                    String intern_name = resultObect.getString("intern_name").trim();
                                    String batch = resultObect.getString("batch").trim();
                                    String point_latitude = resultObect.getString("point_latitude").trim();
                                    String point_longitude = resultObect.getString("point_longitude").trim();

                                    ContentValues values2 = new ContentValues();
                                    values2.put("uuid", uuid);
                                    values2.put("db_name", db_name);
                                    values2.put("username", username);
                                    values2.put("report_status", report_status);
                                    values[i] = values2;
                                }
                                activity.myDbInt.emptyTable("tbl_projects");
                                activity.myDbInt.insertData(values, "tbl_projects", new String[]{"pro_id", "project_name", "description", "status"});
                            }
                        }

                        if (json.has("supervisor")) {
                            JSONArray supervisor = json.getJSONArray("supervisor");
                            if (supervisor != null) {
                                ContentValues[] values_group = new ContentValues[supervisor.length()];
                                for (int i = 0; i < supervisor.length(); i++) {
                                    JSONObject resultObect = supervisor.getJSONObject(i);
                                    String user_id = resultObect.getString("user_id").trim();
                                    String observer_name = resultObect.getString("observer_name").trim();
                                    String status = resultObect.getString("status").trim();
                                    String email = resultObect.getString("email").trim();
                                    String user_type = resultObect.getString("user_type").trim();
                                    String username = resultObect.getString("username").trim();
                                    String batch = resultObect.getString("batch").trim();
                                    String groups = resultObect.getString("groups").trim();
                                    ContentValues values = new ContentValues();
                                    values.put("user_id", user_id);
                                    values.put("observer_name", observer_name);
                                    values.put("status", status);
                                    values.put("email", email);
                                    values.put("user_type", user_type);
                                    values.put("username", username);
                                    values.put("batch", batch);
                                    values.put("groups", groups);
                                    values_group[i] = values;
                                }
                                activity.myDbInt.emptyTable("tbl_supervisor");
                                activity.myDbInt.insertData(values_group, "tbl_supervisor", new String[]{"user_id", "observer_name", "status", "email", "user_type", "username", "batch", "groups"});
                            }
                        }

                        if (json.has("supervisor")) {
                            JSONArray supervisor = json.getJSONArray("supervisor");
                            if (supervisor != null) {
                                ContentValues[] values_group = new ContentValues[supervisor.length()];
                                for (int i = 0; i < supervisor.length(); i++) {
                                    JSONObject resultObect = supervisor.getJSONObject(i);
                                    String user_id = resultObect.getString("user_id").trim();
                                    String observer_name = resultObect.getString("observer_name").trim();
                                    String status = resultObect.getString("status").trim();
                                    String email = resultObect.getString("email").trim();
                                    String user_type = resultObect.getString("user_type").trim();
                                    String username = resultObect.getString("username").trim();
                                    String batch = resultObect.getString("batch").trim();
                                    String groups = resultObect.getString("groups").trim();
                                    ContentValues values = new ContentValues();
                                    values.put("user_id", user_id);
                                    values.put("observer_name", observer_name);
                                    values.put("status", status);
                                    values.put("email", email);
                                    values.put("user_type", user_type);
                                    values.put("username", username);
                                    values.put("batch", batch);
                                    values.put("groups", groups);
                                    values_group[i] = values;
                                }
                                activity.myDbInt.emptyTable("tbl_supervisor");
                                activity.myDbInt.insertData(values_group, "tbl_supervisor", new String[]{"user_id", "observer_name", "status", "email", "user_type", "username", "batch", "groups"});
                            }
                        }

                        success = true;
                        activity.statusMessage = "Sync Complete!";
                    } else {
                        if (json.has("message")) {
                            activity.statusMessage = json.getString("message");
                        } else {
                            activity.statusMessage = "Something went wrong. Sync failed";
                        }
                    }
                } else {
                    activity.statusMessage = "No response from the server";
                }
            } catch (JSONException e) {
                activity.statusMessage = "Error:" + e;
            }

            return success;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            if (success) {
                activity.progressDialog.dismiss();
                activity.prefs = PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext());
                activity.prefsEditor = activity.prefs.edit();
                activity.prefsEditor.remove("flag_synced");
                activity.prefsEditor.commit();
                activity.prefsEditor.putInt("flag_synced", 1);
                activity.syncFlag = 1;
                activity.prefsEditor.apply();
                Toast.makeText(activity, activity.statusMessage, Toast.LENGTH_SHORT).show();

            } else {
                activity.progressDialog.dismiss();
                activity.AlertMessage(activity.context, "Sync Failed!", activity.statusMessage);
            }
        }
    }

    /**
     * Check the user's account before uploading
     **/

    @SuppressLint("StaticFieldLeak")
    class GetRegistrationDetail extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... args) {
            /**
             * Building Parameters
             * */
            List<NameValuePair> params = new ArrayList<>();
            // The username is sent under the parameter name "email".
            params.add(new BasicNameValuePair("email", username));
            params.add(new BasicNameValuePair("password", password));

            // getting JSON Object here, off the UI thread; only the answer is handled on it
            JSONObject json = jsonParser.makeHttpRequest(url_getRegistrationInfo, "GET", params);
            // The request has already finished on the background thread; only the decision and the
            // dialogs are posted to the UI thread, which AsyncTask.execute there needs.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        int success;

                        // checking for success key
                        if (json != null) {
                            Log.d("Single Record Details", json.toString());
                            success = json.getInt("success");
                            if (success == 1) {
                                new UploadFile().execute();
                            } else if (success == 2) {
                                Toast.makeText(getApplicationContext(), "Inactive Account", Toast.LENGTH_LONG).show();
                            } else if (success == 3) {
                                incorrect();
                            } else {
                                unregistered();
                            }
                        } else {
                            // With no reply only statusMessage is set and nothing is shown, so the
                            // upload simply does not start.
                            statusMessage = "No response from the server";
                        }
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                }
            });
            return null;
        }

        @Override
        protected void onPostExecute(String str) {
        }
    }

    /**
     * Check if internet connection is available or not
     **/
    @SuppressLint("StaticFieldLeak")
    class CheckConnectivityForAccount extends AsyncTask<String, String, Boolean> {

        /**
         * Error dialog shown when no connected Wi-Fi or mobile network passes either the HTTP
         * probe or the ping.
         */
        private void connectivityMessage() {
            AlertDialog.Builder builder = new AlertDialog.Builder(New_Home.this);
            builder.setTitle("Error!!!");
            builder.setMessage("No Internet Connection!!");
            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            builder.show();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(New_Home.this);
            progressDialog.setMessage("Checking User.....");
            progressDialog.setIndeterminate(false);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected Boolean doInBackground(String... args) {

            boolean ret_val = true;

            ConnectivityManager connectionManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            // get Network info
            NetworkInfo[] networkInfo = connectionManager.getAllNetworkInfo();
            for (NetworkInfo netInfo : networkInfo) {
                if (netInfo.getTypeName().equalsIgnoreCase("WIFI"))
                    if (netInfo != null && netInfo.isConnected()) {
                        try {
                            URL url = new URL("http://www.google.com.np");
                            HttpURLConnection urlc = (HttpURLConnection) url.openConnection();
                            // A connect timeout of 0 means no timeout, so an unreachable host can
                            // hold this background thread for as long as the system lets the
                            // connection attempt run.
                            urlc.setConnectTimeout(0);
                            urlc.connect();
                            if (urlc.getResponseCode() == 200)        //Successful response.
                            {
                                return ret_val;
                            }
                        } catch (MalformedURLException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                        if (New_Home.this.isOnline()) {
                            return ret_val;
                        }
                    }
                if (netInfo.getTypeName().equalsIgnoreCase("MOBILE"))
                    if (netInfo != null && netInfo.isConnected()) {
                        try {
                            URL url = new URL("http://www.google.com.np");
                            HttpURLConnection urlc = (HttpURLConnection) url.openConnection();
                            urlc.setConnectTimeout(0);
                            urlc.connect();
                            if (urlc.getResponseCode() == 200)        //Successful response.
                            {
                                return ret_val;
                            }
                        } catch (MalformedURLException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                        if (New_Home.this.isOnline()) {
                            return ret_val;
                        }
                    }
            }

            return false;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            super.onPostExecute(success);
            if (success) {
                // pending_action is set to 1 here, but GetUserDetail does not read it.
                pending_action = 1;
                new GetUserDetail().execute();
            } else {
                progressDialog.dismiss();
                connectivityMessage();
            }
        }
    }

    @SuppressLint("StaticFieldLeak")
    class GetUserDetail extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... args) {
            /**
             * Building Parameters
             * */
            List<NameValuePair> params = new ArrayList<>();
            params.add(new BasicNameValuePair("email", username));
            params.add(new BasicNameValuePair("password", password));

            // getting JSON Object here, off the UI thread; only the answer is handled on it
            JSONObject json = jsonParser.makeHttpRequest(url_getRegistrationInfo, "GET", params);
            // Posted to the UI thread from the background; it is queued before this method
            // returns, so it runs before onPostExecute reads latestAppVersion.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        int success;

                        // checking for success key
                        if (json != null) {
                            Log.d("Single Record Details", json.toString());
                            success = json.getInt("success");
                            if (success == 1) {
                                // Each field is taken only when the key exists; absent keys leave
                                // the values from an earlier check or the defaults "0" and "".
                                if (json.has("app_version")) {
                                    latestAppVersion = json.getInt("app_version");
                                }
                                if (json.has("groups")) {
                                    user_groups = json.getString("groups");
                                }
                                if (json.has("user_id")) {
                                    user_id = json.getString("user_id");
                                }
                                if (json.has("batch")) {
                                    batch = json.getString("batch");
                                }
                                if (json.has("observer_name")) {
                                    observer_name = json.getString("observer_name");
                                }
                                prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                                prefsEditor = prefs.edit();
                                prefsEditor.putString("username", username);
                                prefsEditor.putString("password", password);
                                prefsEditor.putString("user_id", user_id);
                                prefsEditor.putString("batch", batch);
                                prefsEditor.putString("observer_name", observer_name);
                                // A different user must sync again
                                if (!stored_username.equals("")) {
                                    if (!stored_username.equals(username)) {
                                        prefsEditor.putInt("flag_synced", 0);
                                        syncFlag = 0;
                                    }
                                }
                                prefsEditor.putString("groups", user_groups);
                                prefsEditor.apply();
                                progressDialog.dismiss();
                                Toast.makeText(getApplicationContext(), "User Details set successfully", Toast.LENGTH_LONG).show();
                            } else if (success == 2) {
                                // Inactive, wrong and unregistered accounts all remove the same
                                // six keys with commit, so no partial account is left in
                                // preferences.
                                prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                                prefsEditor = prefs.edit();
                                prefsEditor.remove("username");
                                prefsEditor.remove("password");
                                prefsEditor.remove("groups");
                                prefsEditor.remove("user_id");
                                prefsEditor.remove("batch");
                                prefsEditor.remove("observer_name");
                                prefsEditor.commit();
                                progressDialog.dismiss();
                                Toast.makeText(getApplicationContext(), "Inactive Account", Toast.LENGTH_LONG).show();
                            } else if (success == 3) {
                                prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                                prefsEditor = prefs.edit();
                                prefsEditor.remove("username");
                                prefsEditor.remove("password");
                                prefsEditor.remove("groups");
                                prefsEditor.remove("user_id");
                                prefsEditor.remove("batch");
                                prefsEditor.remove("observer_name");
                                prefsEditor.commit();
                                progressDialog.dismiss();
                                incorrect();
                            } else {
                                prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                                prefsEditor = prefs.edit();
                                prefsEditor.remove("username");
                                prefsEditor.remove("password");
                                prefsEditor.remove("groups");
                                prefsEditor.remove("user_id");
                                prefsEditor.remove("batch");
                                prefsEditor.remove("observer_name");
                                prefsEditor.commit();
                                progressDialog.dismiss();
                                unregistered();
                            }
                        } else {
                            // No reply leaves preferences as the Set button left them, with
                            // username and password already removed.
                            statusMessage = "No response from the server";
                            progressDialog.dismiss();
                        }
                    } catch (JSONException e1) {
                        progressDialog.dismiss();
                        e1.printStackTrace();
                    }
                }
            });
            return null;
        }

        @Override
        protected void onPostExecute(String str) {
            if (curr_app_version < latestAppVersion) {
                AlertDialog.Builder builder = new AlertDialog.Builder(New_Home.this);
                builder.setTitle("Alert!!!");
                builder.setMessage("Your app version is less than the latest version of the app. Please update the app.");
                builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.show();
            }
        }
    }

    /**
     * Parses the text as milliseconds since the epoch and formats the date in the default time
     * zone; non-numeric text throws NumberFormatException to the caller.
     */
    public String getDateTimeFromTimestamp(String timestamp) {
        SimpleDateFormat df = new SimpleDateFormat("dd/MM/yyyy");
        return df.format(new Date(Long.parseLong(timestamp)));
    }

    /**
     * Same parsing as getDateTimeFromTimestamp, formatted as a 24-hour clock time.
     */
    public String getTimeFromTimestamp(String timestamp) {
        SimpleDateFormat df = new SimpleDateFormat("HH:mm:ss");
        return df.format(new Date(Long.parseLong(timestamp)));
    }

    /**
     * Same split as tabLoadListViewData but without dropping names that end in "E", so the upload
     * dialog lists every folder that listOfFolders returns.
     */
    public void tabLoadListViewDataForUpload() {
        /** Initialize the arraylist after declaring the arraylist*/
        notUploadedReports = new ArrayList<>();
        uploadedReports = new ArrayList<>();

        notUploadedReports.clear();
        uploadedReports.clear();
        ReportListviewModel notUploadedModel = null;
        folderNames = listOfFolders();

        if (folderNames != null) {
            for (int i = 0; i < folderNames.size(); i++) {
                String string = folderNames.get(i);

                notUploadedModel = new ReportListviewModel();
                notUploadedModel.setReport_name(string);

                /** Names starting with U_ or RU_ go to the Uploaded tab, the rest to Not Uploaded */

                if (string.startsWith("U_") || string.startsWith("RU_")) {
                    uploadedReports.add(notUploadedModel);
                } else {
                    notUploadedReports.add(notUploadedModel);
                }
            }
        }
    }

    @SuppressLint("StaticFieldLeak")
    class CheckConnectivity extends AsyncTask<String, String, Boolean> {

        private void connectivityMessage() {
            AlertDialog.Builder builder = new AlertDialog.Builder(New_Home.this);
            builder.setTitle("Error!!!");
            builder.setMessage("No Internet Connection!!");
            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            builder.show();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(New_Home.this);
            progressDialog.setMessage("Checking Internet Connection.....");
            progressDialog.setIndeterminate(false);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected Boolean doInBackground(String... args) {

            boolean ret_val = true;

            ConnectivityManager connectionManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            // get Network info
            NetworkInfo[] networkInfo = connectionManager.getAllNetworkInfo();
            for (NetworkInfo netInfo : networkInfo) {
                if (netInfo.getTypeName().equalsIgnoreCase("WIFI"))
                    if (netInfo != null && netInfo.isConnected()) {
                        try {
                            URL url = new URL("http://www.google.com.np");
                            HttpURLConnection urlc = (HttpURLConnection) url.openConnection();
                            urlc.setConnectTimeout(0);
                            urlc.connect();
                            if (urlc.getResponseCode() == 200)        //Successful response.
                            {
                                return ret_val;
                            }
                        } catch (MalformedURLException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                        if (New_Home.this.isOnline()) {
                            return ret_val;
                        }
                    }
                if (netInfo.getTypeName().equalsIgnoreCase("MOBILE"))
                    if (netInfo != null && netInfo.isConnected()) {
                        try {
                            URL url = new URL("http://www.google.com.np");
                            HttpURLConnection urlc = (HttpURLConnection) url.openConnection();
                            urlc.setConnectTimeout(0);
                            urlc.connect();
                            if (urlc.getResponseCode() == 200)        //Successful response.
                            {
                                return ret_val;
                            }
                        } catch (MalformedURLException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                        if (New_Home.this.isOnline()) {
                            return ret_val;
                        }
                    }
            }

            return false;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            super.onPostExecute(success);
            if (success) {
                // 1 = upload the selected report, 2 and 3 = sync from server
                if (pending_action == 1) {
                    // The upload path closes the dialog here because GetRegistrationDetail does
                    // not use it; the fresh preference read makes the check use the stored
                    // credentials rather than the fields.
                    progressDialog.dismiss();

                    prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                    username = prefs.getString("username", "");
                    password = prefs.getString("password", "");
                    new GetRegistrationDetail().execute();
                }

                // The download path keeps the dialog open; GetDetails changes its message and
                // dismisses it when done.
                if (pending_action == 2) {
                    new GetDetails().execute();
                }

                if (pending_action == 3) {
                    new GetDetails().execute();
                }

            } else {
                progressDialog.dismiss();
                connectivityMessage();
            }
        }
    }

    /**
     * Marks the selected folder as uploaded after a successful sync call and renames the database
     * file inside to match the folder. Names already starting with U_ are left as they are. The
     * inner file is renamed only when the folder rename succeeded.
     */
    private void renameFolder() {
        File old_folder, new_folder, old_db, new_db;

        // RU_ folders lose the leading R
        if (selectedDbName.startsWith("RU_")) {
            old_folder = getFileFolder(selectedDbName);
            // Dropping the first character turns "RU_site1" into "U_site1"; the file inside is
            // then renamed from getFile("U_site1/", "RU_site1.db") to getFile("U_site1",
            // "U_site1.db").
            new_folder = getFileFolder(selectedDbName.substring(1));
            if (old_folder.exists()) {
                if (old_folder.renameTo(new_folder)) {
                    old_db = getFile(selectedDbName.substring(1) + "/", selectedDbName + ".db");
                    new_db = getFile(selectedDbName.substring(1), selectedDbName.substring(1) + ".db");
                    if (new_folder.exists()) {
                        old_db.renameTo(new_db);
                    }
                }
            }

            // Not yet uploaded folders get the U_ prefix
        } else if (!selectedDbName.startsWith("U_")) {
            old_folder = getFileFolder(selectedDbName);
            // "site1" becomes "U_site1", and the file inside from getFile("U_site1/", "site1.db")
            // to getFile("U_site1", "/U_site1.db").
            new_folder = getFileFolder("U_" + selectedDbName);
            if (old_folder.exists()) {
                if (old_folder.renameTo(new_folder)) {
                    old_db = getFile("U_" + selectedDbName + "/", selectedDbName + ".db");
                    new_db = getFile("U_" + selectedDbName, "/U_" + selectedDbName + ".db");
                    if (new_folder.exists()) {
                        old_db.renameTo(new_db);
                    }
                }
            }
        }
    }

    /**
     * Recomputes both card counters from the current folder list and the job table. With folders
     * site1, U_site2 and RU_site3 the upload card reads NU-1, U-1, since only RU_ folders count as
     * uploaded there, while U_ folders count in neither total.
     */
    public void getNotUploadedAndReviewCount() {
        folderNames = listOfFolders();
        reviewCount = 0;
        approveCount = 0;
        jobDetails.clear();
        reviewList.clear();
        jobDetails = myDbInt.getDetailsList();

        notUploadedCount = 0;
        uploadedCount = 0;

        if (folderNames != null) {
            for (int i = 0; i < folderNames.size(); i++) {
                String string = folderNames.get(i);
                // Any name without the U_ or RU_ prefix counts as not uploaded, including names
                // ending in "E" that the edit dialog hides.
                if (!(string.startsWith("U_") || string.startsWith("RU_"))) {
                    notUploadedCount = notUploadedCount + 1;
                }

                if (string.startsWith("RU_")) {
                    uploadedCount = uploadedCount + 1;
                }
            }
        }

        // Only jobs with an uploaded folder are counted: status 1 adds to the approved total A,
        // every other status to R, so a job with status 2 and folder U_site2 adds one to R.
        for (JobDetailModel data : jobDetails) {
            if (folderNames.contains("U_" + data.getDb_name()) || folderNames.contains("RU_" + data.getDb_name())) {
                if (data.getReport_status() == 1) {
                    approveCount = approveCount + 1;
                } else {
                    reviewCount = reviewCount + 1;
                }
            }
        }
        // Example output: one approved job and two others give "Review Job (A-1, R-2)".
        reviewJobCountView.setText("Review Job (A-" + approveCount + ", R-" + reviewCount + ")");
        uploadJobCountView.setText("Upload Job (NU-" + notUploadedCount + ", U-" + uploadedCount + ")");
    }
}
