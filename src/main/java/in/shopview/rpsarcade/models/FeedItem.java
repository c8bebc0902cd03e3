/*
 * Holds one social feed post: who posted it (id, name, profile image), its text, image, location
 * and timestamp, and its like and comment counters. Like and comment counts are strings, so any
 * arithmetic on them needs parsing first. Two posts are equal when their feed ids match, ignoring
 * case, so a list lookup by equals finds a post by id even when the copy has newer counts.
 */
package in.shopview.rpsarcade.models;

public class FeedItem {
    private String feed_id;
    private String customer_id;
    private String customer_name;
    private String profile_image;
    private String feed_text;
    private String feed_image;
    /**
     * Boolean flag with accessors isIs_feed and setIs_feed; it is kept apart from the string
     * fields and has no default besides false.
     */
    private boolean is_feed;
    private String like_count;
    private String comment_count;
    private String feed_location;
    private String feed_timestamp;

    /**
     * feed_liked and feed_comment are free strings separate from the my_like boolean; nothing here
     * keeps them in step, so callers that change one must update the other themselves.
     */
    private String feed_liked;
    private String feed_comment;

    /**
     * Defaults to false until setMy_like is called.
     */
    private boolean my_like;

    public boolean isMy_like() {
        return my_like;
    }

    public void setMy_like(boolean my_like) {
        this.my_like = my_like;
    }

    public	void	setIs_feed(boolean is_feed)	{
        this.is_feed = is_feed;
    }

    public boolean isIs_feed() {
        return is_feed;
    }

    public String getFeed_id() {
        return feed_id;
    }

    public void setFeed_id(String feed_id) {
        this.feed_id = feed_id;
    }

    public String getCustomer_id() {
        return customer_id;
    }

    public void setCustomer_id(String customer_id) {
        this.customer_id = customer_id;
    }

    public String getCustomer_name() {
        return customer_name;
    }

    public void setCustomer_name(String customer_name) {
        this.customer_name = customer_name;
    }

    public String getProfile_image() {
        return profile_image;
    }

    public void setProfile_image(String profile_image) {
        this.profile_image = profile_image;
    }

    public String getFeed_text() {
        return feed_text;
    }

    public void setFeed_text(String feed_text) {
        this.feed_text = feed_text;
    }

    public String getFeed_image() {
        return feed_image;
    }

    public void setFeed_image(String feed_image) {
        this.feed_image = feed_image;
    }

    public String getFeed_timestamp() {
        return feed_timestamp;
    }

    public void setFeed_timestamp(String feed_timestamp) {
        this.feed_timestamp = feed_timestamp;
    }

    public String getLike_count() {
        return like_count;
    }

    public void setLike_count(String like_count) {
        this.like_count = like_count;
    }

    public String getComment_count() {
        return comment_count;
    }

    public void setComment_count(String comment_count) {
        this.comment_count = comment_count;
    }

    public String getFeed_liked() {
        return feed_liked;
    }

    public void setFeed_liked(String feed_liked) {
        this.feed_liked = feed_liked;
    }

    public String getFeed_comment() {
        return feed_comment;
    }

    public void setFeed_comment(String feed_comment) {
        this.feed_comment = feed_comment;
    }

    public String getFeed_location() {
        return feed_location;
    }

    public void setFeed_location(String feed_location) {
        this.feed_location = feed_location;
    }

    /**
     * The cast requires obj to be a FeedItem, and the other post's id must be non-null because
     * equalsIgnoreCase is called on it. Ids "F10" and "f10" count as the same post.
     */
    @Override
    public boolean equals(Object obj) {
        FeedItem feedItem = (FeedItem) obj;
        if(feedItem.getFeed_id().equalsIgnoreCase(getFeed_id()))
            return true;
        else
            return false;
    }
}
