package com.hl.tingyinbianwu;

import com.hl.tingyinbianwu.database.DbHelper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

/** The host's part that a device does for the app: its data path and the media it plays. */
final class Host {
    static void prepare() {
        String dataDir = RuntimeEnvironment.getApplication().getApplicationInfo().dataDir;
        // Point both database paths at the test app's data folder before any activity opens it.
        DbHelper.DB_PATH = dataDir;
        MainActivity.DB_PATH = dataDir + "/" + DbHelper.DB_NAME;
        // Every sound reports a 1000 ms length and no prepare delay, so playback ends one second
        // after start.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
    }
}
