/*
 * Each endpoint string is Base_URL plus an api.php action query. The remaining static fields hold
 * the current station, song and recording state, which screens and Radio_Service assign and read.
 */
package com.app.iloveradio.utils;

import android.os.Environment;

/**
 * Server addresses, actions and the now-playing state shared by every screen and both services.
 * Base_URL points at the stub API server (stubs/server.py) on this machine.
 */
public class Constant {
    public static final String Base_URL = "http://localhost:8765/";
    public static final String Category_URL = Base_URL + "api.php?action=categories";
    public static final String Country_URL = Base_URL + "api.php?action=countries";
    public static final String StationByCatId_URL = Base_URL + "api.php?action=stations_by_category";
    public static final String StnByCountryId_URL = Base_URL + "api.php?action=stations_by_country";
    public static final String FavList_URL = Base_URL + "api.php?action=favourites";
    public static final String Search_URL = Base_URL + "api.php?action=search";
    public static final String SignUp_URL = Base_URL + "api.php?action=signup";
    public static final String Login_URL = Base_URL + "api.php?action=login";

    /**
     * Computed once when the class loads and ends with /, so a folder name can be appended
     * directly.
     */
    public static final String DOWNLOAD_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/";
    public static final String ACTION_PLAY_STICKING = "com.app.iloveradio.action.PLAY_STICKING";
    public static final String ACTION_PAUSE_STICKING = "com.app.iloveradio.action.PAUSE_STICKING";
    public static final int ads_count = 5;

    /**
     * All of these start null until a screen or Radio_Service assigns them.
     */
    public static String song_name, radio_name, radio_img, radio_ID, type, str_station_url, category_Name;
    /**
     * Player_Activity's record thread polls this flag to know when to stop.
     */
    public static boolean isrecording = false;
}
