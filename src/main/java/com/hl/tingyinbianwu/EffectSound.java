/*
 * Plays one of two short sound effects, each through its own MediaPlayer field. A new play of the
 * same effect releases the previous player first. effSoundStop stops and frees both players.
 */
package com.hl.tingyinbianwu;

import android.media.MediaPlayer;

public class EffectSound {
    MediaPlayer effDel;
    MediaPlayer effSel;

    /**
     * A num of 1 plays the delete effect and 2 plays the select effect; any other value does
     * nothing. Releasing the old player before creating the new one keeps at most one player per
     * effect alive.
     */
    public void playSound(int num, StartGame ma) {
        if (num == 1) {/** 消除方块的音效 */
            if (effDel != null) {
                effDel.reset();
                effDel.release();
                effDel = null;
            }
            effDel = MediaPlayer.create(ma, R.raw.delete);
            effDel.start();
        } else if (num == 2) {/** 选择正确答案的加亮选择音效 */
            if (effSel != null) {
                effSel.reset();
                effSel.release();
                effSel = null;
            }
            effSel = MediaPlayer.create(ma, R.raw.select);
            effSel.start();
        }
    }

    /**
     * Each player is stopped, reset and released, then nulled, so a later playSound or
     * effSoundStop creates a fresh player or skips it.
     */
    public void effSoundStop() {
        if (effDel != null) {
            effDel.stop();
            effDel.reset();
            effDel.release();
            effDel = null;
        }

        if (effSel != null) {
            effSel.stop();
            effSel.reset();
            effSel.release();
            effSel = null;
        }
    }

}
