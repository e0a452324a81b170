/*
 * Runs the screen for writing or editing one job report: its date, engaged-from and engaged-to
 * times, a GPS point, division, supervisor, task type, project, free text and up to four photos. A
 * save runs check_validation, then save_details, which inserts or updates a tbl_job_details row
 * keyed by uuid, then exportDB, and then returns to New_Home. Photos go from open() to the camera
 * and back through onActivityResult, which stores the JPEG bytes in the "file" table under the
 * same uuid; refreshImagesTask then reloads the grid. An edit value of 0 from the intent starts a
 * new report, while any other value loads an existing one by dbname through setItemValues, and 3
 * also shows the supervisor comment. GPS fixes arrive in locationChanged and fill fields only
 * while pickerMode asks for them.
 */
package np.com.softwel.kmc_career_camp;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.google.android.material.snackbar.Snackbar;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;

import np.com.softwel.kmc_career_camp.databases.ExternalDatabase;
import np.com.softwel.kmc_career_camp.databases.InternalDatabase;
import np.com.softwel.kmc_career_camp.models.File_Model;
import np.com.softwel.kmc_career_camp.models.JobDetailModel;

/**
 * Receives location fixes as the IGPSActivity of the GPS object it creates.
 */
public class MainActivity extends CommonActivity implements IGPSActivity
{
    /**
     * Each tap sets pickerMode to 1 and starts a new GPS session, so the next fix fills the four
     * point fields.
     */
    Button latLongButton;
    /**
     * Point fields are filled only by locationChanged; date and time fields are filled by the
     * pickers or by setItemValues.
     */
    EditText
            latitudeField,
            longitudeField,
            elevationField,
            accuracyField,
            currentDateField,
            engagedFromField,
            engagedToField;

    /**
     * Division and task type choices are checked against resource string arrays, while supervisor
     * and project choices come from the internal database.
     */
    Spinner assignedDivisionSpinner;
    Spinner supervisorSpinner;
    Spinner taskTypeSpinner;
    Spinner projectNameSpinner;

    /**
     * The three "Other…" fields are shown only while their spinner shows "Other", and their text
     * replaces "Other" when saving.
     */
    EditText
            otherAssignedDivisionField,
            otherTaskType,
            otherProjectName,
            taskAssignee,
            taskDetails,
            issuesObserved,
            imageCaption,
            supervisorComment;

    /**
     * imageLabel gets a down arrow once photos exist, a tap on imageView starts the camera, and
     * imageGrid shows the stored photos through ImageAdapter.
     */
    TextView imageLabel;
    ImageView imageView;
    GridView imageGrid;

    Button
            engagedFromButton,
            engagedToButton,
            saveButton;

    /**
     * Made visible only when edit is 3.
     */
    LinearLayout supervisorCommentLayout;

    /**
     * Replaced on every coordinate tap and stopped in onDestroy.
     */
    GPS gps;
    ImageAdapter imageAdapter;
    /**
     * Clears imageList and reloads it from the database; posted after a photo is stored or
     * deleted.
     */
    Runnable refreshImagesTask;
    DatePickerDialog datePickerDialog;
    SharedPreferences preferences;

    /**
     * For a new report it is built in save_details from the project name and gpsTime; when editing
     * it comes from the intent and may start with U_ or RU_.
     */
    private String dbname;

    private File imagesFolder;
    /**
     * externalDatabase holds job rows and photo rows; internalDatabase supplies projects,
     * supervisors and the reviewed comment and status.
     */
    private ExternalDatabase externalDatabase;
    private InternalDatabase internalDatabase;
    Context context=this;
    int pickerMode=0; //0- no picker opened, 1- LatLong, 2- Engaged-From, 3- Engaged-To
    /**
     * save_details formats this into dbname for a new report, so it must be set before the first
     * save; opening the date picker or the first GPS fix sets it.
     */
    private Date gpsTime=null;
    private String dateTime = "";
    /**
     * timeStamp, fileName and savedImageUri are set in open() and read in onActivityResult, and
     * they go through onSaveInstanceState because the screen may be recreated while the camera is
     * open.
     */
    private String timeStamp = "";
    private String fileName = "";
    private Uri savedImageUri = null;
    private int cameraDone = 0;
    /**
     * Links the job row to every photo row; made in onCreate for a new report and read from the
     * stored row when editing.
     */
    private String uuid = "";
    /**
     * Photos whose uuid matches the current report; the image tap refuses a fifth one.
     */
    private ArrayList<File_Model> imageList = new ArrayList<>();
    /**
     * Always "Select", then the database projects, then "Other"; setItemValues uses it to decide
     * whether a stored project is a listed one.
     */
    ArrayList<String> projectList = new ArrayList<>();
    /**
     * Grid rows needed for the current photos; above 1 the grid keeps touch events for itself.
     */
    private double num_of_rows = 0;
    /**
     * 0 for a new report; any other value loads a stored one, and 3 also loads and shows the
     * supervisor comment.
     */
    private int edit = 0;
    /**
     * Last accepted engaged times; each time picker checks its choice against the other pair.
     */
    int fromHour=0;
    int fromMinute=0;
    int toHour=0;
    int toMinute=0;

    /**
     * The first four are read from shared preferences in onCreate; the last two are written on
     * every save and, when edit is 3, are first read from the internal database.
     */
    String
            batch="0",
            userId="0",
            internName="",
            username="",
            supervisorCommentText="",
            reportStatus="0";


