package com.allenex.eventicious.api;

/**
 * The data store that ApiClient reads and writes collections in: its host, the application id
 * and API key sent with every request, the names of the collections and the number of records a
 * page holds.
 */
public final class DataStoreSettings {

    private String host;

    private String applicationId;

    private String apiKey;

    private String attendeesCollection;

    private String questionsCollection;

    private String questionLikesCollection;

    private int pageSize;

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public String getApplicationId() {
        return applicationId;
    }

    public void setApplicationId(String applicationId) {
        this.applicationId = applicationId;
    }

    public String getApiKey() {
        return apiKey;
    }

    public void setApiKey(String apiKey) {
        this.apiKey = apiKey;
    }

    public String getAttendeesCollection() {
        return attendeesCollection;
    }

    public void setAttendeesCollection(String attendeesCollection) {
        this.attendeesCollection = attendeesCollection;
    }

    public String getQuestionsCollection() {
        return questionsCollection;
    }

    public void setQuestionsCollection(String questionsCollection) {
        this.questionsCollection = questionsCollection;
    }

    public String getQuestionLikesCollection() {
        return questionLikesCollection;
    }

    public void setQuestionLikesCollection(String questionLikesCollection) {
        this.questionLikesCollection = questionLikesCollection;
    }

    public int getPageSize() {
        return pageSize;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }
}
