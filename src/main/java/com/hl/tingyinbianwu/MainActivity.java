/*
 * Start screen that runs full screen and scales its two buttons to the display width. It prepares
 * the database through DbHelper, loads every row of the sound table into the shared Questions
 * list, and offers a daily coin bonus. The Start and Help buttons open SelectLevel or Help and
 * finish this screen. Coins and the last bonus date live in the Settings preferences, and Back
 * asks before exiting.
 */
package com.hl.tingyinbianwu;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.hl.tingyinbianwu.database.DbHelper;
import com.hl.tingyinbianwu.database.DbInfo;

import java.sql.Date;
import java.text.SimpleDateFormat;

public class MainActivity extends Activity {
	public static String DB_PATH = DbInfo.DB_FULL_PATH;
	public static int DB_VERSION = DbInfo.version;
	/**
	 * Created when the activity object is constructed; onDestroy closes it.
	 */
	final DbHelper helper = new DbHelper(MainActivity.this, DB_PATH, null, DB_VERSION);

	private SQLiteDatabase DB;
	Button btnStart, btnHelp;
	int screenW;
	float sizeRate;
	int coins;
	String date;
	String today;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView adds content.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.main);
		
		init();

		try {
			createDB();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Opened after initDataBase so that getQuestions reads the prepared database file.
		DB = helper.getWritableDatabase();

		getQuestions();

		checkDayBonus();// 每日奖励功能
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		helper.close();
	}

	@SuppressLint("SimpleDateFormat")
	private void checkDayBonus() {
		SharedPreferences setting = getSharedPreferences("Settings", MODE_PRIVATE);
		// The defaults, an old date and 100 coins, make a first run always differ from today and
		// get the bonus.
		date = setting.getString("PreDate", "2011/11/11");
		coins = setting.getInt("PreCoin", 100);
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
		Date curDate = new Date(System.currentTimeMillis());
		today = sdf.format(curDate);

		// Dates are compared as yyyy/MM/dd text, so the bonus can be offered again only on a new
		// calendar day.
		if (!(today.equals(date))) {
			bonusDialog();
		}
	}

	private void bonusDialog() {
		final Dialog dialog = new Dialog(this, R.style.dialog);
		dialog.setContentView(R.layout.bonus_dialog);
		Button btnOK = (Button) dialog.findViewById(R.id.btnBonusOk);
		btnOK.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				updateInfo();
				dialog.dismiss();
			}
		});
		dialog.show();
		dialog.setCanceledOnTouchOutside(false);
		// With cancel disabled, only the OK button closes the dialog, so the bonus is saved only
		// through updateInfo.
		dialog.setCancelable(false);
	}

	protected void updateInfo() {
		// Adds to the coins read in checkDayBonus, for example 100 on a first run becomes 150, and
		// stores today so checkDayBonus skips the dialog until the date changes.
		coins += 50;
		SharedPreferences setting = getSharedPreferences("Settings", MODE_PRIVATE);
		SharedPreferences.Editor editor = setting.edit();
		editor.putInt("PreCoin", coins);
		editor.putString("PreDate", today);
		editor.commit();
	}

	private void createDB() throws Exception {
		try {
			helper.initDataBase();
		} catch (Exception e) {
			throw new Error("Unable to create database" + e);
		}
	}

	private void init() {
		btnStart = (Button) findViewById(R.id.btnStrart);
		btnHelp = (Button) findViewById(R.id.btnHelp);
		btnStart.setOnClickListener(myListener);
		btnHelp.setOnClickListener(myListener);

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenW = dm.widthPixels;
		// Scale against an 800-pixel design width; for example, 480 pixels gives 0.6, so each
		// button becomes 216 by 72, and wider screens are capped at full size.
		sizeRate = (float) screenW / 800;
		if (sizeRate > 1)
			sizeRate = 1;

		btnStart.getLayoutParams().width = (int) (360 * sizeRate);
		btnStart.getLayoutParams().height = (int) (120 * sizeRate);

		btnHelp.getLayoutParams().width = (int) (360 * sizeRate);
		btnHelp.getLayoutParams().height = (int) (120 * sizeRate);
	}

	private android.view.View.OnClickListener myListener = new android.view.View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v.equals(btnStart)) {
				Intent intent = new Intent();
				intent.setClass(MainActivity.this, SelectLevel.class);
				startActivity(intent);
				// Finishing removes this screen, so Back from the next screen does not return
				// here.
				MainActivity.this.finish();
			} else if (v.equals(btnHelp)) {
				Intent intent = new Intent();
				intent.setClass(MainActivity.this, Help.class);
				startActivity(intent);
				MainActivity.this.finish();
			}
		}
	};

	private void getQuestions() {
		// Cleared first so that a repeated onCreate does not append duplicate rows.
		Questions.ques.clear();
		Cursor c = DB.rawQuery("select * from sound", null);
		// An empty table skips the loop and leaves the list empty.
		if (c.moveToFirst()) {
			for (int i = 0; i < c.getCount(); i++) {
				c.moveToPosition(i);
				Questions.ques.add(new Questions(c.getString(c.getColumnIndex("Name")), c.getString(c.getColumnIndex("Type")),
						c.getString(c.getColumnIndex("Similar")), c.getString(c.getColumnIndex("Music"))));
			}
		}
		c.close();

	}

	private void exitDialog() {
		final Dialog dialog = new Dialog(this, R.style.dialog);
		dialog.setContentView(R.layout.exit_dialog);
		Button btnOK = (Button) dialog.findViewById(R.id.btnExitOk);
		Button btnCancel = (Button) dialog.findViewById(R.id.btnExitCancel);
		btnOK.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				MainActivity.this.finish();
				// Ends the whole process after finishing this screen.
				System.exit(0);
			}
		});
		btnCancel.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(false);

	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Checking for a repeat count of 0 means a held Back key opens only one dialog; false is
		// returned in every case.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			exitDialog();
		}
		return false;
	}
}
