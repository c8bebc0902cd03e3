package in.shopview.rpsarcade.events.models;

import org.json.JSONObject;

/**
 * An event as the events list (EventsViewModel) reads it from Solr: the fields of models.Event under the
 * names this list uses, plus the whole Solr document and whether the signed-in customer is interested.
 */
public class Event extends in.shopview.rpsarcade.models.Event {
    private JSONObject rawData;
    private boolean interested;
    private boolean attending;

    public String getEventId() {
        return getEvent_id();
    }

    public void setEventId(String eventId) {
        setEvent_id(eventId);
    }

    public void setEventImage(String eventImage) {
        setEvent_image_url(eventImage);
    }

    public void setEventTitle(String eventTitle) {
        setEvent_name(eventTitle);
    }

    public void setEventDate(String eventDate) {
        setEvent_end_date(eventDate);
    }

    public JSONObject getRawData() {
        return rawData;
    }

    public void setRawData(JSONObject rawData) {
        this.rawData = rawData;
    }

    public boolean isInterested() {
        return interested;
    }

    public void setInterested(boolean interested) {
        this.interested = interested;
    }

    public boolean isAttending() {
        return attending;
    }

    public void setAttending(boolean attending) {
        this.attending = attending;
    }
}
