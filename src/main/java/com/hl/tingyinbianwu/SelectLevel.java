/*
 * Shows the level-selection screen. Saved coins and the unlocked stage count are read from the
 * "Settings" preferences, and one button is built for each entry in the static Questions.ques
 * list, placed on a four-column grid. Locked levels get a lock image and no label, and tapping one
 * only shows a toast. Tapping an unlocked level stores its number in Questions.curStage, opens
 * StartGame and finishes this screen. The return button and the back key both go to MainActivity.
 */
package com.hl.tingyinbianwu;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

public class SelectLevel extends Activity {
    Button[] btnLevel;
    Button btnReturn;
    int coins;
    int curLevel;
    RelativeLayout rlBack;
    int screenH;
    int screenW;
    float sizeRate;
    int totalQues;
    TextView tvCoin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title bar is removed and fullscreen is set before setContentView, because
        // requestWindowFeature must be called before any content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.select_level);
        init();
    }

    private void init() {
        SharedPreferences setting = getSharedPreferences("Settings", MODE_PRIVATE);
        // Missing keys default to 100 coins and stage 1, so a fresh install shows only the first
        // level unlocked.
        this.coins = setting.getInt("PreCoin", 100);
        this.curLevel = setting.getInt("PreStage", 1);
        this.btnReturn = (Button) findViewById(R.id.btnReturnLevel);
        this.tvCoin = (TextView) findViewById(R.id.tvLevCoins);
        this.tvCoin.setText(String.valueOf(this.coins));
        this.btnReturn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(SelectLevel.this, MainActivity.class);
                SelectLevel.this.startActivity(intent);
                SelectLevel.this.finish();
            }
        });
        // The button array is sized from Questions.ques, so an empty list creates no level
        // buttons.
        this.totalQues = Questions.ques.size();
        this.btnLevel = new Button[this.totalQues];
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        this.screenW = dm.widthPixels;
        this.screenH = dm.heightPixels;
        // For example, with a 720-pixel-wide screen gapW is (720-280)/5 = 88, so column 2 sits at
        // (88+70)*2+88 = 404 and row 1 sits at 80+10+20 = 110 from the top.
        int gapW = (this.screenW - 280) / 5;
        int gapH = 10;
        this.rlBack = (RelativeLayout) findViewById(R.id.rlSvLevel);
        for (int i = 0; i < this.totalQues; i++) {
            this.btnLevel[i] = new Button(this);
            this.btnLevel[i].setBackgroundResource(R.drawable.bt_level);
            this.btnLevel[i].setTextAppearance(this, android.R.style.TextAppearance_Large);
            this.btnLevel[i].setGravity(Gravity.CENTER);
            // curLevel counts the unlocked stages, so index i is playable only when i < curLevel;
            // locked buttons are left without text, and the click handler reads that as stage 0.
            if (i >= this.curLevel) {
                this.btnLevel[i].setBackgroundResource(R.drawable.bt_stage_lock);
            } else {
                this.btnLevel[i].setText("" + (i + 1));
            }
            // Level buttons are laid out in a grid of four columns
            int x = i % 4;
            int y = i / 4;
            RelativeLayout.LayoutParams btParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            btParams.leftMargin = ((gapW + 70) * x) + gapW;
            btParams.topMargin = (y * 80) + gapH + 20;
            this.btnLevel[i].setLayoutParams(btParams);
            this.btnLevel[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Button bt = (Button) v;
                    int stage = 0;
                    // The button label is the only link back to its stage number, so an empty
                    // label leaves stage at 0, which is rejected below.
                    if (!bt.getText().toString().equals("")) {
                        stage = Integer.parseInt(bt.getText().toString());
                    }
                    if (SelectLevel.this.curLevel < stage || stage == 0) {
                        SelectLevel.this.notiDialog();
                        return;
                    }
                    // The chosen stage is stored in the static Questions.curStage before StartGame
                    // opens and this screen finishes.
                    Questions.curStage = stage;
                    SelectLevel.this.startGame();
                }
            });
            this.rlBack.addView(this.btnLevel[i]);
        }
    }

    private void startGame() {
        Intent intent = new Intent();
        intent.setClass(this, StartGame.class);
        startActivity(intent);
        finish();
    }

    private void notiDialog() {
        Toast.makeText(this, "您还未解锁该关卡！", Toast.LENGTH_SHORT).show();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning false on every key still lets the system handle other keys.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            Intent intent = new Intent();
            intent.setClass(this, MainActivity.class);
            startActivity(intent);
            finish();
            return false;
        }
        return false;
    }
}
