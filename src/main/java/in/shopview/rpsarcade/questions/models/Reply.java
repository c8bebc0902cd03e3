/*
 * Plain data holder for one reply, with every value kept as a String, including its timestamp and
 * the id of the answer it belongs to. Identity comes from the reply id alone, compared without
 * regard to case, in both equals and hashCode.
 */
package in.shopview.rpsarcade.questions.models;

import in.shopview.rpsarcade.utilities.GlobalMethods;

public class Reply {
    /**
     * The fields start as null and are set one by one; replyAnswerId is plain text that nothing
     * here ties to any Answer object.
     */
    private String replyId, replyById, replyByName, replyByImage, replyPath, replyText, replyTimeStamp, replyAnswerId;

    public String getReplyId() {
        return replyId;
    }

    public void setReplyId(String replyId) {
        this.replyId = replyId;
    }

    public String getReplyPath() {
        return replyPath;
    }

    public void setReplyPath(String replyPath) {
        this.replyPath = replyPath;
    }

    public String getReplyText() {
        return replyText;
    }

    public void setReplyText(String replyText) {
        this.replyText = replyText;
    }

    public String getReplyById() {
        return replyById;
    }

    public void setReplyById(String replyById) {
        this.replyById = replyById;
    }

    public String getReplyByName() {
        return replyByName;
    }

    public void setReplyByName(String replyByName) {
        this.replyByName = replyByName;
    }

    public String getReplyByImage() {
        return replyByImage;
    }

    public void setReplyByImage(String replyByImage) {
        this.replyByImage = replyByImage;
    }

    public String getReplyTimeStamp() {
        return replyTimeStamp;
    }

    public void setReplyTimeStamp(String replyTimeStamp) {
        this.replyTimeStamp = replyTimeStamp;
    }

    public String getReplyAnswerId() {
        return replyAnswerId;
    }

    public void setReplyAnswerId(String replyAnswerId) {
        this.replyAnswerId = replyAnswerId;
    }

    @Override
    public boolean equals(Object obj) {
        // The other reply's id is read first, so it must be non-null. If only this reply's id is
        // null, the result is false. For example, "r1" equals "R1".
        return obj instanceof Reply && ((Reply) obj).getReplyId().equalsIgnoreCase(getReplyId());
    }

    @Override
    public int hashCode() {
        // The hash is built from the reply id only, matching equals, so that id must stay fixed
        // while the Reply is stored in a hash set or map.
        return GlobalMethods.ignoreCaseHash(getReplyId());
    }
}
