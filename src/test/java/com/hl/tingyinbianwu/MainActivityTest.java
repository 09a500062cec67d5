/*
 * Robolectric tests of the main screen: launching it copies and opens the question database, a
 * failed copy leaves no file behind, the daily coin bonus, the exit dialog on Back, and the round
 * trip to the help screen. The tests share static state (Questions.ques, the database paths) and
 * the "Settings" preferences, and they read the latest dialog or started intent from Robolectric's
 * shadows. For that reason several tests reset ShadowDialog before acting, so the dialog they
 * inspect is the one their own step opened.
 */
package com.hl.tingyinbianwu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.sqlite.SQLiteDatabase;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.hl.tingyinbianwu.database.DbHelper;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.security.Permission;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Before
    public void setUp() {
        // Runs before every test so the static database paths point into this run's data directory
        // and played media reports a fixed 1000 ms duration.
        Host.prepare();
    }

    static KeyEvent back() {
        // The two-argument constructor leaves the repeat count at 0, which is what the Back
        // handlers require before they act.
        return new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
    }

    /** The activity started the given screen and finished itself. */
    static void assertStarted(Activity from, Class<?> to) {
        // getNextStartedActivity removes the intent it returns from the shadow's queue, so each
        // call checks the next start that has not yet been checked.
        assertEquals(to.getName(), shadowOf(from).getNextStartedActivity().getComponent().getClassName());
        assertTrue(from.isFinishing());
    }

    @Test
    public void launchCopiesDatabaseAndLoadsQuestions() throws Exception {
        // setup() drives the activity through create, start and resume, so the database copy and
        // the question load have both finished when it returns.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(9, Questions.ques.size());
        assertEquals("小狗", Questions.ques.get(0).name);
        assertEquals("dog", Questions.ques.get(0).music);
        assertEquals("开始游戏", main.btnStart.getText().toString());
        assertEquals(View.VISIBLE, main.btnHelp.getVisibility());

        DbHelper helper = new DbHelper(main, MainActivity.DB_PATH, null, 1);
        helper.openDataBase();
        // The helper's open database handle is read through reflection, with access checks turned
        // off, so the test can check how it was opened.
        Field field = DbHelper.class.getDeclaredField("myDB");
        field.setAccessible(true);
        SQLiteDatabase db = (SQLiteDatabase) field.get(helper);
        // The copied file must be opened read-only and at exactly MainActivity.DB_PATH.
        assertTrue(db.isReadOnly());
        assertEquals(MainActivity.DB_PATH, db.getPath());
        helper.closeDataBase();
        assertFalse(db.isOpen());
    }

    @Test
    public void failedCopyLeavesNoPartialDatabase() {
        Context app = RuntimeEnvironment.getApplication();
        boolean[] closed = {false};
        // The stream hands out one byte and then fails. The first read sees left 1 > 0, sets it to
        // 0 and returns 0. The second sees 0 > 0 as false and throws, so the copy fails partway
        // through.
        InputStream failing = new InputStream() {
            int left = 1;

            @Override
            public int read() throws IOException {
                if (left-- > 0) return 0;
                throw new IOException("read failed");
            }

            @Override
            public void close() {
                closed[0] = true;
            }
        };
        Resources res = app.getResources();
        // Every raw resource request returns the failing stream. Only the helper sees these
        // resources, through the wrapped context below.
        Resources broken = new Resources(res.getAssets(), res.getDisplayMetrics(), res.getConfiguration()) {
            @Override
            public InputStream openRawResource(int id) {
                return failing;
            }
        };
        DbHelper helper = new DbHelper(new ContextWrapper(app) {
            @Override
            public Resources getResources() {
                return broken;
            }
        }, MainActivity.DB_PATH, null, 1);
        try {
            helper.initDataBase();
            fail("copy succeeded");
        } catch (IOException e) {
            assertEquals("read failed", e.getMessage());
        }
        // Both the stream being closed and the missing target file are checked, so a failed copy
        // must clean up after itself rather than leave a truncated database.
        assertTrue(closed[0]);
        assertFalse(new File(MainActivity.DB_PATH).exists());

        // A normal launch after the failure still loads all 9 questions, so a missing file does
        // not block a later copy.
        Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals(9, Questions.ques.size());
    }

    @Test
    public void dailyBonusOncePerDay() {
        Robolectric.buildActivity(MainActivity.class).setup();
        Dialog bonus = ShadowDialog.getLatestDialog();
        assertTrue(bonus.isShowing());
        // Pressing OK on the bonus raises the stored coins to 150 and records today's date in
        // yyyy/MM/dd form.
        bonus.findViewById(R.id.btnBonusOk).performClick();
        assertFalse(bonus.isShowing());
        SharedPreferences settings = RuntimeEnvironment.getApplication().getSharedPreferences("Settings", 0);
        assertEquals(150, settings.getInt("PreCoin", 0));
        assertEquals(new SimpleDateFormat("yyyy/MM/dd").format(new Date()), settings.getString("PreDate", ""));

        // Clearing the shadow's dialog record means a null result below proves that the second
        // launch on the same day showed no bonus dialog.
        ShadowDialog.reset();
        Robolectric.buildActivity(MainActivity.class).setup();
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void backOpensExitDialog() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Clears the bonus dialog from the launch so getLatestDialog returns the exit dialog
        // opened by Back.
        ShadowDialog.reset();
        main.dispatchKeyEvent(back());
        Dialog exit = ShadowDialog.getLatestDialog();
        exit.findViewById(R.id.btnExitCancel).performClick();
        assertFalse(exit.isShowing());
        assertFalse(main.isFinishing());

        main.dispatchKeyEvent(back());
        SecurityManager previous = System.getSecurityManager();
        // The OK button ends the process. This manager turns System.exit into an exception that
        // carries the status. Its empty checkPermission lets every other check pass, including
        // restoring the previous manager in the finally block.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            ShadowDialog.getLatestDialog().findViewById(R.id.btnExitOk).performClick();
            fail("no exit");
        } catch (SecurityException e) {
            assertEquals("exit 0", e.getMessage());
        } finally {
            System.setSecurityManager(previous);
        }
        // The activity is already finishing, so OK finishes it before it exits with status 0.
        assertTrue(main.isFinishing());
    }

    @Test
    public void helpShowsTextAndReturns() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The Help button starts Help and finishes the main screen, the same pattern that
        // assertStarted checks for other screens.
        main.btnHelp.performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(Help.class.getName(), intent.getComponent().getClassName());
        assertTrue(main.isFinishing());

        Help help = Robolectric.buildActivity(Help.class, intent).setup().get();
        TextView text = help.findViewById(R.id.tvHelp);
        assertEquals(help.getString(R.string.help), text.getText().toString());
        help.findViewById(R.id.btnReturnHelp).performClick();
        assertStarted(help, MainActivity.class);

        // A fresh Help instance is built because the first one is already finishing after its
        // Return button was clicked.
        help = Robolectric.buildActivity(Help.class, intent).setup().get();
        help.dispatchKeyEvent(back());
        assertStarted(help, MainActivity.class);
    }
}
