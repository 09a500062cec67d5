/*
 * Launches the main screen once, as a launcher would, and prints its two button labels and the
 * number of questions loaded. It prints the bonus dialog's OK label only when that dialog is
 * showing, which the main-screen tests show happens once per day. It then takes the activity
 * through pause, stop and destroy.
 */
package com.hl.tingyinbianwu;

import android.app.Dialog;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Starts the app as a launcher would and prints the main screen; run by the README, not by the tests. */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void start() {
        Host.prepare();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = main.get();
        System.out.println("Main screen: [" + activity.btnStart.getText() + "] [" + activity.btnHelp.getText() + "]");
        System.out.println("Questions loaded: " + Questions.ques.size());
        Dialog bonus = ShadowDialog.getLatestDialog();
        // No bonus dialog appears when the bonus was already taken today, so getLatestDialog may
        // return null.
        if (bonus != null && bonus.isShowing()) {
            System.out.println("Dialog: [" + ((Button) bonus.findViewById(R.id.btnBonusOk)).getText() + "]");
        }
        // Ends the full activity lifecycle so teardown code runs as well.
        main.pause().stop().destroy();
    }
}
