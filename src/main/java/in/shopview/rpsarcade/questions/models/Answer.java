/*
 * Plain data holder for one answer to a question, with every value kept as a String, including the
 * count and the timestamp. Identity comes from the answer id alone, compared without regard to
 * case, and equals and hashCode both read only that field.
 */
package in.shopview.rpsarcade.questions.models;

import in.shopview.rpsarcade.utilities.GlobalMethods;

public class Answer {
    /**
     * All eleven fields start as null and are filled only through the setters, with no parsing or
     * checks, so a count or a timestamp must be parsed by whoever reads it.
     */
    private String questionId, answerId, answerTitle, answerById, answerByImage, annswerByName, questionAnswerCount,
            answerPath, attachmentUrl, rawData, timeStamp;

    public String getAnswerId() {
        return answerId;
    }

    public void setAnswerId(String answerId) {
        this.answerId = answerId;
    }

    public String getQuestionId() {
        return questionId;
    }

    public void setQuestionId(String questionId) {
        this.questionId = questionId;
    }

    public String getAnswerTitle() {
        return answerTitle;
    }

    public void setAnswerTitle(String answerTitle) {
        this.answerTitle = answerTitle;
    }

    public String getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(String timeStamp) {
        this.timeStamp = timeStamp;
    }

    public String getAnswerById() {
        return answerById;
    }

    public void setAnswerById(String answerById) {
        this.answerById = answerById;
    }

    public String getAnnswerByName() {
        return annswerByName;
    }

    public void setAnnswerByName(String annswerByName) {
        this.annswerByName = annswerByName;
    }

    public String getAnswerByImage() {
        return answerByImage;
    }

    public void setAnswerByImage(String answerByImage) {
        this.answerByImage = answerByImage;
    }

    public String getQuestionAnswerCount() {
        return questionAnswerCount;
    }

    public void setQuestionAnswerCount(String questionAnswerCount) {
        this.questionAnswerCount = questionAnswerCount;
    }

    public String getRawData() {
        return rawData;
    }

    public void setRawData(String rawData) {
        this.rawData = rawData;
    }

    public String getAnswerPath() {
        return answerPath;
    }

    public void setAnswerPath(String answerPath) {
        this.answerPath = answerPath;
    }

    public String getAttachmentUrl() {
        return attachmentUrl;
    }

    public void setAttachmentUrl(String attachmentUrl) {
        this.attachmentUrl = attachmentUrl;
    }

    @Override
    public boolean equals(Object obj) {
        // Two answers are equal when their answer ids match ignoring case, so "A1" equals "a1".
        // Title, author, path and attachment are not compared. Two answers without an id are equal.
        if (!(obj instanceof Answer)) return false;
        // The other object's id is read first so that a null on either side is handled without
        // calling a method on null.
        String id = ((Answer) obj).getAnswerId();
        // If the other id is null, the result is true only when this id is also null; otherwise
        // equalsIgnoreCase returns false for a null id on this side.
        return id == null ? getAnswerId() == null : id.equalsIgnoreCase(getAnswerId());
    }

    @Override
    public int hashCode() {
        // The hash is taken from the same single field that equals compares, so changing the
        // answer id after adding an Answer to a hash set or map strands it.
        return GlobalMethods.ignoreCaseHash(getAnswerId());
    }
}
