/*
 * Builds one offline play record in two steps. The start fills type, user, ids, start time and
 * start position. The stop, found again through getId, adds the stop time and stop position. Only
 * the id can be read back; the other fields leave through serialisation alone, and any that are
 * never set stay null.
 */
package com.quavidor.classic.model;

/**
 * One offline play in the offline analytics file, opened on start and closed on stop by its id.
 * AnalyticsManager writes the list with Gson, so the field names are the keys uploaded to
 * offline/analytics. Positions are sent as text; songId or videoId is set, by media kind.
 */
public class OfflineMediaEvent {

    /**
     * This key pairs a play's start with its stop; two open events sharing an id could not be told
     * apart.
     */
    private long id;
    private String type;
    private String user;
    private String analyticType;
    private String offlinedLocation;
    private String songId;
    private String videoId;
    private String startTime;
    /**
     * The positions are strings, so the caller converts the player's position to text before
     * setting it.
     */
    private String startPosition;
    private String stopTime;
    private String stopPosition;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public void setAnalyticType(String analyticType) {
        this.analyticType = analyticType;
    }

    public void setOfflinedLocation(String offlinedLocation) {
        this.offlinedLocation = offlinedLocation;
    }

    public void setSongId(String songId) {
        this.songId = songId;
    }

    public void setVideoId(String videoId) {
        this.videoId = videoId;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public void setStartPosition(String startPosition) {
        this.startPosition = startPosition;
    }

    public void setStopTime(String stopTime) {
        this.stopTime = stopTime;
    }

    public void setStopPosition(String stopPosition) {
        this.stopPosition = stopPosition;
    }
}