    /**
     * Checks fields in a fixed order and stops at the first failure, showing a Snackbar on that
     * field; returns true only if every check passes.
     */
    private boolean check_validation()
    {
        if (!Validation.hasText(currentDateField))
        {
            Snackbar.make(currentDateField,"Please pick your job date",Snackbar.LENGTH_SHORT).show();
            return false;
        }
        else if (!Validation.hasText(engagedFromField))
        {
            Snackbar.make(engagedFromField,"Please pick your engaged from duration",Snackbar.LENGTH_SHORT).show();
            return false;
        }
        else if (!Validation.hasText(engagedToField))
        {
            Snackbar.make(engagedToField,"Please pick your engaged to duration",Snackbar.LENGTH_SHORT).show();
            return false;
        }
        else if (!Validation.checkValidSelectedItem(assignedDivisionSpinner,"Select Division"))
        {
            Snackbar.make(assignedDivisionSpinner,"Please select assigned division",Snackbar.LENGTH_SHORT).show();
            return false;
        }
        else if (getSpinnerValue(assignedDivisionSpinner).equals("Other")&&!Validation
                .hasText(otherAssignedDivisionField))
        {
            Snackbar.make(otherAssignedDivisionField,"Please type other assigned division",Snackbar.LENGTH_SHORT).show();
            return false;
        }
        else if (!Validation.checkValidSelectedItem(supervisorSpinner,"Select"))
        {
            Snackbar.make(supervisorSpinner,"Please select supervisor name",Snackbar.LENGTH_SHORT).show();
            return false;
        }
        else if (!Validation.checkValidSelectedItem(taskTypeSpinner,"Select Task Type"))
        {
            Snackbar.make(taskTypeSpinner,"Please select task type",Snackbar.LENGTH_SHORT).show();
            return false;
        }
        else if (getSpinnerValue(taskTypeSpinner).equals("Other")&&!Validation.hasText(otherTaskType))
        {
            Snackbar.make(otherTaskType,"Please type other task type",Snackbar.LENGTH_SHORT).show();
            return false;
        }
        else if (!Validation.checkValidSelectedItem(projectNameSpinner,"Select"))
        {
            Snackbar.make(projectNameSpinner,"Please Select Project Name",Snackbar.LENGTH_SHORT).show();
            return false;
        }
        else if (getSpinnerValue(projectNameSpinner).equals("Other"))
        {
            if (!Validation.hasText(otherProjectName))
            {
                Snackbar.make(otherProjectName,"Please type other project name",Snackbar.LENGTH_SHORT).show();
                return false;
            }
            else
            {
                // The check runs on the sanitized name because save_details puts that form at the
                // front of dbname; "U-Road" becomes "U_Road" and is refused, since setItemValues
                // and renameReviewedJob treat U_ and RU_ at the start of dbname as prefixes.
                String projectName=replaceSpecialCharaters(getEditTextValue(otherProjectName,0));
                if (projectName.startsWith("U_") || projectName.startsWith("RU_"))
                {
                    otherProjectName.setError("Project Name cannot be started with U_ or RU_");
                    otherProjectName.requestFocus();

                    Snackbar.make(otherProjectName,"Project Name cannot be started with U_ or RU_",Snackbar.LENGTH_SHORT).show();
                    return false;
                }
            }
        }
        // Reached only when every earlier branch passed, since each failing branch returns.
        if (!Validation.hasText(taskAssignee))
        {
            Snackbar.make(taskAssignee,"Please type task assigned by",Snackbar.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    /**
     * Binds every view and opens both databases; the databases must exist before loadSupervisors
     * and loadProjects, and each loader runs right after its spinner is bound because it sets that
     * spinner's adapter.
     */
    private void init()
    {
        externalDatabase = new ExternalDatabase(context);
        internalDatabase = new InternalDatabase(context);

        latLongButton = findViewById(R.id.btn_latlong);
        latitudeField = findViewById(R.id.et_point_latitude);
        longitudeField = findViewById(R.id.et_point_longitude);
        elevationField = findViewById(R.id.et_point_elevation);
        accuracyField = findViewById(R.id.et_point_accuracy);

        currentDateField = findViewById(R.id.et_current_date);
        engagedFromButton = findViewById(R.id.btn_engaged_from);
        engagedFromField = findViewById(R.id.et_engaged_from);
        engagedToButton = findViewById(R.id.btn_engaged_to);
        engagedToField = findViewById(R.id.et_engaged_to);

        assignedDivisionSpinner = findViewById(R.id.sp_assigned_division);
        supervisorSpinner = findViewById(R.id.sp_supervisor_name);
        loadSupervisors();

        taskTypeSpinner = findViewById(R.id.sp_task_type);
        taskAssignee = findViewById(R.id.et_task_assignee);
        projectNameSpinner = findViewById(R.id.sp_project_name);
        loadProjects();

        otherAssignedDivisionField = findViewById(R.id.et_other_assigned_division);
        otherTaskType = findViewById(R.id.et_other_task_type);
        otherProjectName = findViewById(R.id.et_other_project_name);
        taskDetails = findViewById(R.id.et_task_details);
        issuesObserved = findViewById(R.id.et_issues_observed);

        imageLabel = findViewById(R.id.tv_image);
        imageCaption = findViewById(R.id.et_img_caption);
        imageView = findViewById(R.id.iv_image);
        imageGrid = findViewById(R.id.gv_image);

        saveButton = findViewById(R.id.btn_save);

        supervisorComment = findViewById(R.id.et_supervisor_comment);
        supervisorCommentLayout = findViewById(R.id.ll_supervisor_cmnt);
    }

    /**
     * Swaps each character outside ASCII letters and digits for one underscore, so the length does
     * not change: "Road #2 (East)" gives "Road__2__East_".
     */
    private String replaceSpecialCharaters(String str)
    {
        return str.replaceAll("[^a-zA-Z0-9]", "_");
    }

    /**
     * Builds the job row from the form and inserts it, or updates the row that already has this
     * uuid; returns the database call's result.
     */
    private boolean save_details()
    {
        ContentValues values = new ContentValues();

        if (edit==0)
        {
            // The dbname time is fixed at GMT+5:45 whatever the device zone is, so a project "Road
            // #2" gives "Road__2_" followed by gpsTime in yyyy-MM-dd_HH-mm-ss form.
            SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss");
            f.setTimeZone(TimeZone.getTimeZone("GMT+5:45"));
            String formated_datetime = f.format(gpsTime);
            String projectName = getSpinnerValue(projectNameSpinner);

            if (projectName.equals("Other"))
                projectName = getEditTextValue(otherProjectName,0);

            values.put("project_name", projectName);
            dbname = replaceSpecialCharaters(projectName) +"_"+ formated_datetime;
            values.put("uuid", uuid);
            values.put("db_name", dbname);
            values.put("username", username);
            values.put("user_id", userId);
            values.put("intern_name", internName);
            values.put("batch", batch);
            String jobDate = getEditTextValue(currentDateField,0);
            values.put("job_date", jobDate);
        }
        // The columns below are written on every save, while the block above runs only for a new
        // report, so an edit never changes project, uuid, db_name, user, batch or job date.
        values.put("point_latitude", getEditTextValue(latitudeField,1));
        values.put("point_longitude", getEditTextValue(longitudeField,1));
        values.put("point_elevation", getEditTextValue(elevationField,1));
        values.put("engaged_from", getEditTextValue(engagedFromField,1));
        values.put("engaged_to", getEditTextValue(engagedToField,1));
        String assignedDivision  = getSpinnerValue(assignedDivisionSpinner);
        if (assignedDivision.equals("Other"))
            assignedDivision = getEditTextValue(otherAssignedDivisionField,0);
        values.put("assigned_division", assignedDivision);
        values.put("supervisor_name",getSpinnerValue(supervisorSpinner));
        String taskType = getSpinnerValue(taskTypeSpinner);
        if (taskType.equals("Other"))
            taskType = getEditTextValue(otherTaskType,0);
        values.put("task_type", taskType);
        values.put("task_assignee", getEditTextValue(taskAssignee,0));
        values.put("task_details", getEditTextValue(taskDetails,0));
        values.put("issues_observed", getEditTextValue(issuesObserved,0));
        values.put("istestdata", "1");
        values.put("supervisor_comment", supervisorCommentText);
        values.put("report_status", reportStatus);

        // Upserting by uuid means a report saved twice, or saved again while editing, keeps a
        // single row.
        if (externalDatabase.getRowCount("tbl_job_details"," WHERE uuid='"+uuid+"'"))
        {
            return externalDatabase.updateDataInTable(values, "tbl_job_details", "uuid='"+uuid+"'");
        }
        else
        {
            return externalDatabase.insertDataInTable(values,"tbl_job_details");
        }
    }

    /**
     * Fills the form from the stored row for dbname, with a U_ or RU_ prefix removed first:
     * "U_Road__2_" plus its time is looked up as "Road__2_" plus its time.
     */
    private void setItemValues()
    {
        String projectName=dbname;
        if (dbname.startsWith("U_"))
            projectName = dbname.substring(2);
        else if (dbname.startsWith("RU_"))
            projectName = dbname.substring(3);

        ArrayList <JobDetailModel> jobDetailModelArrayList = externalDatabase.getJobDetails(projectName);

        // Only the first matching row is used; if none matches, the form stays empty and uuid
        // stays as it was.
        if (jobDetailModelArrayList.size() > 0)
        {
            uuid = jobDetailModelArrayList.get(0).getUuid(); //dbName is passed as projectName here
            setEditText(String.valueOf(jobDetailModelArrayList.get(0).getPoint_latitude()), latitudeField);
            setEditText(String.valueOf(jobDetailModelArrayList.get(0).getPoint_longitude()), longitudeField);
            setEditText(String.valueOf(jobDetailModelArrayList.get(0).getPoint_elevation()), elevationField);
            setEditText (jobDetailModelArrayList.get(0).getJob_date(),currentDateField);
            setEditText (jobDetailModelArrayList.get(0).getEngaged_from(),engagedFromField);
            setEditText (jobDetailModelArrayList.get(0).getEngaged_to(),engagedToField);
            // The stored times bound the time pickers as picked ones do.
            String[] engagedFrom = jobDetailModelArrayList.get(0).getEngaged_from().split(":");
            String[] engagedTo = jobDetailModelArrayList.get(0).getEngaged_to().split(":");
            // Bounds change only when both stored times have exactly one colon, "09:30" giving 9
            // and 30; otherwise they stay 0.
            if (engagedFrom.length == 2 && engagedTo.length == 2)
            {
                fromHour = Integer.parseInt(engagedFrom[0]);
                fromMinute = Integer.parseInt(engagedFrom[1]);
                toHour = Integer.parseInt(engagedTo[0]);
                toMinute = Integer.parseInt(engagedTo[1]);
            }

            // A value not in the resource list must have been typed under "Other", so it goes back
            // into the "Other" field.
            String assignedDivision = jobDetailModelArrayList.get(0).getAssigned_division();
            List<String> assignedDivisionArray = Arrays.asList(getResources().getStringArray(R.array.assigned_division));

            if (assignedDivisionArray.contains(assignedDivision))
            {
                setSpinnerValue(jobDetailModelArrayList.get(0).getAssigned_division(),assignedDivisionSpinner);
            }
            else
            {
                setSpinnerValue("Other", assignedDivisionSpinner);
                setEditText(jobDetailModelArrayList.get(0).getAssigned_division(), otherAssignedDivisionField);
            }

            setSpinnerValue(jobDetailModelArrayList.get(0).getSupervisor_name(),supervisorSpinner);

            String taskType = jobDetailModelArrayList.get(0).getTask_type();
            List<String> taskTypeArray = Arrays.asList(getResources().getStringArray(R.array.task_type));

            if (taskTypeArray.contains(taskType))
            {
                setSpinnerValue(taskType,taskTypeSpinner);
            }
            else
            {
                setSpinnerValue("Other",taskTypeSpinner);
                setEditText(taskType,otherTaskType);
            }

            setEditText(jobDetailModelArrayList.get(0).getTask_assignee(),taskAssignee);

            // The project can't be changed while editing, because it is part of db_name, which
            // save_details writes only for a new report.
            String storedProjectName =  jobDetailModelArrayList.get(0).getProject_name();
            if (projectList.contains(storedProjectName))
            {
                setSpinnerValue(storedProjectName,projectNameSpinner);
                projectNameSpinner.setEnabled(false);
            }
            else
            {
                setSpinnerValue("Other",projectNameSpinner);
                setEditText(storedProjectName,otherProjectName);
                projectNameSpinner.setEnabled(false);
                otherProjectName.setEnabled(false);
            }
            setEditText(jobDetailModelArrayList.get(0).getTask_details(),taskDetails);
            setEditText(jobDetailModelArrayList.get(0).getIssues_observed(), issuesObserved);

            // Runs after uuid is set above, since it keeps only photos whose uuid matches.
            getImageData();

            // The comment and status are kept in fields so that the next save_details writes them
            // back unchanged.
            if (edit==3)
            {
                supervisorCommentLayout.setVisibility(View.VISIBLE);
                supervisorCommentText=internalDatabase.getValueFromWhere("tbl_job_details","db_name='"+projectName+"'","supervisor_comment");
                reportStatus=internalDatabase.getValueFromWhere("tbl_job_details","db_name='"+projectName+"'", "report_status");
                supervisorComment.setText(supervisorCommentText);
            }
        }
    }

    /**
     * Returns a random UUID in upper case, in the usual 8-4-4-4-12 hex groups.
     */
    public String generateUUID()
    {
        UUID uuid = UUID.randomUUID();
        return uuid.toString().toUpperCase();
    }

    /**
     * Reads every "Image" row, adds to imageList those whose uuid matches the current report and
     * gives the grid a new adapter; it appends without clearing, so callers start from an empty
     * list.
     */
    public void getImageData()
    {
        ArrayList<File_Model> arrImage = externalDatabase.getImage("Image");

        for (int i = 0; i < arrImage.size(); i++)
        {
            int id = arrImage.get(i).getId();
            String fileName = arrImage.get(i).getFile_name();
            String fileNote = arrImage.get(i).getFile_note();
            String fileType = arrImage.get(i).getFile_type();
            String fileUuid = arrImage.get(i).getUuid();
            byte[] media = arrImage.get(i).getMedia();

            if (fileUuid.equals(uuid))
            {
                File_Model file = new File_Model();

                file.setId(id);
                file.setUuid(fileUuid);
                file.setFile_name(fileName);
                file.setFile_note(fileNote);
                file.setFile_type(fileType);
                file.setMedia(media);

                imageList.add(file);
            }
        }

        if (imageList.size() > 0)
        {
            imageGrid.setVisibility(View.VISIBLE);
            imageLabel.setCompoundDrawablesWithIntrinsicBounds(0,0, android.R.drawable.arrow_down_float,0);
        }

        imageAdapter = new ImageAdapter(this);
        imageGrid.setAdapter(imageAdapter);

        // Rows are rounded up: 3 photos in 2 columns gives 1.5, then 2.
        num_of_rows = (double) imageGrid.getCount() / imageGrid.getNumColumns();
        num_of_rows = Math.ceil(num_of_rows);    //UP (DOWN:Math.floor)
    }

    /**
     * Clears first so that a reload doesn't repeat entries; "Select" stays first and "Other" last
     * even when the table is empty.
     */
    public void loadProjects()
    {
        projectList.clear();
        projectList.add("Select");
        ArrayList<String> tempList = internalDatabase.getLists("tbl_projects","project_name","");

        if (tempList.size() > 0)
            projectList.addAll(tempList);

        projectList.add("Other");

        ArrayAdapter<String> myAdap = new ArrayAdapter<String>(MainActivity.this, R.layout.spinner_bg, projectList);
        myAdap.setDropDownViewResource (R.layout.dropdown_spinner_bg);
        projectNameSpinner.setAdapter (myAdap);
    }

    /**
     * Unlike projects, this list has no "Other" entry.
     */
    public void loadSupervisors()
    {
        ArrayList<String> supervisorList = new ArrayList<>();
        supervisorList.add("Select");
        ArrayList<String> tempList = internalDatabase.getSupervisorList();

        if (tempList.size() > 0)
            supervisorList.addAll(tempList);

        ArrayAdapter<String> myAdap = new ArrayAdapter<String>(MainActivity.this, R.layout.spinner_bg, supervisorList);
        myAdap.setDropDownViewResource (R.layout.dropdown_spinner_bg);
        supervisorSpinner.setAdapter (myAdap);
    }

    /**
     * Any mock fix is refused before pickerMode is checked; otherwise only a waiting picker mode
     * uses the fix, and resetting it to 0 stops later fixes from overwriting the fields.
     */
    @Override
    public void locationChanged(Location location)
    {
        SimpleDateFormat f = new SimpleDateFormat("yyyy/MM/dd");
        f.setTimeZone(TimeZone.getTimeZone("GMT+5:45"));

        if (checkMockLocation(context,location))
        {
            Toast.makeText(context,"Fake/Mock location cannot be used",Toast.LENGTH_SHORT).show();
            return;
        }

        if (pickerMode==1)
        {
            double _latitude, _longitude;
            String _altitude;
            float _accuracy;

            // Only the first fix is kept, so dbname is stamped with the time of that fix unless
            // the date picker sets it again.
            if (gpsTime==null)
            {
                gpsTime=new Date(location.getTime());
            }

            _latitude = location.getLatitude();
            latitudeField.setText(String.valueOf(_latitude));

            _longitude= location.getLongitude();
            longitudeField.setText(String.valueOf(_longitude));

            // Rounds to at most three decimals, in digits that parseDouble reads whatever the
            // device's locale. An altitude of 1342.56789 gives "1342.568", shown as 1342.568. An
            // accuracy of 4.5 is shown as "4.5m".
            _altitude=new DecimalFormat("##.###", DecimalFormatSymbols.getInstance(Locale.US)).format(location.getAltitude());
            double new_altitude = Double.parseDouble(_altitude);
            elevationField.setText(String.valueOf(new_altitude));

            _accuracy = location.getAccuracy();
            String new_accuracy=new DecimalFormat("##.###", DecimalFormatSymbols.getInstance(Locale.US)).format(_accuracy);
            double acc = Double.parseDouble(new_accuracy);
            accuracyField.setText(acc+"m");

            pickerMode = 0;
        }
        else if (pickerMode==2)
        {
            SimpleDateFormat formatter = new SimpleDateFormat("HH:mm");
            formatter.setTimeZone(TimeZone.getTimeZone("GMT+5:45"));

            Date time=new Date(location.getTime());
            engagedFromField.setText(formatter.format(time));
            engagedFromButton.setEnabled(false);
            pickerMode=0;
        }
        else if (pickerMode==3)
        {
            SimpleDateFormat formatter = new SimpleDateFormat("HH:mm");
            formatter.setTimeZone(TimeZone.getTimeZone("GMT+5:45"));

            Date time=new Date(location.getTime());
            engagedToField.setText(formatter.format(time));
            pickerMode=0;
        }
    }

    /**
     * Handles the camera result for request 1 from open(): the photo file at savedImageUri is
     * read, scaled, turned and compressed to JPEG at quality 78 in memory, and its bytes are
     * stored as a "file" row under the report's uuid.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        if(resultCode == RESULT_OK && requestCode==1)
        {
            Bitmap thumbnail = null;

            try
            {
                thumbnail = MediaStore.Images.Media.getBitmap(getApplicationContext().getContentResolver(), savedImageUri);

                if (thumbnail != null)
                {
                    thumbnail = scalePhoto(thumbnail);
                    File file = getFile("", timeStamp+".jpg");
                    ByteArrayOutputStream buffer= new ByteArrayOutputStream();
                    setImageOrientation(file, thumbnail).compress(Bitmap.CompressFormat.JPEG, 78, buffer);
                    file.createNewFile();
                    cameraDone = 1;
                    String caption = imageCaption.getText().toString().trim();
                    externalDatabase = new ExternalDatabase(this.getApplicationContext());

                    ContentValues values = new ContentValues();
                    values.put("file_name", fileName);
                    values.put("file_note", caption);
                    values.put("file_type", "Image");
                    values.put("uuid", uuid);
                    values.put("media", buffer.toByteArray());

                    boolean result = externalDatabase.insertDataInTable(values, "file");

                    // The disk copy is deleted only after the insert succeeds, so stored photos
                    // live in the database and not on disk.
                    if(result)
                    {
                        if(file.exists())
                            file.delete();
                    }

                    runOnUiThread(refreshImagesTask);
                }
                else
                {
                    Toast.makeText(context, "Some thing went wrong", Toast.LENGTH_SHORT).show();
                }
            }
            catch (FileNotFoundException e)
            {
                // On a read failure the file named in fileName is removed so that no orphan stays
                // in the folder.
                File file = getFile("", fileName);

                if (file.exists())
                    file.delete();

                fileName = "";
                e.printStackTrace();
            }
            catch (IOException e)
            {
                File file = getFile("", fileName);

                if (file.exists())
                {
                    if (file.delete())
                        fileName = "";
                }
                e.printStackTrace();
            }
            // The caption is cleared on every path so that the next photo starts blank.
            imageCaption.setText("");
        }
        else
        {
            // A cancelled or failed capture deletes the file the camera may have started and
            // forgets its name.
            File file = getFile("", fileName);
            if (file.exists())
                file.delete();
            cameraDone = 0;
            fileName = "";

            imageCaption.setText("");
        }
    }

    /**
     * Asks before leaving; the dialog can't be dismissed by tapping outside, and "Yes" leaves for
     * New_Home without saving.
     */
    @Override
    public void onBackPressed()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("Alert!!");
        builder.setIcon(android.R.drawable.ic_dialog_alert);
        builder.setCancelable(false);

        builder.setMessage("Are you sure you want to go to Home page?"+"\n"+"Note: Your changes will not be saved.");

        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int which)
            {
                Intent intent = new Intent(MainActivity.this, New_Home.class);

                finish();
                startActivity(intent);
            }
        });

