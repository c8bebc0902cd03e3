/*
 * Holds one complaint as returned for listing: id, number, subject, last-modified date and status,
 * all as strings. Equality depends only on the complaint id, ignoring case.
 */
package in.shopview.rpsarcade.models;

public class Complaint {
    private String complaint_id;
    private String complaint_num;
    private String complaint_subject;
    private String date_modify;
    private String complaint_status;

    public String getComplaint_id() {
        return complaint_id;
    }

    public void setComplaint_id(String complaint_id) {
        this.complaint_id = complaint_id;
    }

    public String getComplaint_num() {
        return complaint_num;
    }

    public void setComplaint_num(String complaint_num) {
        this.complaint_num = complaint_num;
    }

    public String getComplaint_subject() {
        return complaint_subject;
    }

    public void setComplaint_subject(String complaint_subject) {
        this.complaint_subject = complaint_subject;
    }

    public String getDate_modify() {
        return date_modify;
    }

    public void setDate_modify(String date_modify) {
        this.date_modify = date_modify;
    }

    public String getComplaint_status() {
        return complaint_status;
    }

    public void setComplaint_status(String complaint_status) {
        this.complaint_status = complaint_status;
    }

    /**
     * The cast requires obj to be a Complaint, and the comparison is called on the other object's
     * id, so that id must be non-null. For example, ids "c7" and "C7" compare equal even when the
     * subjects differ.
     */
    @Override
    public boolean equals(Object obj) {
        Complaint complaint = (Complaint) obj;
        if (complaint.getComplaint_id().equalsIgnoreCase(getComplaint_id()))
            return true;
        else
            return false;
    }
}
