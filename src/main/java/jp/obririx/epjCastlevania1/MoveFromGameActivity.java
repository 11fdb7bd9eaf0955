/*
 * Shows a confirmation popup over a half-transparent black backdrop for one request passed as a
 * boolean Intent extra: save, load, back to title or app end. The Yes button acts on that request.
 * For save and load it calls GameActivity, starts CountdownActivity with request code 100 and
 * hides the popup. No does the same except for app end, where it just closes. A RESULT_OK reply to
 * code 100 closes this screen, and the app-end Yes sets flags on the shared gameGlobal that
 * TitleActivity reads on resume.
 */
package jp.obririx.epjCastlevania1;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import jp.obririx.epjCastlevania1.android_game.GameActivity;

public class MoveFromGameActivity extends BaseActivity {
	/**
	 * Set by whichever request branch runs in onCreate and hidden by the Yes and No handlers; it
	 * stays null when no branch runs.
	 */
	private TextView actionLabel = null;

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean result = false;
		// Only ACTION_UP is excluded, so the down event and its repeats all call transitionTo.
		// Returning true consumes the key so the default back handling never sees it.
		if(event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() != KeyEvent.ACTION_UP) {
			//onKeyDown
			transitionTo(rootLayout, 60, null);
			overridePendingTransition(0, 0);
			result = true;
		}else{
			result = super.dispatchKeyEvent(event);
		}

