/*
 * Holds one feedback entry for display: an id, the reviewer's name and profile image, a float
 * rating, a time string and the text. The image can also be given as an int resource through a
 * setter that has no getter. All values come in through setters.
 */
package in.shopview.rpsarcade.models;

public class FeedbackModel {
    private String id;
    private int profileImageResource;
    private String profileImage;
    private String profileName;
    private float rating;
    private String time;
    private String description;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setProfileImageResource(int profileImageResource) {
        this.profileImageResource = profileImageResource;
    }

    public String getProfileImage() {
        return profileImage;
    }

    public void setProfileImage(String profileImage) {
        this.profileImage = profileImage;
    }

    public String getProfileName() {
        return profileName;
    }

    public void setProfileName(String profileName) {
        this.profileName = profileName;
    }

    public float getRating() {
        return rating;
    }

    public void setRating(float rating) {
        this.rating = rating;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    @Override
    public boolean equals(Object obj) {
        // Two entries are equal when their ids match ignoring case, so "f9" equals "F9". Any other
        // type, or null, gives false before an id is read.
        return obj instanceof FeedbackModel && ((FeedbackModel) obj).getId().equalsIgnoreCase(getId());
    }
}
