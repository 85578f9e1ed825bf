/*
 * Collects app-wide constants: intent extra keys, the folder where downloads are saved, the
 * catalogue client id and server address, the database name, version and table names, action
 * strings and a notification id. getDuration turns a second count into the clock text shown on
 * track rows.
 */
package com.valrodor.Utils;

import android.os.Environment;

public class Constants {
    // List Intent key
    public static final String BUNDLE = "bundle";
    public static final String SONG = "SONG";
    public static final String GENRE = "GENRE";

    // ROOT FOLDER
    public static final String FOLDER = Environment.getExternalStorageDirectory().getAbsolutePath() + "/ITUBEMUSIC/";

    /**
     * Appended to each stream URL by MusicItem.reset as the client_id query parameter.
     */
    public static final String CLIENT_ID = "YOUR_CLIENT_ID";

    // Catalogue server that SearchFragment asks for /tracks; -Dcatalogue.url points it elsewhere
    public static final String API_URL = System.getProperty("catalogue.url", "https://api.soundcloud.com");

    public static final int DATABASE_VERSION = 2;
    public static final String DATABASE_NAME = "ITUBEMUSIC";
    public static final String TABLE_DOWNLOAD = "songdownloads";
    public static final String TABLE_ALL_SONGS = "allSongs";
    public static final String TABLE_PLAYLIST = "playlist";

    // List Actions
    public interface ACTION {
        public static String MAIN_ACTION = "com.matetubemuisc.MyServices.action.main";
        public static String PREV_ACTION = "com.matetubemuisc.MyServices.action.prev";
        public static String PLAY_ACTION = "com.matetubemuisc.MyServices.action.play";
        public static String NEXT_ACTION = "com.matetubemuisc.MyServices.action.next";
        public static String INIT_ACTION = "com.matetubemuisc.MyServices.action.init";
        public static String STARTFOREGROUND_ACTION = "com.matetubemuisc.MyServices.action.startforeground";
        public static String STOPFOREGROUND_ACTION = "com.matetubemuisc.MyServices.action.stopforeground";
    }

    // List notification id
    public interface NOTIFICATION_ID {
        public static int FOREGROUND_SERVICE = 101;
    }

    /**
     * Splits sec into hours, minutes and seconds, pads any part below 10 with a leading zero and
     * drops the hour part when it is zero. For example, 3725 gives h=1, m=2, s=5 and "01:02:05",
     * while 65 gives "01:05".
     */
    public static String getDuration(int sec) {
        int h = sec / 3600;
        int m = (sec - h * 3600) / 60;
        int s = sec - m * 60 - h * 3600;
        // Minutes and seconds default to "00" so a zero part still prints: 60 gives "01:00" and 0
        // gives "00:00".
        String Second = "00";
        String Hour = "";
        String Minute = "00:";
        if (h > 0 && h < 10) {
            Hour = "0" + h + ":";
        }
        // Hours of 10 or more print unpadded, so 36000 gives "10:00:00".
        if (h >= 10) {
            Hour = h + ":";
        }

        if (m > 0 && m < 10) {
            Minute = "0" + m + ":";
        }
        if (m >= 10) {
            Minute = m + ":";
        }

        if (s > 0 && s < 10) {
            Second = "0" + s;
        }
        if (s >= 10) {
            Second = s + "";
        }
        return Hour + Minute + Second;
    }
}
