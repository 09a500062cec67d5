/*
 * Tests the level grid, which is reached the way a user gets there: progress is stored, then the
 * main screen's Start button is clicked. The stored "PreStage" value decides how many levels are
 * open, and clicking an open level records it in Questions.curStage before starting the game
 * screen.
 */
package com.hl.tingyinbianwu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.RelativeLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SelectLevelTest {
    @Before
    public void setUp() {
        Host.prepare();
    }

    /** Stores the given progress and opens the level grid through the main screen's Start button. */
    static SelectLevel openSelectLevel(int preStage) {
        // commit() writes the value synchronously, so it is in place before the main screen and
        // the grid read it.
        RuntimeEnvironment.getApplication().getSharedPreferences("Settings", 0).edit().putInt("PreStage", preStage).commit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.btnStart.performClick();
        assertTrue(main.isFinishing());
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(SelectLevel.class.getName(), intent.getComponent().getClassName());
        // The grid is built from the intent the main screen sent, as the system would build it.
        return Robolectric.buildActivity(SelectLevel.class, intent).setup().get();
    }

    static int drawableOf(android.view.View view) {
        // Returns the drawable resource the background was created from. The tests use it to tell
        // an open level from a locked one.
        return shadowOf(view.getBackground()).getCreatedFromResId();
    }

    @Test
    public void gridLocksLevelsAfterProgress() {
        SelectLevel select = openSelectLevel(3);
        // The coin count is the unchanged 100 because the bonus dialog shown on launch was never
        // accepted.
        assertEquals("100", select.tvCoin.getText().toString());
        assertEquals(9, ((RelativeLayout) select.findViewById(R.id.rlSvLevel)).getChildCount());
        // With PreStage 3, indexes 0 to 2 (levels 1 to 3) are open. Index 2 shows "3" on the
        // normal background, and index 3 is blank with the lock background.
        assertEquals("3", select.btnLevel[2].getText().toString());
        assertEquals(R.drawable.bt_level, drawableOf(select.btnLevel[2]));
        assertEquals("", select.btnLevel[3].getText().toString());
        assertEquals(R.drawable.bt_stage_lock, drawableOf(select.btnLevel[3]));

        // Clicking a locked level only shows a toast: no activity starts and the grid stays open.
        select.btnLevel[3].performClick();
        assertEquals("您还未解锁该关卡！", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(select).getNextStartedActivity());
        assertFalse(select.isFinishing());

        select.btnLevel[2].performClick();
        // Button index 2 stores level 3, so Questions.curStage is 1-based.
        assertEquals(3, Questions.curStage);
        MainActivityTest.assertStarted(select, StartGame.class);
    }

    @Test
    public void returnAndBackGoToMain() {
        SelectLevel select = openSelectLevel(1);
        select.btnReturn.performClick();
        MainActivityTest.assertStarted(select, MainActivity.class);

        // Needs a new grid, because the first one finished when its Return button was clicked.
        select = openSelectLevel(1);
        select.dispatchKeyEvent(MainActivityTest.back());
        MainActivityTest.assertStarted(select, MainActivity.class);
    }
}
