/*
 * Plain data holder for one question, with every value kept as a String. It stores the asker's
 * details, a copy of the top answer's text, author and time, location, view and answer counts, an
 * accepted answer id and an attachment. Equality and hashing use only the question id, compared
 * without regard to case, so two objects whose other fields differ still count as the same
 * question.
 */
package in.shopview.rpsarcade.questions.models;

import in.shopview.rpsarcade.utilities.GlobalMethods;

public class Question {
    /**
     * Each field starts as null and changes only through its setter; nothing here fills one field
     * from another.
     */
    private String questionPath, questionId, questionTitle, questionAskedBy, questionAskedMobile;
    /**
     * The asked and top-answer timestamps are text, and nothing here converts or orders them.
     */
    private String questionAskedImage, questionAskedId, questionAskedTimeStamp, questionTopAnswerTimeStamp;
    /**
     * The answer count and the top-answer fields are set separately, so nothing here keeps the
     * count in step with the stored top answer.
     */
    private String questionAnswerCount, questionTopAnswer, questionTopAnswerByName;
    /**
     * The location is a name plus latitude and longitude held as strings, so they must be parsed
     * into numbers before any distance or map use.
     */
    private String questionTopAnswerByImage, questionTopAnswerById, questionLocationName, questionLocationLat;
    /**
     * The total views is also text, and the accepted answer id is a separate string that nothing
     * here checks against any answer.
     */
    private String questionLocationLng, questionTotalViews, questionRawData, acceptedAnswerId, attachmentUrl;

    public String getQuestionPath() {
        return questionPath;
    }

    public void setQuestionPath(String questionPath) {
        this.questionPath = questionPath;
    }

    public String getQuestionId() {
        return questionId;
    }

    public void setQuestionId(String questionId) {
        this.questionId = questionId;
    }

    public String getQuestionTitle() {
        return questionTitle;
    }

    public void setQuestionTitle(String questionTitle) {
        this.questionTitle = questionTitle;
    }

    public String getQuestionAskedBy() {
        return questionAskedBy;
    }

    public void setQuestionAskedBy(String questionAskedBy) {
        this.questionAskedBy = questionAskedBy;
    }

    public String getQuestionAskedMobile() {
        return questionAskedMobile;
    }

    public void setQuestionAskedMobile(String questionAskedMobile) {
        this.questionAskedMobile = questionAskedMobile;
    }

    public String getQuestionAskedImage() {
        return questionAskedImage;
    }

    public void setQuestionAskedImage(String questionAskedImage) {
        this.questionAskedImage = questionAskedImage;
    }

    public String getQuestionAskedId() {
        return questionAskedId;
    }

    public void setQuestionAskedId(String questionAskedId) {
        this.questionAskedId = questionAskedId;
    }

    public String getQuestionAnswerCount() {
        return questionAnswerCount;
    }

    public void setQuestionAnswerCount(String questionAnswerCount) {
        this.questionAnswerCount = questionAnswerCount;
    }

    public String getQuestionTopAnswer() {
        return questionTopAnswer;
    }

    public void setQuestionTopAnswer(String questionTopAnswer) {
        this.questionTopAnswer = questionTopAnswer;
    }

    public String getQuestionTopAnswerByName() {
        return questionTopAnswerByName;
    }

    public void setQuestionTopAnswerByName(String questionTopAnswerByName) {
        this.questionTopAnswerByName = questionTopAnswerByName;
    }

    public String getQuestionTopAnswerByImage() {
        return questionTopAnswerByImage;
    }

    public void setQuestionTopAnswerByImage(String questionTopAnswerByImage) {
        this.questionTopAnswerByImage = questionTopAnswerByImage;
    }

    public String getQuestionTopAnswerById() {
        return questionTopAnswerById;
    }

    public void setQuestionTopAnswerById(String questionTopAnswerById) {
        this.questionTopAnswerById = questionTopAnswerById;
    }

    public String getQuestionLocationName() {
        return questionLocationName;
    }

    public void setQuestionLocationName(String questionLocationName) {
        this.questionLocationName = questionLocationName;
    }

    public String getQuestionLocationLat() {
        return questionLocationLat;
    }

    /**
     * Stored as given, with no range or format check, so any string or null is accepted.
     */
    public void setQuestionLocationLat(String questionLocationLat) {
        this.questionLocationLat = questionLocationLat;
    }

    public String getQuestionLocationLng() {
        return questionLocationLng;
    }

    public void setQuestionLocationLng(String questionLocationLng) {
        this.questionLocationLng = questionLocationLng;
    }

    public String getQuestionTotalViews() {
        return questionTotalViews;
    }

    public void setQuestionTotalViews(String questionTotalViews) {
        this.questionTotalViews = questionTotalViews;
    }

    public String getQuestionAskedTimeStamp() {
        return questionAskedTimeStamp;
    }

    public void setQuestionAskedTimeStamp(String questionAskedTimeStamp) {
        this.questionAskedTimeStamp = questionAskedTimeStamp;
    }

    public String getQuestionRawData() {
        return questionRawData;
    }

    public void setQuestionRawData(String questionRawData) {
        this.questionRawData = questionRawData;
    }

    public String getQuestionTopAnswerTimeStamp() {
        return questionTopAnswerTimeStamp;
    }

    public void setQuestionTopAnswerTimeStamp(String questionTopAnswerTimeStamp) {
        this.questionTopAnswerTimeStamp = questionTopAnswerTimeStamp;
    }

    public String getAcceptedAnswerId() {
        return acceptedAnswerId;
    }

    public void setAcceptedAnswerId(String acceptedAnswerId) {
        // Any string or null is accepted; nothing here checks that the id belongs to an answer of
        // this question.
        this.acceptedAnswerId = acceptedAnswerId;
    }

    public String getAttachmentUrl() {
        return attachmentUrl;
    }

    public void setAttachmentUrl(String attachmentUrl) {
        this.attachmentUrl = attachmentUrl;
    }

    @Override
    public boolean equals(Object obj) {
        // The id is read from the other object first, so that object must have a non-null id. If
        // only this id is null, the result is false. For example, "Q7" and "q7" compare equal.
        return obj instanceof Question && ((Question) obj).getQuestionId().equalsIgnoreCase(getQuestionId());
    }

    @Override
    public int hashCode() {
        // The hash is built from the same id that equals compares, so the id must not change while
        // the Question sits in a hash set or map.
        return GlobalMethods.ignoreCaseHash(getQuestionId());
    }
}
