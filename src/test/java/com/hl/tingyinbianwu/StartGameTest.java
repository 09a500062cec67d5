/*
 * Tests the question screen, reached from the main screen through the level grid with a chosen
 * stored progress. open() keeps the controller in a field so lifecycle tests can pause, resume and
 * destroy the same instance. enter() types an answer by clicking choice buttons, and answerOf()
 * reads the expected answer from the loaded questions. The tests check coins and progress through
 * the shared "Settings" preferences: the coin count starts at 100, a first solve of the highest
 * open level adds 5, and revealing the answer costs 50.
 */
package com.hl.tingyinbianwu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.gms.ads.doubleclick.PublisherAdView;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StartGameTest {
    SharedPreferences settings;
    ActivityController<StartGame> controller;

    @Before
    public void setUp() {
        Host.prepare();
        settings = RuntimeEnvironment.getApplication().getSharedPreferences("Settings", 0);
    }

    /** Opens the level from the main screen through the level grid, with the given progress. */
    StartGame open(int level, int preStage) {
        SelectLevel select = SelectLevelTest.openSelectLevel(preStage);
        // level is 1-based, and preStage must be at least level. Otherwise the button is locked
        // and no game intent is started.
        select.btnLevel[level - 1].performClick();
        controller = Robolectric.buildActivity(StartGame.class, shadowOf(select).getNextStartedActivity()).setup();
        return controller.get();
    }

    static void enter(StartGame game, CharSequence answer) {
        // For each character, the first visible choice that starts with it is clicked. A clicked
        // choice becomes invisible, so a repeated character picks a different button. A character
        // that no visible choice has is skipped silently.
        for (int i = 0; i < answer.length(); i++) {
            for (Button choice : game.btnAns) {
                if (choice.getVisibility() == View.VISIBLE && choice.getText().charAt(0) == answer.charAt(i)) {
                    choice.performClick();
                    break;
                }
            }
        }
    }

    static String answerOf(int level) {
        // Questions.ques is 0-based, so level 3 reads index 2.
        return Questions.ques.get(level - 1).name;
    }

    @Test
    public void questionShowsSlotsAndChoices() {
        StartGame game = open(3, 3);
        assertEquals("第3关", game.tvCurStage.getText().toString());
        // Level 3's answer has two characters, so two blank answer slots are built.
        assertEquals(2, game.llMyAns.getChildCount());
        assertEquals("", game.btnMyAns[0].getText().toString());
        StringBuilder choices = new StringBuilder();
        // Three rows of eight give 24 choices, and every answer character must be among them.
        for (int row = 0; row < 3; row++) {
            assertEquals(8, game.llAns[row].getChildCount());
            for (int i = 0; i < 8; i++) choices.append(((Button) game.llAns[row].getChildAt(i)).getText());
        }
        for (char c : answerOf(3).toCharArray()) assertTrue(choices.indexOf(String.valueOf(c)) >= 0);
    }

    @Test
    public void playPausesAndEnds() {
        StartGame game = open(1, 1);
        game.btnPlay.performClick();
        assertTrue(game.mp.isPlaying());
        assertEquals(R.drawable.pause, SelectLevelTest.drawableOf(game.btnPlay));
        game.btnPlay.performClick();
        assertFalse(game.mp.isPlaying());
        assertEquals(R.drawable.play, SelectLevelTest.drawableOf(game.btnPlay));

        // Played a third time, the clip runs to its end: idling 2 s passes the 1000 ms duration
        // set in Host.prepare, and completion restores the play icon.
        game.btnPlay.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(R.drawable.play, SelectLevelTest.drawableOf(game.btnPlay));
    }

    @Test
    public void choiceFillsSlotAndSlotClears() {
        StartGame game = open(1, 1);
        Button choice = game.btnAns[0];
        choice.performClick();
        // A choice fills the first empty slot with its text and hides itself, so it cannot be used
        // twice.
        assertEquals(choice.getText(), game.btnMyAns[0].getText().toString());
        assertEquals(View.INVISIBLE, choice.getVisibility());
        assertTrue(game.es.effSel.isPlaying());

        // Clicking an empty slot changes nothing: the choice stays hidden and no delete effect has
        // been created yet.
        game.btnMyAns[1].performClick();
        assertEquals(View.INVISIBLE, choice.getVisibility());
        assertNull(game.es.effDel);

        // Clearing a filled slot gives its text back to the hidden choice and plays the delete
        // effect.
        game.btnMyAns[0].performClick();
        assertEquals("", game.btnMyAns[0].getText().toString());
        assertEquals(View.VISIBLE, choice.getVisibility());
        assertTrue(game.es.effDel.isPlaying());
    }

    @Test
    public void checkRefusesWrongAndPaysOnHighestLevel() {
        StartGame game = open(3, 3);
        // Reversing the two-character answer fills every slot wrongly, which brings the
        // wrong-answer toast and red slot text.
        enter(game, new StringBuilder(answerOf(3)).reverse());
        assertEquals("答案错误！", ShadowToast.getTextOfLatestToast());
        assertEquals(Color.RED, game.btnMyAns[0].getCurrentTextColor());
        // Clearing the slots resets their text color to black.
        game.btnMyAns[0].performClick();
        game.btnMyAns[1].performClick();
        assertEquals(Color.BLACK, game.btnMyAns[1].getCurrentTextColor());

        // Solving level 3 while PreStage is 3 pays 5 coins (100 to 105), opens level 4 and shows
        // the coin line in the pass dialog.
        enter(game, answerOf(3));
        assertEquals(105, settings.getInt("PreCoin", 0));
        assertEquals(4, settings.getInt("PreStage", 0));
        Dialog pass = ShadowDialog.getLatestDialog();
        assertEquals(answerOf(3), ((TextView) pass.findViewById(R.id.tvDiaCorAns)).getText().toString());
        assertEquals(View.VISIBLE, pass.findViewById(R.id.tvDiaAddCoin).getVisibility());
        pass.findViewById(R.id.btnDiaShare).performClick();
        assertEquals("该功能尚未开放！", ShadowToast.getTextOfLatestToast());
        // Next loads level 4 in the same activity: the title, Questions.curStage and the cleared
        // slots all change without a new intent.
        pass.findViewById(R.id.btnDiaNext).performClick();
        assertEquals("第4关", game.tvCurStage.getText().toString());
        assertEquals(4, Questions.curStage);
        assertEquals("", game.btnMyAns[0].getText().toString());

        // Replaying level 2 when progress is already 4 shows the pass dialog without the coin line
        // and leaves both coins and progress unchanged.
        game = open(2, 4);
        enter(game, answerOf(2));
        assertEquals(View.INVISIBLE, ShadowDialog.getLatestDialog().findViewById(R.id.tvDiaAddCoin).getVisibility());
        assertEquals(105, settings.getInt("PreCoin", 0));
        assertEquals(4, settings.getInt("PreStage", 0));
    }

    @Test
    public void revealCostsFiftyCoins() {
        StartGame game = open(3, 3);
        game.btnGetAns.performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        // Cancel only closes the question dialog and charges nothing.
        ask.findViewById(R.id.btnGetAnsCan).performClick();
        assertFalse(ask.isShowing());

        game.btnGetAns.performClick();
        // Confirming takes 50 of the 100 coins, opens level 4 as a solve would, and shows the pass
        // dialog without the coin line, since nothing was earned.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnGetAnsOk).performClick();
        assertEquals("50", game.tvCoin.getText().toString());
        assertEquals(4, settings.getInt("PreStage", 0));
        Dialog pass = ShadowDialog.getLatestDialog();
        assertTrue(pass.isShowing());
        assertEquals(View.INVISIBLE, pass.findViewById(R.id.tvDiaAddCoin).getVisibility());

        // With 40 coins, below the 50 needed, confirming only shows the not-enough-coins toast,
        // and neither coins nor progress change.
        settings.edit().putInt("PreCoin", 40).commit();
        game = open(4, 4);
        game.btnGetAns.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnGetAnsOk).performClick();
        assertEquals("金币不足！", ShadowToast.getTextOfLatestToast());
        assertEquals(40, settings.getInt("PreCoin", 0));
        assertEquals(4, settings.getInt("PreStage", 0));
    }

    @Test
    public void lastLevelShowsAllClear() {
        // Level 9 uses the last of the 9 loaded questions, so solving it shows the all-clear
        // dialog instead of the pass dialog.
        StartGame game = open(9, 9);
        enter(game, answerOf(9));
        Dialog clear = ShadowDialog.getLatestDialog();
        clear.findViewById(R.id.btnClearShare).performClick();
        assertEquals("该功能尚未开放！", ShadowToast.getTextOfLatestToast());
        clear.findViewById(R.id.btnClearExit).performClick();
        // Exit from the all-clear dialog returns to the level grid and finishes the game screen.
        MainActivityTest.assertStarted(game, SelectLevel.class);
    }

    @Test
    public void helpIsNotOpenYet() {
        StartGame game = open(1, 1);
        game.btnGetHelp.performClick();
        assertEquals("该功能尚未开放，敬请期待！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void returnBackAndAdLifecycle() {
        StartGame game = open(1, 1);
        // The ad view is the first child of rlAdView and shows its label once the ad has loaded.
        PublisherAdView ad = (PublisherAdView) game.rlAdView.getChildAt(0);
        assertEquals("广告位", ad.getText().toString());
        // Pausing the controller disables the banner and resuming enables it again, so the
        // activity forwards its pause and resume to the view.
        controller.pause();
        assertFalse(ad.isEnabled());
        controller.resume();
        assertTrue(ad.isEnabled());
        game.btnReturn.performClick();
        MainActivityTest.assertStarted(game, SelectLevel.class);
        // Destroying the activity destroys the banner too, which clears its label.
        controller.pause().stop().destroy();
        assertEquals("", ad.getText().toString());

        game = open(1, 1);
        // Back behaves like the Return button and goes to the level grid.
        game.dispatchKeyEvent(MainActivityTest.back());
        MainActivityTest.assertStarted(game, SelectLevel.class);
    }
}
