package com.peltetra.framework.controller.info;

/**
 * The values of an analytics event, under the names the analytics plug-ins read; "other" is a
 * JSON object as text. Null values are left out of the event.
 */
public class AnalyticsInfo {

    public String game_user_id;
    public String server_id;
    public String price;
    public String currency;
    public String content_id;
    public String level;
    public String custom_event_name;
    public String other;
}
