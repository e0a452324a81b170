/*
 * Mutable record of one job report entry. It holds who filed it (user, intern, batch), where it
 * was filed (latitude, longitude, elevation), the engagement period and assignment, the task
 * description, observations and supervisor feedback, plus a numeric report status. An instance
 * initializer fills most fields with neutral defaults, so a fresh object can be read without null
 * checks except where noted. Every field is public and each has a plain getter and setter that
 * neither validate nor convert.
 */
package np.com.softwel.kmc_career_camp.models;

/**
 * Each string field keeps whatever text the caller supplies; dates such as job_date and
 * engaged_from are not parsed or checked here.
 */
public class JobDetailModel {
    public int jd_id;

    public String uuid;
    public String db_name;
    public String username;
    public String intern_name;
    public String user_id;
    public String batch;


    /**
     * Coordinates are plain doubles with no range check. Unset points read as 0.0, which cannot be
     * told apart from a real zero value.
     */
    public double point_latitude;
    public double point_longitude;
    public  double point_elevation;


    public String job_date;

    /**
     * This getter appears before its field; Java allows this because fields are resolved at class
     * level, not by textual order.
     */
    public String getAssigned_division() {
        return assigned_division;
    }

    public String engaged_from;
    public String engaged_to;
    public String assigned_division;
    public String supervisor_name;


    public String task_type;
    public String task_assignee;
    public String project_name;
    public String tole_name;
    public String ward_no;

    public String task_details;
    public String issues_observed;
    public String supervisor_comment;

    public String istestdata;

    /**
     * report_status is not set in the initializer below, so it starts at int's default of 0.
     */
    public int getReport_status() {
        return report_status;
    }

    public void setReport_status(int report_status) {
        this.report_status = report_status;
    }

    public int report_status;
    {this.jd_id = 0;

        // Runs before any constructor body. It covers every field except report_status, whose
        // default comes from the language.
        this.uuid = "";
        this.db_name = "";
        this.username = "";
        this.intern_name = "";
        // user_id and batch start as the text "0", not empty like the other strings, so a check
        // for an empty value will not detect an unset user or batch.
        this.user_id = "0";
        this.batch = "0";


        // Written as 0.00 for readability; the stored value is simply 0.0 for all three
        // coordinates.
        this.point_latitude = 0.00;
        this.point_longitude = 0.00;
        this.point_elevation = 0.00;


        this.job_date = "";
        this.engaged_from = "";
        this.engaged_to = "";
        this.assigned_division = "";
        this.supervisor_name = "";


        this.task_type = "";
        this.task_assignee = "";
        this.project_name = "";
        this.tole_name = "";
        this.ward_no = "";

        this.task_details = "";
        this.issues_observed = "";
        this.supervisor_comment = "";

        // Kept as a string rather than a boolean, so whatever marker callers store is compared as
        // text.
        this.istestdata = "";
    }


    public String getBatch() {
        return batch;
    }

    public String getDb_name() {
        return db_name;
    }

    public String getEngaged_from() {
        return engaged_from;
    }

    public String getEngaged_to() {
        return engaged_to;
    }

    public String getIntern_name() {
        return intern_name;
    }

    public String getIssues_observed() {
        return issues_observed;
    }

    public String getIstestdata() {
        return istestdata;
    }

    public int getJd_id() {
        return jd_id;
    }

    public String getJob_date() {
        return job_date;
    }

    public double getPoint_elevation() {
        return point_elevation;
    }

    public double getPoint_latitude() {
        return point_latitude;
    }

    public double getPoint_longitude() {
        return point_longitude;
    }

    public String getProject_name() {
        return project_name;
    }

    public String getSupervisor_comment() {
        return supervisor_comment;
    }

    public String getSupervisor_name() {
        return supervisor_name;
    }

    public String getTask_assignee() {
        return task_assignee;
    }

    public String getTask_details() {
        return task_details;
    }

    public String getTask_type() {
        return task_type;
    }

    public String getTole_name() {
        return tole_name;
    }

    public String getUser_id() {
        return user_id;
    }

    public String getUsername() {
        return username;
    }

    public String getUuid() {
        return uuid;
    }

    public String getWard_no() {
        return ward_no;
    }

    public void setAssigned_division(String assigned_division) {
        this.assigned_division = assigned_division;
    }

    public void setBatch(String batch) {
        this.batch = batch;
    }

    public void setDb_name(String db_name) {
        this.db_name = db_name;
    }

    public void setEngaged_from(String engaged_from) {
        this.engaged_from = engaged_from;
    }

    public void setEngaged_to(String engaged_to) {
        this.engaged_to = engaged_to;
    }

    public void setIntern_name(String intern_name) {
        this.intern_name = intern_name;
    }

    public void setIssues_observed(String issues_observed) {
        this.issues_observed = issues_observed;
    }

    public void setIstestdata(String istestdata) {
        this.istestdata = istestdata;
    }

    /**
     * Stores any int. Nothing here ties jd_id to uuid or keeps either unique.
     */
    public void setJd_id(int jd_id) {
        this.jd_id = jd_id;
    }

    public void setJob_date(String job_date) {
        this.job_date = job_date;
    }

    public void setPoint_elevation(double point_elevation) {
        this.point_elevation = point_elevation;
    }

    public void setPoint_latitude(double point_latitude) {
        this.point_latitude = point_latitude;
    }

    public void setPoint_longitude(double point_longitude) {
        this.point_longitude = point_longitude;
    }

    public void setProject_name(String project_name) {
        this.project_name = project_name;
    }

    public void setSupervisor_comment(String supervisor_comment) {
        this.supervisor_comment = supervisor_comment;
    }

    public void setSupervisor_name(String supervisor_name) {
        this.supervisor_name = supervisor_name;
    }

    public void setTask_assignee(String task_assignee) {
        this.task_assignee = task_assignee;
    }

    public void setTask_details(String task_details) {
        this.task_details = task_details;
    }

    public void setTask_type(String task_type) {
        this.task_type = task_type;
    }

    public void setTole_name(String tole_name) {
        this.tole_name = tole_name;
    }

    /**
     * Passing null replaces the "0" default, after which getUser_id returns null.
     */
    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    /**
     * No format check is made, so any string, including an empty one, is accepted as the uuid.
     */
    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public void setWard_no(String ward_no) {
        this.ward_no = ward_no;
    }


}
