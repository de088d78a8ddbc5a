/*
 * Mutable request carrying oem, uid, sessionId and privateId, along with a feedback text, an
 * environment string and an Integer feedbackType. The seven-argument constructor sets all fields
 * in that order, and the no-argument one forwards seven nulls. Setters let fields be filled one at
 * a time, and no method checks which feedbackType values are accepted. toString prints every
 * field, with the two text fields quoted in full.
 */
package qnext.protocol.request;

import qnext.message.Response;

public class SendFeedbackRequest implements Response {
    private Integer oem;
    private Integer uid;
    private Integer sessionId;
    private Integer privateId;
    private String  feedback;
    private String  environment;
    /**
     * Boxed, so it can be null; this class defines no meaning for any number.
     */
    private Integer feedbackType;

    public SendFeedbackRequest() {
        this(null, null, null, null, null, null, null);
    }

    /**
     * feedback and environment are adjacent String parameters, so swapping them compiles
     * unnoticed, and the four leading Integer parameters share that risk.
     */
    public SendFeedbackRequest(Integer oem,
                               Integer uid,
                               Integer sessionId,
                               Integer privateId,
                               String feedback,
                               String environment,
                               Integer feedbackType) {
        this.oem = oem;
        this.uid = uid;
        this.sessionId = sessionId;
        this.privateId = privateId;
        this.feedback = feedback;
        this.environment = environment;
        this.feedbackType = feedbackType;
    }

    public Integer getOem() {
        return oem;
    }

    public void setOem(Integer oem) {
        this.oem = oem;
    }

    public Integer getUid() {
        return uid;
    }

    public void setUid(Integer uid) {
        this.uid = uid;
    }

    public Integer getSessionId() {
        return sessionId;
    }

    public void setSessionId(Integer sessionId) {
        this.sessionId = sessionId;
    }

    public Integer getPrivateId() {
        return privateId;
    }

    public void setPrivateId(Integer privateId) {
        this.privateId = privateId;
    }

    public String getFeedback() {
        return feedback;
    }

    public void setFeedback(String feedback) {
        this.feedback = feedback;
    }

    public String getEnvironment() {
        return environment;
    }

    public void setEnvironment(String environment) {
        this.environment = environment;
    }

    public Integer getFeedbackType() {
        return feedbackType;
    }

    public void setFeedbackType(Integer feedbackType) {
        this.feedbackType = feedbackType;
    }

    @Override
    public String toString() {
        return "SendFeedbackRequest{" +
                "oem=" + oem +
                ", uid=" + uid +
                ", sessionId=" + sessionId +
                ", privateId=" + privateId +
                ", feedback='" + feedback + '\'' +
                ", environment='" + environment + '\'' +
                ", feedbackType=" + feedbackType +
                '}';
    }
}
