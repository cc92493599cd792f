/*
 * Holds one shared, mutable record of where the user is in the app: activity, use and view type,
 * feature and event identifiers. getInstance creates the single instance lazily, and any caller
 * can read or overwrite its fields without validation. Every field starts as null.
 */
package com.zalmetor.singleton;

public class NavigationManager {

    /**
     * Created on the first getInstance call and reused after that.
     */
    private static NavigationManager navigationManager = null;
    private String activity;
    private String activityUseType;
    private String activityCurrentViewType;
    private String feature;
    private String featureIdentifire;
    private String event;
    private String eventId;

    private NavigationManager() {

    }

    public static NavigationManager getInstance() {
        if (navigationManager == null) {
            navigationManager = new NavigationManager();
        }
        return navigationManager;
    }


    public String getActivity() {
        return activity;
    }

    public void setActivity(String activity) {
        this.activity = activity;
    }

    public String getActivityUseType() {
        return activityUseType;
    }

    public void setActivityUseType(String activityUseType) {
        this.activityUseType = activityUseType;
    }

    public String getActivityCurrentViewType() {
        return activityCurrentViewType;
    }

    public void setActivityCurrentViewType(String activityCurrentViewType) {
        this.activityCurrentViewType = activityCurrentViewType;
    }

    public String getFeature() {
        return feature;
    }

    public void setFeature(String feature) {
        this.feature = feature;
    }

    public String getFeatureIdentifire() {
        return featureIdentifire;
    }

    public void setFeatureIdentifire(String featureIdentifire) {
        this.featureIdentifire = featureIdentifire;
    }

    public String getEvent() {
        return event;
    }

    public void setEvent(String event) {
        this.event = event;
    }

    public String getEventId() {
        return eventId;
    }

    public void setEventId(String eventId) {
        this.eventId = eventId;
    }

    /**
     * Each value is wrapped in single quotes, so a field that was never set prints as 'null'.
     */
    @Override
    public String toString() {
        return "NavigationManager{" +
                "activity='" + activity + '\'' +
                ", activityUseType='" + activityUseType + '\'' +
                ", activityCurrentViewType='" + activityCurrentViewType + '\'' +
                ", feature='" + feature + '\'' +
                ", featureIdentifire='" + featureIdentifire + '\'' +
                ", event='" + event + '\'' +
                ", eventId='" + eventId + '\'' +
                '}';
    }
}