        builder.setNegativeButton("No", new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int which)
            {
                dialog.dismiss();
            }
        });

        builder.show();
    }

    /**
     * The order matters: preferences and intent extras are read, saved state is restored, views
     * are bound, uuid is set for a new report, listeners are attached, and a stored report is
     * loaded last.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        batch = preferences.getString("batch","0");
        userId = preferences.getString("user_id","0");
        internName = preferences.getString("observer_name","");
        username = preferences.getString("username","");

        edit = getIntent().getIntExtra("edit",0);
        dbname = getIntent().getStringExtra("dbname");

        // Back from the camera in a screen made anew: the photo asked for and the report's own state
        if (savedInstanceState != null)
        {
            savedImageUri = savedInstanceState.getParcelable("savedImageUri");
            timeStamp = savedInstanceState.getString("timeStamp");
            fileName = savedInstanceState.getString("fileName");
            uuid = savedInstanceState.getString("uuid");
            gpsTime = (Date) savedInstanceState.getSerializable("gpsTime");
            // onSaveInstanceState always writes four values here, in the order from hour, from
            // minute, to hour, to minute.
            int[] engaged = savedInstanceState.getIntArray("engaged");
            fromHour = engaged[0];
            fromMinute = engaged[1];
            toHour = engaged[2];
            toMinute = engaged[3];
        }

        // Fixes that arrive while pickerMode is 0 only go through the mock check in
        // locationChanged.
        gps = new GPS(context,this);

        init();

        // A restored uuid is kept so that photos taken before the screen was recreated stay linked
        // to this report.
        if (edit == 0 && savedInstanceState == null)
        {
            try
            {
                uuid = generateUUID();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }

        latLongButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                pickerMode=1;
                // The old session is stopped before a new one starts, so only one GPS object sends
                // fixes.
                gps.stopGPS();
                gps=new GPS(context,MainActivity.this);
            }
        });

        currentDateField.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // The job date is only set for a new report, so it is locked once a record exists.
                if (edit!=0)
                {
                    AlertMessage(context,"Warning!","Job date cannot be edited.");
                    return;
                }
                // Both dates use zero-padded yyyy/MM/dd, so string order is date order and
                // compareTo finds a pick after today.
                SimpleDateFormat f = new SimpleDateFormat("yyyy/MM/dd", Locale.US);
                String today  = f.format(new Date());

                final Calendar c = Calendar.getInstance();
                int mDay = c.get(Calendar.DAY_OF_MONTH);
                int mMonth = c.get(Calendar.MONTH);
                int mYear = c.get(Calendar.YEAR);
                // Opening the picker sets gpsTime to the device clock, which replaces any GPS fix
                // time in the dbname stamp.
                gpsTime = c.getTime();

                datePickerDialog = new DatePickerDialog(MainActivity.this,
                        new DatePickerDialog.OnDateSetListener()
                        {
                            @Override
                            public void onDateSet(DatePicker view, int year,
                                                  int monthOfYear, int dayOfMonth)
                            {
                                DateConversion dateConversion = new DateConversion();
                                // DatePicker months count from 0, hence the +1; the field shows
                                // the picked date with DateConversion's value after it in
                                // parentheses.
                                String bsDate  = dateConversion.toBS(year, monthOfYear+1, dayOfMonth);

                                String selectedDate = year + "/" + returnPreceedingZeros(monthOfYear+1) + "/"
                                        + returnPreceedingZeros(dayOfMonth);

                                if (selectedDate.compareTo(today)>0)
                                {
                                    AlertMessage(context,"Alert!!","You cannot pick date after "+today);
                                    return;
                                }

                                currentDateField.setText(year + "/" + returnPreceedingZeros(monthOfYear+1) + "/"
                                        + returnPreceedingZeros(dayOfMonth)+ " (" + bsDate + ")");
                            }
                        }, mYear, mMonth, mDay);
                datePickerDialog.show();
            }
        });

        engagedFromButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Opens at the current time in 24-hour mode.
                Calendar c = Calendar.getInstance();
                int mHour = c.get(Calendar.HOUR_OF_DAY);
                int mMinute = c.get(Calendar.MINUTE);

                TimePickerDialog timePickerDialog = new TimePickerDialog(MainActivity.this, new TimePickerDialog.OnTimeSetListener()
                {
                    @Override
                    public void onTimeSet(TimePicker view, int hour, int minute)
                    {
                        // A toHour of 0 is treated as "no end time set", so the comparison is
                        // skipped. Equal from and to times are rejected.
                        if (toHour!=0 && toHour < hour)
                        {
                            Snackbar.make(engagedFromField,"Engaged From time is after Engaged To Time",Snackbar.LENGTH_SHORT).show();
                            return;
                        }
                        else if (toHour!=0 && toHour == hour && toMinute <= minute)
                        {
                            Snackbar.make(engagedFromField,"Engaged From time is after Engaged To Time",Snackbar.LENGTH_SHORT).show();
                            return;
                        }
                        fromHour = hour;
                        fromMinute = minute;

                        engagedFromField.setText(returnPreceedingZeros(hour) + ":" + returnPreceedingZeros(minute));
                    }
                }, mHour, mMinute, true);
                timePickerDialog.setTitle("Select Time");
                timePickerDialog.show();
            }
        });

        engagedToButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Calendar c = Calendar.getInstance();
                int mHour = c.get(Calendar.HOUR_OF_DAY);
                int mMinute = c.get(Calendar.MINUTE);

                TimePickerDialog timePickerDialog = new TimePickerDialog(MainActivity.this, new TimePickerDialog.OnTimeSetListener()
                {
                    @Override
                    public void onTimeSet(TimePicker view, int hour, int minute)
                    {
                        // Refuses an end at or before the start: with a start of 09:30, 09:30 and
                        // 08:59 are refused and 09:45 is accepted. With no start picked, both
                        // bounds are 0 and only 00:00 is refused.
                        if (fromHour > hour)
                        {
                            Snackbar.make(engagedToField,"Engaged To time is before Engaged From Time",Snackbar.LENGTH_SHORT).show();
                            return;
                        }
                        else if (fromHour == hour && fromMinute >= minute)
                        {
                            Snackbar.make(engagedToField,"Engaged To time is before Engaged From Time",Snackbar.LENGTH_SHORT).show();
                            return;
                        }
                        toHour = hour;
                        toMinute = minute;

                        engagedToField.setText(returnPreceedingZeros(hour) + ":" + returnPreceedingZeros(minute));
                    }
                }, mHour, mMinute, true);
                timePickerDialog.setTitle("Select Time");
                timePickerDialog.show();
            }
        });

        // Each of the three listeners shows its "Other" field only while "Other" is chosen and
        // hides it otherwise.
        assignedDivisionSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
            {
                if (getSpinnerValue(assignedDivisionSpinner).equals("Other"))
                    otherAssignedDivisionField.setVisibility(View.VISIBLE);
                else
                    otherAssignedDivisionField.setVisibility(View.GONE);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent)
            {

            }
        });

        taskTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
            {
                if (getSpinnerValue(taskTypeSpinner).equals("Other"))
                    otherTaskType.setVisibility(View.VISIBLE);
                else
                    otherTaskType.setVisibility(View.GONE);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent)
            {

            }
        });

        projectNameSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
            {
                if (getSpinnerValue(projectNameSpinner).equals("Other"))
                    otherProjectName.setVisibility(View.VISIBLE);
                else
                    otherProjectName.setVisibility(View.GONE);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent)
            {

            }
        });

        // Replaced by getImageData, so the adapter used for notifications is the one it last
        // built.
        imageAdapter = new ImageAdapter(context);

        refreshImagesTask = new Runnable()
        {
            @Override
            public void run()
            {
                imageList.clear();
                getImageData();
                imageAdapter.notifyDataSetChanged();
                imageGrid.invalidateViews();
                imageGrid.refreshDrawableState();
            }
        };

        imageView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // The count is taken from imageList, so at most four photos are taken for one
                // report.
                if (imageList.size()==4)
                {
                    Toast.makeText(MainActivity.this, "The maximum limit has reached.", Toast.LENGTH_SHORT).show();
                } else
                {
                    open();
                }
            }
        });

        imageGrid.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                // With more than one row the grid stops its parents from taking the touch, so it
                // can scroll itself; returning false lets the grid handle the event as usual.
                if (num_of_rows>1)
                    v.getParent().requestDisallowInterceptTouchEvent(true);
                else
                    v.getParent().requestDisallowInterceptTouchEvent(false);
                return false;
            }
        });

        if (imageGrid.getNumColumns()<400)
        {
            Log.i("GridviewWidth","Measured width: "+imageGrid.getMeasuredWidth());
        }

        saveButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Nothing is written unless every check passes.
                if (!check_validation())
                    return;

                boolean result = save_details();

                if (result)
                {
                    // For a reviewed report, a successful rename moves the folder from U_ to RU_,
                    // so the export uses the "R" name; dbname itself isn't changed.
                    if (edit==3)
                    {
                        if (renameReviewedJob(dbname))
                         exportDB("R"+dbname);
                        else
                            exportDB(dbname);
                    }
                    else
                        exportDB(dbname);

                    Toast.makeText(context, "Saved successfully", Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent(MainActivity.this, New_Home.class);
                    finish();
                    startActivity(intent);
                }
                else
                    Toast.makeText(context,"Not saved",Toast.LENGTH_SHORT).show();
            }
        });

        // Runs after the listeners are attached, so the "Other" fields react to the stored
        // selections.
        if (edit!=0)
            setItemValues();
    }

    /**
     * Keeps the pending camera file, the uuid, the dbname time and the engaged bounds; edit and
     * dbname are read from the intent again.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        outState.putParcelable("savedImageUri", savedImageUri);
        outState.putString("timeStamp", timeStamp);
        outState.putString("fileName", fileName);
        outState.putString("uuid", uuid);
        outState.putSerializable("gpsTime", gpsTime);
        outState.putIntArray("engaged", new int[]{fromHour, fromMinute, toHour, toMinute});
    }

    @Override
    protected void onDestroy()
    {
        gps.stopGPS();
        super.onDestroy();
    }

    /**
     * Names the photo by device time in yyyyMMdd_HHmmss form and passes its Uri to the camera. Up
     * to API 21 a plain file Uri is used; newer versions use a FileProvider Uri with read and
     * write grants so the camera app can write the file.
     */
    public void open()
    {
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        imagesFolder = getFileFolder("");
        if (!imagesFolder.exists())
          imagesFolder.mkdirs();
        fileName = timeStamp + ".jpg";
        File photo = getFile("",timeStamp.concat(".jpg"));

        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP)
        {
            savedImageUri = Uri.fromFile(photo);
            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, savedImageUri);
        }
        else
        {
            savedImageUri = FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName() + ".provider", photo);
            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, savedImageUri);
            cameraIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            cameraIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        }
        // If no camera app can take the intent, nothing is launched, and fileName keeps the name
        // that was set.
        if(cameraIntent.resolveActivity(getPackageManager()) != null)
        {
            startActivityForResult(cameraIntent,1);
        }
    }

    /**
     * Renames a U_ folder to RU_, and then the .db file inside it: "U_x" becomes "RU_x", holding
     * "RU_x.db". Returns false for RU_ names, for names without U_ and for a failed folder rename;
     * the file rename doesn't change the result.
     */
    public boolean renameReviewedJob(String dbName)
    {
        File oldLocation, oldFilePath, newLocation,  newFilePath;
        boolean result = false;

        if (dbName.startsWith("RU_"))
            return result;

        if (dbName.startsWith("U_"))
        {
            oldLocation = getFileFolder(dbName);
            newLocation = getFileFolder("R"+dbName);

            if (oldLocation.exists())
               result = oldLocation.renameTo(newLocation);

            if (result)
            {
                // The file is looked up in the new folder, since the folder has already moved.
                oldFilePath = getFile("R"+dbName+"/",dbName+".db");
                newFilePath = getFile("R"+dbName,"/R"+dbName+".db");

                if (newLocation.exists())
                    oldFilePath.renameTo(newFilePath);
            }
        }
        return result;
    }

    /**
     * Grid adapter over the outer imageList; each recycled cell keeps its views in a ViewHolder
     * stored in its tag, so findViewById runs only when a cell is first inflated.
     */
    private class ImageAdapter extends BaseAdapter
    {
        LayoutInflater inflater;
        ViewHolder holder;

        private class ViewHolder
        {
            ImageView photo;
            TextView caption;
        }

        @Override
        public int getCount()
        {
            return imageList.size();

        }

        @Override
        public Object getItem(int i)
        {
            // Returns the position itself, since the rows are read straight from imageList.
            return i;
        }

        @Override
        public long getItemId(int i)
        {
            return i;
        }

        public ImageAdapter(Context c) {
            inflater = LayoutInflater.from(c);
        }

        @Override
        public View getView(int position, View view, ViewGroup parent)
        {
            if (view == null)
            {
                view = inflater.inflate ( R.layout.gridview_single_layout, null );

                holder = new ViewHolder();

                holder.photo = view.findViewById (R.id.photo);
                holder.caption = view.findViewById(R.id.tv_caption);

                view.setTag(holder);
            }
            else
            {
                holder = (ViewHolder) view.getTag();
            }
            String caption = imageList.get(position).getFile_note().trim();
            Bitmap bitmap;
            // Rows named "no_image.jpg" aren't decoded; other rows are decoded from their stored
            // bytes, and a null decode leaves the image view as it was.
            if (!(imageList.get(position).getFile_name().trim()).equals("no_image.jpg"))
            {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inSampleSize = 2;

                byte[] outImage = imageList.get(position).getMedia ();
                bitmap = BitmapFactory.decodeByteArray(outImage, 0, outImage.length);

                if (bitmap!=null)
                {
                    BitmapDrawable bmd = new BitmapDrawable(getResources (), bitmap);
                    holder.photo.setImageDrawable (bmd);
                }
            }
            if (!caption.equals(""))
            {
                holder.caption.setText (caption);
            }

            // Tapping a photo asks for confirmation; "Delete" removes that row by its database id
            // and posts refreshImagesTask so the list and grid reload.
            holder.photo.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(final View view)
                {
                    AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                    builder.setCancelable(true);
                    builder.setTitle("Delete Record");
                    builder.setMessage("Are you sure you want to Delete Record?");

                    builder.setPositiveButton("Cancel", new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            dialog.dismiss();
                        }
                    });

                    builder.setNegativeButton("Delete", new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            String id = String.valueOf(imageList.get(position).getId());
                            externalDatabase.removeImage(id);
                            runOnUiThread(refreshImagesTask);
                            Toast.makeText(getApplicationContext(), "Image Deleted", Toast.LENGTH_SHORT).show();
                        }
                    });

                    builder.show();

                }
            });
            return view;
        }
    }
}
