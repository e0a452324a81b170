/*
 * Holds a report's display name and update status. Neither field has an initializer, so both read
 * as null until set.
 */
package np.com.softwel.kmc_career_camp.models;

public class ReportListviewModel {

    public String report_name ;

    public String getReport_name() {
        return report_name;
    }

    public void setReport_name(String report_name) {
        this.report_name = report_name;
    }

    /**
     * Kept as free text; this class places no restriction on the values it may hold.
     */
    public String update_status;

    public String getUpdate_status() {
        return update_status;
    }

    public void setUpdate_status(String update_status) {
        this.update_status = update_status;
    }
}
