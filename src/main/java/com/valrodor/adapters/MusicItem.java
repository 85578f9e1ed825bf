/*
 * Represents one track as Gson reads it from the catalogue's JSON, with each field bound to a JSON
 * key; keys missing from the JSON leave the field defaults in place. reset adapts a freshly parsed
 * track for the app, and clone gives an independent copy that the download code re-points at local
 * files.
 */
package com.valrodor.adapters;

import com.google.gson.annotations.SerializedName;
import com.valrodor.Utils.Constants;

// object for store data of a track
public class MusicItem {
    public static String ID = "id";
    public static String STREAM_URL = "stream_url";
    public static String TITLE = "title";
    public static String DURATION = "duration";
    public static String ARTWORK_URL = "artwork_url";
    public static String LIKES_COUNT = "likes_count";
    public static String PLAYBACK_COUNT = "playback_count";

    @SerializedName("id")
    public int id = 0;
    @SerializedName("stream_url")
    public String stream_url = "";
    @SerializedName("title")
    public String title = "";
    @SerializedName("duration")
    public int duration = 0;
    @SerializedName("artwork_url")
    public String artwork_url = "";
    @SerializedName("playback_count")
    public int playback_count = 0;
    @SerializedName("likes_count")
    public int likes_count = 0;

    /**
     * Run once per parsed track, because a second call divides duration again and appends a second
     * client_id. For example, duration 215000 becomes 215, the seconds value getDuration expects.
     */
    public void reset() {
        this.duration = this.duration / 1000;
        this.stream_url = this.stream_url + "?client_id=" + Constants.CLIENT_ID;
    }

    @Override
    public String toString() {
        return "USER_ID: " + this.id + "; stream_url: " + this.stream_url + "; likes_count: " + this.likes_count + "; title: " + this.title + "; duration: " + this.duration;
    }

    @Override
    public MusicItem clone() {
        MusicItem item = new MusicItem();
        item.id = this.id;
        item.stream_url = this.stream_url;
        item.title = this.title;
        item.duration = this.duration;
        item.artwork_url = this.artwork_url;
        item.playback_count = this.playback_count;
        item.likes_count = this.likes_count;

        return item;
    }

}
