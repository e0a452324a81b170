/*
 * Plain data holder for one attached file, grouping its identifiers, descriptive text and raw
 * bytes. Fields are public and also reachable through getters and setters, so callers may use
 * either route. The instance initializer gives every field a non-null empty value before any
 * constructor runs.
 */
package np.com.softwel.kmc_career_camp.models;

public class File_Model {
    public int id;
    public String form_id;
    public String file_name;
    public String file_note;
    public String file_type;
    public String unique;
    public String uuid;
    public byte[] media;

    {
        // Runs for every new instance. Callers can rely on empty strings, zero and an empty array
        // rather than null until a setter replaces them.
        id = 0;
        form_id = "";
        file_name = "";
        file_note = "";
        file_type = "";
        unique = "";
        uuid = "";
        // An empty string encodes to zero bytes whatever the charset, so media starts as a
        // length-0 array.
        media = "".getBytes();
    }


    public String getFile_name() {
        return file_name;
    }

    public String getFile_note() {
        return file_note;
    }

    public String getFile_type() {
        return file_type;
    }

    public String getForm_id() {
        return form_id;
    }

    public int getId() {
        return id;
    }

    public byte[] getMedia() {
        // Returns the stored array itself, so changes made by the caller show up in this model.
        return media;
    }

    public String getUnique() {
        return unique;
    }

    public String getUuid() {
        return uuid;
    }

    public void setFile_name(String file_name) {
        this.file_name = file_name;
    }

    public void setFile_note(String file_note) {
        this.file_note = file_note;
    }

    public void setFile_type(String file_type) {
        this.file_type = file_type;
    }

    public void setForm_id(String form_id) {
        this.form_id = form_id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setMedia(byte[] media) {
        // Keeps the given reference as is, null included, which undoes the empty-array default.
        this.media = media;
    }

    public void setUnique(String unique) {
        this.unique = unique;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }
}