		return result;
	}

	/*==============================================
	 * オーバーライド
	 *==============================================*/
	/** 終了するとき */
	@Override
	public void finish() {
		super.finish();
	}
	/*==============================================
	 * コールバック
	 *==============================================*/
	/** カウントダウンactivityから戻ったとき */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Code 100 is the countdown started by launchCountdownActivity; any other result leaves
		// this screen open.
		if((resultCode == RESULT_OK) && (requestCode == 100)){
			finish();
		}
	}
	
	/** 画面回転時 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		boolean appEnding = gameGlobal.isAppEnd();
    	// Portrait changes are ignored. Any other orientation rebuilds the screen through
    	// onCreate, unless the app is ending or a close was requested; in the latter case the root
    	// layout is only made visible again.
    	switch(newConfig.orientation){
		case Configuration.ORIENTATION_PORTRAIT:
			break;
		default:
			if((appEnding == false) && (gameGlobal.closeRequested == false)){
				onCreate(null);
			}
			if((appEnding == false) && (gameGlobal.closeRequested == true)){
				rootLayout.setVisibility(View.VISIBLE);
			}
			break;
		}
	}
	
	/**
	 * Kept as a field, not a local like the other three requests, and filled from the "load" extra
	 * on each onCreate.
	 */
	private boolean loadRequested = false;
	/** アクティビティーが生成されたとき */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		/*
		 * 変数
		 */
		//アクティビティ変数一覧
		// save,load,title_back,app_endから1つtrue
		final Intent intent = getIntent();
		// The request chain below tests save, load, title_back and app_end in that order, so if
		// several extras are true the first one wins.
		final boolean saveRequested = intent.getBooleanExtra("save", false);		//セーブ
		loadRequested = intent.getBooleanExtra("load", false);		//ロード
		final boolean titleBackRequested = intent.getBooleanExtra("title_back", false);	//タイトルへ戻る
		final boolean appEndRequested = intent.getBooleanExtra("app_end", false);		//終了
		Rect rect = new Rect();
		
		//半透明背景
		View v = new ImageView(this);	//半透明の黒背景
		// ARGB value: alpha 0x7f, about half opaque, over black.
		v.setBackgroundColor(0x7f000000);
		rootLayout.addView(v);

		//ポップアップ画像
		loadImageSize(resources, R.drawable.title_popup, true);
		// The popup is drawn at three quarters of its image height and centred in the viewport.
		// For example, viewport left 100, right 1900 and popup width 1200 give (1900-1200-100)>>1
		// = 300, plus 100 = 400, so it spans 400 to 1600.
		imageSize.y *= 0.75f;
		offsetX = (gameGlobal.getViewport().right - imageSize.x - gameGlobal.getViewport().left)>>1;
		offsetX += gameGlobal.getViewport().left;
		offsetY = (gameGlobal.getViewport().bottom - imageSize.y)>>1;
		rect.set((int)offsetX, (int)offsetY, imageSize.x, imageSize.y);
		// The bitmap is decoded at a quarter of the display size on each axis and stretched back
		// by FIT_XY.
		final ImageView popup = addImage(loadScaledBitmap(resources, R.drawable.title_popup, imageSize.x>>2, imageSize.y>>2), rect, ImageView.ScaleType.FIT_XY, false);
		final int popupW = imageSize.x;

		//ボタン
		loadImageSize(resources, R.drawable.title_kiyaku_ok, true);
		// The popup width is split into three equal gaps around two buttons. For example, popup
		// 1200 and button 300 gives a gap of 200, No at 200 and Yes at 700.
		final int buttonGap = (int)((popupW - (imageSize.x << 1)) / 3.0f);
		final int buttonYesOffsetX = (buttonGap << 1) + imageSize.x;
		final int buttonNoOffsetX = buttonGap;
		// Both buttons use the OK image on the same row at 500*scale; each label shares its
		// button's rect so the text is centred on it.
		rect.set(buttonYesOffsetX, (int)(500*scale), imageSize.x, imageSize.y);
		final ImageButton yesButton = addButton(R.drawable.title_kiyaku_ok, rect, false);
		//"はい"文字
		final TextView yesLabel = addText(rect, Gravity.CENTER, Color.WHITE, textSize, R.string.check_yes, false);
		// Only the left edge changes, so No keeps the size and row of Yes.
		rect.left = buttonNoOffsetX;
		final ImageButton noButton = addButton(R.drawable.title_kiyaku_ok, rect, false);
		//"いいえ"文字
		final TextView noLabel = addText(rect, Gravity.CENTER, Color.WHITE, textSize, R.string.check_no, false);
		
		//ポップアップテキスト文字
		loadImageSize(resources, R.drawable.title_popup, true);
		// imageSize is reloaded because the button size replaced it; the prompt row spans the full
		// popup width at y 170*scale, 60*scale high.
		rect.set(0, (int)(170 * scale), imageSize.x, (int)(60*scale));

		//セーブ/ロード/タイトルへ戻る/アプリ終了の文字
		if(gameGlobal.closeRequested){
			// The activity closes at once, and the Yes button gets no listener.
			this.finish();
		}else if(saveRequested){
			actionLabel = addText(rect, 1, Color.WHITE, textSize, R.string.state_save, false);
			yesButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// GameActivityにて保存処理に移る
					GameActivity.getInstance().saveState(0);
					
					launchCountdownActivity();
				    
					popup.setVisibility(View.INVISIBLE);
					yesButton.setVisibility(View.INVISIBLE);
					noButton.setVisibility(View.INVISIBLE);
					yesLabel.setVisibility(View.INVISIBLE);
					noLabel.setVisibility(View.INVISIBLE);
					actionLabel.setVisibility(View.INVISIBLE);
				}
			});
		}else if(loadRequested){
			actionLabel = addText(rect, 1, Color.WHITE, textSize, R.string.state_load, false);
			yesButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// Same flow as save, loading slot 0 instead.
					GameActivity.getInstance().loadState(0);

					launchCountdownActivity();
				    
					popup.setVisibility(View.INVISIBLE);
					yesButton.setVisibility(View.INVISIBLE);
					noButton.setVisibility(View.INVISIBLE);
					yesLabel.setVisibility(View.INVISIBLE);
					noLabel.setVisibility(View.INVISIBLE);
					actionLabel.setVisibility(View.INVISIBLE);
				}
			});
		}else if(titleBackRequested){
			actionLabel = addText(rect, 1, Color.WHITE, textSize, R.string.back_title, false);
			yesButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent(MoveFromGameActivity.this, GameActivity.class);
		            // The result only reaches the caller if this activity was started for a
		            // result.
		            setResult(RESULT_OK, intent);
		            finish();
				}
			});
		}else if(appEndRequested){
			actionLabel = addText(rect, 1, Color.WHITE, textSize, R.string.app_end, false);
			yesButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// Drawing is switched off and the app-end flag is set on the shared gameGlobal
					// before closing; TitleActivity.onResume then sees isAppEnd and finishes.
					BaseActivity.gameGlobal.setOnDraw(false);
					BaseActivity.gameGlobal.setAppEnd(true);
					overridePendingTransition(0, 0);
					finish();
				}
			});
		}
		
		//共通項
		noButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// For app end, No only closes the popup. For the other requests it starts the
				// countdown and hides the popup like Yes, but without saving or loading.
				if(appEndRequested){
					finish();
				}else{
					launchCountdownActivity();
					popup.setVisibility(View.INVISIBLE);
					yesButton.setVisibility(View.INVISIBLE);
					noButton.setVisibility(View.INVISIBLE);
					yesLabel.setVisibility(View.INVISIBLE);
					noLabel.setVisibility(View.INVISIBLE);
					actionLabel.setVisibility(View.INVISIBLE);
				}
			}
		});
	}
	
	private void launchCountdownActivity(){
		Intent intent = new Intent(getApplicationContext(), CountdownActivity.class);
		// 3,2,1 カウントダウンを出す
		intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		intent.putExtra("from_emu", true);
		startActivityForResult(intent, 100);
		overridePendingTransition(0, 0);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 横向きに固定する(API 26以外)
		if(getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
				&& Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
	}
}
