/*
 * Runs one level of a listen-and-guess puzzle. It loads the current question from Questions, then
 * builds one empty answer box per character of the correct answer and 24 shuffled
 * candidate-character buttons, and plays the question's mp3 asset on demand. Tapping a candidate
 * fills the first empty box; tapping a filled box gives the character back; once every box is
 * full, checkAnswer compares the joined text with the answer. Coins and the highest unlocked stage
 * live in the "Settings" preferences and are written back whenever they change. Moving to the next
 * question bumps Questions.curStage and rebuilds all views, and getQuestion must always run before
 * setButtons.
 */
package com.hl.tingyinbianwu;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class StartGame extends Activity {
	// UI
	TextView tvCoin,tvCurStage;
	Button btnReturn,btnGetAns,btnGetHelp,btnPlay;
	LinearLayout llMyAns;
	/**
	 * Three rows of candidate buttons, eight buttons in each row.
	 */
	LinearLayout[] llAns=new LinearLayout[3];
	/**
	 * One box per character of corAns, recreated for every question.
	 */
	Button[] btnMyAns;
	Button[] btnAns;
	LinearLayout.LayoutParams btParams;
	
	RelativeLayout rlAdView;
	private PublisherAdView adView;
	
	// variables
	int coins,curLevel,unlockLev;
	int ansLength,btSize,screenW;
	/**
	 * Screen width measured against an 800-pixel design width; for example, 480 px gives 0.6, so
	 * btSize is 60.
	 */
	float sizeRate;
	/**
	 * selectAns[n] holds the btnAns index of the candidate placed in box n, so that candidate can
	 * be shown again when the box is cleared.
	 */
	int[] selectAns;
	int totalQues;
	String ansType;
	String corAns;
	String thisSound;
	String allAns;
	String[] ansLis=new String[24];
	ArrayList<String> ansList;	
	MediaPlayer mp;
	
	/**
	 * Indices of the questions already used for the candidate pool, starting with the current one,
	 * so none is drawn twice.
	 */
	List<Integer> ans=new ArrayList<Integer>();
	EffectSound es=new EffectSound();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 去除标题栏
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);// 去除状态栏
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);//保持屏幕常亮
		setContentView(R.layout.start_game);	
		init();
	}

	private void init(){
		DisplayMetrics dm=new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);		
		screenW=dm.widthPixels;		
		sizeRate=screenW/800f;
		btSize=(int) (sizeRate*100);
		btParams=new LinearLayout.LayoutParams(btSize, btSize);
		
		btnReturn=(Button) findViewById(R.id.btnReturnGame);
		btnGetAns=(Button) findViewById(R.id.btnGetAns);
		btnGetHelp=(Button) findViewById(R.id.btnGetHelp);
		btnPlay=(Button) findViewById(R.id.btnPlay);
		tvCoin=(TextView) findViewById(R.id.tvCoins);	
		tvCurStage=(TextView) findViewById(R.id.tvCurStage);
		llMyAns=(LinearLayout) findViewById(R.id.llAnsBoxes);	
		rlAdView=(RelativeLayout) findViewById(R.id.rlAdView);
		llAns[0] = (LinearLayout) findViewById(R.id.llSelAnsB1);
		llAns[1] = (LinearLayout) findViewById(R.id.llSelAnsB2);
		llAns[2] = (LinearLayout) findViewById(R.id.llSelAnsB3);
		
		btnReturn.setOnClickListener(myListener);
		btnGetAns.setOnClickListener(myListener);
		btnGetHelp.setOnClickListener(myListener);		
		btnPlay.setOnClickListener(myListener);
		// curLevel is copied from the shared stage before getQuestion, which reads
		// Questions.curStage directly.
		curLevel=Questions.curStage;
		getQuestion();
		setButtons();		

		// The first run defaults to 100 coins and stage 1; updateCoins then shows the coin value
		// and stores it.
		SharedPreferences setting=getSharedPreferences("Settings", MODE_PRIVATE);// 获得共享参数
		coins=setting.getInt("PreCoin",100);//金币数储存
		unlockLev=setting.getInt("PreStage", 1);//游戏进度储存
		updateCoins();
		
		adView = new PublisherAdView(this); 
		adView.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX"); 
		adView.setAdSizes(AdSize.BANNER);
		adView.setVisibility(View.VISIBLE); 
		rlAdView.addView(adView);		
		adView.loadAd(new PublisherAdRequest.Builder().build());
	}

	/**
	 * Creates the player only while mp is null, so pausing and resuming reuse it until releaseMp
	 * clears it for the next question.
	 */
	private void prepareMusic(){
		if(mp==null){
			try {
				AssetFileDescriptor afd = getAssets()
        		.openFd(thisSound+".mp3");
        	mp=new MediaPlayer();
        	mp.setDataSource(afd.getFileDescriptor(),
        		afd.getStartOffset(), afd.getLength());
        	afd.close();
        	mp.prepare();
			}catch (IOException e){
				e.printStackTrace();				
			}
		}            
	}
	
	/**
	 * Depends on corAns and ansList from getQuestion, and ansList needs at least 24 entries.
	 */
	private void setButtons(){
		ansLength=corAns.length();
		btnMyAns=new Button[ansLength];
		selectAns=new int[ansLength];
		btnAns=new Button[24];		
		
		int i;
		for(i=0;i<ansLength;i++){
			btnMyAns[i]=new Button(this);
			btnMyAns[i].setBackgroundResource(R.drawable.bt_ans);
			btnMyAns[i].setLayoutParams(btParams);
			btnMyAns[i].setTextAppearance(this, android.R.style.TextAppearance_Medium);
			btnMyAns[i].setTextColor(getResources().getColor(R.color.black));
			llMyAns.addView(btnMyAns[i]);
			btnMyAns[i].setOnClickListener(myAnsLis);
		}
		for(i=0;i<24;i++){
			btnAns[i]=new Button(this);
			btnAns[i].setBackgroundResource(R.drawable.bt_que);
			btnAns[i].setText(ansList.get(i));
			btnAns[i].setLayoutParams(btParams);
			btnAns[i].setTextAppearance(this, android.R.style.TextAppearance_Medium);
			btnAns[i].setTextColor(getResources().getColor(R.color.black));
			// Candidates 0–7 go to the first row, 8–15 to the second and 16–23 to the third; for
			// example, index 10 goes to llAns[1].
			if(i<8) llAns[0].addView(btnAns[i]);
			else if(i>=8&&i<16) llAns[1].addView(btnAns[i]);
			else llAns[2].addView(btnAns[i]);
			btnAns[i].setOnClickListener(ansListener);
		}
		tvCurStage.setText("第"+curLevel+"关");
	}	
	
	private OnClickListener myListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// Audio is stopped before leaving so nothing keeps playing on the level screen.
			if (v.equals(btnReturn)) {
				releaseMp();
				es.effSoundStop();
				quitDialog();
          	}else if(v.equals(btnGetAns)){
          		// Playback is stopped and the play icon reset before the paid-answer dialog opens.
          		if(mp!=null&&mp.isPlaying()) {
          			releaseMp();
          			btnPlay.setBackgroundResource(R.drawable.play);
          		}
          		
          		getAns();
          	}else if(v.equals(btnGetHelp)){
          		Toast.makeText(StartGame.this, "该功能尚未开放，敬请期待！", Toast.LENGTH_LONG).show();
          	}else if(v.equals(btnPlay)){
          		playSound();
          	}
		}
	};
	
	private OnClickListener ansListener=new OnClickListener() {
		@Override
		public void onClick(View v) {
			for(int i=0;i<24;i++){
				// Only the tapped candidate matches; it is hidden and its text goes into the first
				// empty box.
				if(v.equals(btnAns[i])){
					int n=getEmptyBox();
					// With every box already full, the tap only re-runs the check.
					if(n==-1){
						checkAnswer();	
					}else{
						es.playSound(2, StartGame.this);
						v.setVisibility(View.INVISIBLE);
						selectAns[n]=i;
						btnMyAns[n].setText(btnAns[i].getText());
						// Checking again right after filling means the last placement triggers
						// checkAnswer at once.
						n=getEmptyBox();
						if(n==-1) checkAnswer();
					}
				}
			}
		}
	};
	
	private OnClickListener myAnsLis=new OnClickListener() {
		@Override
		public void onClick(View v) {
			for(int i=0;i<ansLength;i++){
				// Empty boxes ignore taps. Clearing a box restores its candidate through selectAns
				// and removes the red marking left by a wrong answer.
				if(v.equals(btnMyAns[i])&&!btnMyAns[i].getText().toString().equals("")){
					es.playSound(1, StartGame.this);
					btnMyAns[i].setText("");
					btnAns[selectAns[i]].setVisibility(View.VISIBLE);
					for(int j=0;j<ansLength;j++){
						btnMyAns[j].setTextColor(getResources().getColor(R.color.black));
					}
				}
			}
		}
	};
	
	/**
	 * Joins the box texts in order; boxes reading "c","a","t" give "cat", which must equal corAns
	 * exactly.
	 */
	private void checkAnswer(){
		String myAns="";
		int i;
		for(i=0;i<ansLength;i++){
			myAns+=btnMyAns[i].getText().toString();
		}
		if(myAns.equals(corAns)){
			if(mp!=null){
				mp.stop();
				btnPlay.setBackgroundResource(R.drawable.play);
			}
			Log.v("curlev",unlockLev+"||"+curLevel);
			// Solving the last question shows the all-clear dialog, whatever the unlock state.
			if(curLevel==totalQues) {
				allClearDialog();
				return;
				}
			// A reward is given only for solving the highest unlocked stage. For example, at
			// curLevel 3 and unlockLev 3, unlockLev becomes 4 and 100 coins become 105, and both
			// are stored; replaying an earlier stage shows the dialog without a bonus.
			if(curLevel==unlockLev){
				if(unlockLev==totalQues) return;
				unlockLev++;
				coins+=5;
				updateStage();
				updateCoins();
				passDialog(true);
			}else passDialog(false);						
		}else{
			Toast.makeText(this, "答案错误！", Toast.LENGTH_SHORT).show();
			// A wrong answer turns every box red until any box is cleared.
			for(i=0;i<ansLength;i++){
				btnMyAns[i].setTextColor(getResources().getColor(R.color.red));
			}
		}
	}
	
	/**
	 * Can't be dismissed by back or outside taps; Exit goes back to SelectLevel and closes this
	 * screen.
	 */
	private void allClearDialog(){
		final Dialog dialog = new Dialog(this, R.style.dialog);		
		dialog.setContentView(R.layout.clear_dialog);
		Button btnExit=(Button) dialog.findViewById(R.id.btnClearExit);
		Button btnShare=(Button) dialog.findViewById(R.id.btnClearShare);
		btnExit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
		    	Intent intent = new Intent();
	    		intent.setClass(StartGame.this, SelectLevel.class);
	            startActivity(intent);
	            finish();
		        dialog.dismiss();
			}
		});
		btnShare.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				share();
			}
		});
		dialog.show();
		dialog.setCanceledOnTouchOutside(false);// 设置点击屏幕Dialog不消失
		dialog.setCancelable(false);// 设置点击back键Dialog不消失		
	}
	
	/**
	 * With bonus false, the coin reward text and icon are hidden.
	 */
	private void passDialog(boolean bonus){
		final Dialog dialog = new Dialog(this, R.style.dialog);		
		dialog.setContentView(R.layout.pass_dialog);
		TextView tvCorAns=(TextView) dialog.findViewById(R.id.tvDiaCorAns);
		tvCorAns.setText(corAns);
		TextView tvAddCoin=(TextView) dialog.findViewById(R.id.tvDiaAddCoin);
		ImageView ivCoin=(ImageView) dialog.findViewById(R.id.ivDiaCoin);
		if(!bonus){
			tvAddCoin.setVisibility(View.INVISIBLE);
			ivCoin.setVisibility(View.INVISIBLE);
		}		
		Button btnNext=(Button) dialog.findViewById(R.id.btnDiaNext);
		Button btnShare=(Button) dialog.findViewById(R.id.btnDiaShare);
		btnNext.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {				
				// Both counters move forward before nextQues, because getQuestion reads the shared
				// Questions.curStage.
				Questions.curStage = Questions.curStage+1;
		    	curLevel++;
				nextQues();
		        dialog.dismiss();
			}
		});
		btnShare.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				share();
			}
		});
		dialog.show();
		dialog.setCanceledOnTouchOutside(false);// 设置点击屏幕Dialog不消失
		dialog.setCancelable(false);// 设置点击back键Dialog不消失		
	}
	
	private void share(){
		Toast.makeText(StartGame.this, "该功能尚未开放！", Toast.LENGTH_SHORT).show();
	}

	/**
	 * Buying the answer costs 50 coins and skips straight to the pass dialog with no bonus; for
	 * example, 60 coins become 10. At 40 coins only a toast appears and nothing changes.
	 */
	protected void getAns() {
		final Dialog dialog = new Dialog(this,R.style.dialog);
		dialog.setContentView(R.layout.getans_dialog);
		Button btnYes = (Button) dialog.findViewById(R.id.btnGetAnsOk);
		Button btnNo = (Button) dialog.findViewById(R.id.btnGetAnsCan);
		btnYes.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (coins >= 50) {
					coins -= 50;
					updateCoins();
					if (curLevel == totalQues) {
						allClearDialog();
					} else {
						if (curLevel == unlockLev) {
							if (unlockLev == totalQues)
								;
							else {
								// Buying the answer to the highest unlocked stage still unlocks
								// the next one, but gives no coins.
								unlockLev++;
								updateStage();
								passDialog(false);
							}
						} else {
							passDialog(false);
						}
					}
				} else {
					Toast.makeText(StartGame.this, "金币不足！",
							Toast.LENGTH_SHORT).show();
				}
				// The confirm dialog closes whether or not the purchase went through.
				dialog.dismiss();
			}
		});
		btnNo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
		dialog.setCanceledOnTouchOutside(false);// 设置点击屏幕Dialog不消失
		dialog.setCancelable(false);// 设置点击back键Dialog不消失
	}

	/**
	 * Old boxes and candidates are removed first, or the new buttons would be added beside the old
	 * ones.
	 */
	private void nextQues(){
		es.effSoundStop();
		releaseMp();
		llMyAns.removeAllViews();
  		llAns[0].removeAllViews();
  		llAns[1].removeAllViews();
  		llAns[2].removeAllViews();  		
		getQuestion();
		setButtons();
	}
	
	/**
	 * Returns the index of the first box with no text, or -1 when all boxes are filled.
	 */
	private int getEmptyBox(){
		for(int i=0;i<ansLength;i++){
			if(btnMyAns[i].getText().toString().isEmpty())
				return i;
		}
		return -1;
	}
	
	/**
	 * Toggles between pause and play on the same player and keeps the button icon in step.
	 */
	private void playSound(){
		prepareMusic();
		if(mp.isPlaying()){			
			mp.pause();
			btnPlay.setBackgroundResource(R.drawable.play);
		}else{
			mp.start();
			btnPlay.setBackgroundResource(R.drawable.pause);
			// Resets the icon to play when the clip ends by itself.
			mp.setOnCompletionListener(new OnCompletionListener() {					
				@Override
				public void onCompletion(MediaPlayer mp) {
					btnPlay.setBackgroundResource(R.drawable.play);}
			});
		}
	}
	
	/**
	 * Stores the unlocked stage at once with a synchronous commit.
	 */
	private void updateStage(){
    	SharedPreferences setting=getSharedPreferences("Settings", MODE_PRIVATE);//获得共享参数
  		Editor editor=setting.edit();
  		editor.putInt("PreStage",unlockLev);//上次游戏进度储存
  		editor.commit();    	
	}
	
	/**
	 * Shows the coin count and stores it in the same step, so the display and the saved value stay
	 * equal.
	 */
	private void updateCoins(){
		tvCoin.setText(String.valueOf(coins));		
		SharedPreferences setting=getSharedPreferences("Settings", MODE_PRIVATE);//获得共享参数
    	Editor editor=setting.edit();
    	editor.putInt("PreCoin", coins);//保存金币数
    	editor.commit();
	}

	// 用正确答案和其他题目的答案凑满24个候选字并打乱
	private void getQuestion(){
		ans.clear();
		totalQues=Questions.ques.size();
		// curStage is 1-based, so stage 1 reads the first question.
		Questions que=Questions.ques.get(Questions.curStage-1);
		corAns=que.name;
		ansType=que.type;
		allAns=que.name;        	
    	thisSound=que.music;
    	// Characters from similar are added to the pool right after the answer's own.
    	if(que.similar!="") allAns+=que.similar;
    	ans.add(Questions.curStage-1);
    	
    	// Draws random questions not yet used. When ansType is set, only names of the same type
    	// add characters, but every drawn question is still marked used.
    	while(allAns.length()<24){
    		int x=(int) (Math.random() * totalQues);
    		boolean used=checkIfUsed(x);//检查是否已经被使用？
    		if(used) continue;
    		ans.add(x);//如果没用过，则添加答案
    		Questions q=Questions.ques.get(x);
    		if(ansType.equals("")) allAns+=q.name;
    		else{
    			if(q.type.equals(ansType)) allAns+=q.name;
    		}
    	}
    	// Only the first 24 characters are kept; for example, a 22-character pool plus a
    	// 3-character name gives 25, and the last one is dropped.
    	for(int i=0;i<24;i++){
    		ansLis[i]=String.valueOf(allAns.charAt(i));
    	}
    	ansList=new ArrayList<String>(Arrays.asList(ansLis));    	
    	// Shuffled so the answer's characters do not appear in order.
    	Collections.shuffle(ansList);
	}
	
	/**
	 * Returns true only when x is already in ans; an empty list means unused.
	 */
	private boolean checkIfUsed(int x){
		boolean used=false;
		if(ans.size()<1) return false;
		else{
			for(int i=0;i<ans.size();i++){
				if(x==ans.get(i))
					return true;
				if(x!=ans.get(i)){
					if(i==ans.size()-1)
					return false;
				}
			}
		}
		return used;
	}
	
	/**
	 * Only the first back press, not auto-repeats, leaves the screen, after stopping all audio.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			releaseMp();
			es.effSoundStop();	
			quitDialog();
        }
        return false;
     }	
	
	private void quitDialog(){
    	Intent intent = new Intent();
		intent.setClass(StartGame.this, SelectLevel.class);
        startActivity(intent);
        finish();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		if (adView != null) {
			adView.pause();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (adView != null) {
			adView.resume();
		}
	}

	@Override
	protected void onDestroy() {
		 releaseMp();
		 es.effSoundStop();
		super.onDestroy();
		// Destroy the AdView.
		if (adView != null) {
			adView.destroy();
		}
	}
	
	/**
	 * Setting mp to null lets prepareMusic create a fresh player for the next sound.
	 */
	private void releaseMp(){
		if(mp!=null){
			mp.stop();
			mp.reset();
			mp.release();
			mp=null;
		}
	}
}
