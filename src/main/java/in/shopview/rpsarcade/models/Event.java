/*
 * Holds one event as strings: id, name, description, start and end date and time, image URL,
 * interested and attending counts and lists, and host. events.models.Event extends this class and
 * maps its own names onto these fields. EventsAdapter reads the name, end date and image URL from
 * here, and equality is by event_id.
 */
package in.shopview.rpsarcade.models;

public class Event {
    private String event_id;
    private String event_name;
    private String event_description;
    private String event_start_date;
    private String event_start_time;
    /**
     * Kept as given; EventsAdapter expects yyyy-MM-dd when it reformats this date.
     */
    private String event_end_date;
    private String event_end_time;
    /**
     * EventsAdapter treats an empty string as no image and shows its banner instead.
     */
    private String event_image_url;
    /**
     * The counts are stored as text, not as numbers.
     */
    private String event_interested_count;
    private String event_attending_count;
    /**
     * Stored as a single string; this class neither splits nor parses it.
     */
    private String interesting_list;
    private String attending_list;
    private String host_id;
    private String host_name;

    public String getEvent_id() {
        return event_id;
    }

    public void setEvent_id(String event_id) {
        this.event_id = event_id;
    }

    public String getEvent_name() {
        return event_name;
    }

    public void setEvent_name(String event_name) {
        this.event_name = event_name;
    }

    public String getEvent_description() {
        return event_description;
    }

    public void setEvent_description(String event_description) {
        this.event_description = event_description;
    }

    public String getEvent_start_date() {
        return event_start_date;
    }

    public void setEvent_start_date(String event_start_date) {
        this.event_start_date = event_start_date;
    }

    public String getEvent_start_time() {
        return event_start_time;
    }

    public void setEvent_start_time(String event_start_time) {
        this.event_start_time = event_start_time;
    }

    public String getEvent_end_date() {
        return event_end_date;
    }

    public void setEvent_end_date(String event_end_date) {
        this.event_end_date = event_end_date;
    }

    public String getEvent_end_time() {
        return event_end_time;
    }

    public void setEvent_end_time(String event_end_time) {
        this.event_end_time = event_end_time;
    }

    public String getEvent_image_url() {
        return event_image_url;
    }

    public void setEvent_image_url(String event_image_url) {
        this.event_image_url = event_image_url;
    }

    public String getEvent_interested_count() {
        return event_interested_count;
    }

    public void setEvent_interested_count(String event_interested_count) {
        this.event_interested_count = event_interested_count;
    }

    public String getEvent_attending_count() {
        return event_attending_count;
    }

    public void setEvent_attending_count(String event_attending_count) {
        this.event_attending_count = event_attending_count;
    }

    public String getInteresting_list() {
        return interesting_list;
    }

    public void setInteresting_list(String interesting_list) {
        this.interesting_list = interesting_list;
    }

    public String getAttending_list() {
        return attending_list;
    }

    public void setAttending_list(String attending_list) {
        this.attending_list = attending_list;
    }

    public void setHost_id(String host_id) {
        this.host_id = host_id;
    }

    public void setHost_name(String host_name) {
        this.host_name = host_name;
    }

    /**
     * Compares event_id without regard to case, and events.models.Event inherits this method, so
     * list entries with ids ev1 and EV1 are equal whatever their interest or attendance flags;
     * null or an object of another type gives false.
     */
    @Override
    public boolean equals(Object obj) {
        return obj instanceof Event && ((Event) obj).getEvent_id().equalsIgnoreCase(getEvent_id());
    }
}
