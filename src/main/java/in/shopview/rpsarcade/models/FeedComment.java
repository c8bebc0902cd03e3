/*
 * Holds one comment on a feed post as plain strings: the comment's id, the feed it belongs to, the
 * author's id and display name, the text, its timestamp and the author's profile image. Fields are
 * filled through setters and read through getters, but the feed id and author id have setters
 * only, so this class cannot hand them back.
 */
package in.shopview.rpsarcade.models;

public class FeedComment {
    private String comment_id;
    private String feed_id;
    private String comment_by;
    private String comment_by_name;
    private String comment_text;
    private String comment_timestamp;
    private String profile_image;

    public String getComment_id() {
        return comment_id;
    }

    public void setComment_id(String comment_id) {
        this.comment_id = comment_id;
    }

    public void setFeed_id(String feed_id) {
        this.feed_id = feed_id;
    }

    public void setComment_by(String comment_by) {
        this.comment_by = comment_by;
    }

    public String getComment_by_name() {
        return comment_by_name;
    }

    public void setComment_by_name(String comment_by_name) {
        this.comment_by_name = comment_by_name;
    }

    public String getComment_text() {
        return comment_text;
    }

    public void setComment_text(String comment_text) {
        this.comment_text = comment_text;
    }

    public String getComment_timestamp() {
        return comment_timestamp;
    }

    public void setComment_timestamp(String comment_timestamp) {
        this.comment_timestamp = comment_timestamp;
    }

    public String getProfile_image() {
        return profile_image;
    }

    public void setProfile_image(String profile_image) {
        this.profile_image = profile_image;
    }

    @Override
    public boolean equals(Object obj) {
        // Equality rests on the comment id alone, ignoring case: "c1" equals "C1" even if the
        // texts differ. Anything that is not a FeedComment, null included, is unequal before any
        // id is read.
        return obj instanceof FeedComment && ((FeedComment) obj).getComment_id().equalsIgnoreCase(getComment_id());
    }
}
