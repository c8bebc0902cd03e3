/*
 * Holds one delivery time slot: an id, its slot text and a status string. Two slots are equal when
 * their slot text matches exactly, regardless of id or status.
 */
package in.shopview.rpsarcade.models;

public class TimeSlot {

    /**
     * Stored as timeSlotId, but its accessors are named getTime_slot_id and setTime_slot_id.
     */
    private String	timeSlotId;

    private String time_slot;

    private String status;

    public TimeSlot() {

    }

    public	String	getTime_slot_id() {
        return	timeSlotId;
    }

    public	void	setTime_slot_id(	String	timeSlotId) {
        this.timeSlotId = timeSlotId;
    }

    public String getTime_slot() {
        return time_slot;
    }

    public void setTime_slot(String time_slot) {
        this.time_slot = time_slot;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public TimeSlot(String timeSlotId, String time_slot, String status) {
        this.timeSlotId = timeSlotId;
        this.time_slot = time_slot;
        this.status = status;
    }

    /**
     * Comparison is case-sensitive on the slot text, and the other slot's text must be non-null;
     * slots "10-11" with different ids compare equal.
     */
    @Override
    public boolean equals(Object obj) {
       if(obj instanceof TimeSlot)
           return ((TimeSlot) obj).getTime_slot().equals(getTime_slot());
       else
           return	false;
    }
}
