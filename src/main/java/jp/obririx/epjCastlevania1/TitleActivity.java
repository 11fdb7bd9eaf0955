/*
 * Builds the title screen: a background scaled to fill the screen, a menu window, a link shown
 * only for Japanese, two top buttons, a start button, scrolling info text and a language-specific
 * picture. Each button starts another activity behind the inherited transitioning flag, so
 * repeated taps start only one. Back opens MoveFromGameActivity with "app_end". If its Yes sets
 * the app-end flag, onResume finishes this activity, finish recycles the bitmaps and onDestroy
 * kills the process.
 */
package jp.obririx.epjCastlevania1;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Process;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

/** タイトル画面activity */
public class TitleActivity extends BaseActivity {
	
	/*==============================================
	 * タイトル画面専用
	 *==============================================*/
	/** linear:一列 */
	private LinearLayout menuLayout = null;
	private ImageButton osusumeButton = null;
	private TextView osusumeLabel = null;
	/**
	 * Decoded in each onCreate; recycled and cleared in finish.
	 */
	private Bitmap backgroundBitmap = null;
	/**
	 * Only decoded while null, so a rebuild after rotation reuses it.
	 */
	private Bitmap windowBitmap = null;
	/** インフォメーション横の画像 */
	private Bitmap pictureBitmap = null;

	/*==============================================
	 * 共通
	 *==============================================*/
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean result = false;
		// 戻るボタンで終了確認を出す
		if(event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() != KeyEvent.ACTION_UP && event.getRepeatCount() == 0) {
			Intent it = new Intent(getApplicationContext(), MoveFromGameActivity.class);

			// In this mode No closes the popup and Yes sets gameGlobal's app-end flag.
			it.putExtra("app_end", true);

			startActivity(it);
			overridePendingTransition(0, 0);
			result = false;
		}else{
			result = super.dispatchKeyEvent(event);
		}

		return result;
	}

	/* ===== override ===== */

	/** 終了するとき */
	@Override
	public void finish() {
		super.finish();
		
		// Recycling runs after super.finish. Nulling each field means a second finish skips
		// bitmaps already recycled.
		if(this.backgroundBitmap != null) {
			this.backgroundBitmap.recycle();
			this.backgroundBitmap = null;
		}
		if(this.windowBitmap != null) {
			this.windowBitmap.recycle();
			this.windowBitmap = null;
		}
		if(this.pictureBitmap != null) {
			this.pictureBitmap.recycle();
			this.pictureBitmap = null;
		}
	}

	/** 呼び出したActivityから戻ってきたとき */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only forwards to the base class; no request code is handled here.
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 画面回転時
	 * @param newConfig 回転したスクリーンパラメータ
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// On a non-portrait change the screen is rebuilt from scratch after gameGlobal.reset, unless
		// the app is ending.
		boolean appEnding = gameGlobal.isAppEnd();
	    switch(newConfig.orientation){
	    /// 縦向き以外
		default:
			if(appEnding == false){
				// 再表示
				gameGlobal.reset();
				onCreate(null);
			}
			break;
	    /// 縦向き
		case Configuration.ORIENTATION_PORTRAIT:
			break;
	    }
	}

	/**
	 * アクティビティが生成されたとき
	 * @param savedInstanceState 保存された状態
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Registered as current activity on every build, including the rebuild after rotation.
		gameGlobal.setCurrentActivity(this);
		
		//トップ背景
		Rect rect = new Rect();
		loadImageSize(resources, R.drawable.bg_max, false);
		// Decoded at 1280x720 whatever the screen size.
		backgroundBitmap = loadScaledBitmap(resources, R.drawable.bg_max, 1280, 720);
		double width, height;
		// The image is first scaled to screen width. If it then fills or overflows the height
		// (offY <= 0), it keeps full width and is shifted up; otherwise it is fitted to the height
		// and shifted sideways. With a 1920x1080 image, a 2400x1080 screen gives 1350 high and
		// offY -135; a 1440x1080 screen gives offY 135, so the else branch yields width 1920 and
		// offX -240.
		width = gameGlobal.getScreenSize().x/((double)imageSize.x);
		height = width * imageSize.y;
		double offY = (gameGlobal.getScreenSize().y - height) / 2.0;
		if(offY <= 0){
			// 下地をジャストサイズ
			// 16x9の画面サイズ
			rect.set(0, (int)(offY), 
					screenSize.x, (int)(screenSize.y + (2.0 * Math.abs(offY))) );
			View v = addImage(backgroundBitmap, rect, ImageView.ScaleType.FIT_CENTER, false);
			// 全体をoffsetだけずらす
			v.setTranslationY((float)(offY));
		}else{
			height = gameGlobal.getScreenSize().y/((double)imageSize.y);
			width = height * imageSize.x;
			double offX = (gameGlobal.getScreenSize().x - width) / 2.0;
			rect.set((int)(offX), 0, 
					(screenSize.x + (int)(Math.abs(2.0 * offX))), screenSize.y);
			View v = addImage(backgroundBitmap, rect, ImageView.ScaleType.FIT_CENTER, false);
			// 全体をoffsetだけずらす
			v.setTranslationX((float)(offX));
		}

		//ウィンドウ
		loadImageSize(resources, R.drawable.title_window, true);
		offsetX = (gameGlobal.getViewport().right - imageSize.x - gameGlobal.getViewport().left)>>1;
		offsetX += gameGlobal.getViewport().left;
		// The window is centred horizontally in the viewport, with its top 501*scale above the
		// screen centre.
		offsetY = (screenSize.y>>1)-(501 * scale);

		if(windowBitmap == null){
			windowBitmap = loadScaledBitmap(resources, R.drawable.title_window, imageSize.x>>1, imageSize.y>>1);
		}
		rect.set((int)(offsetX), (int)(offsetY), imageSize.x, imageSize.y);
		addImage(windowBitmap, rect, ImageView.ScaleType.FIT_START, false);

		int menuWindowHeight = imageSize.y;
		// リンク
		if(gameGlobal.getLanguage().equals("ja")){
			rect.set(0, -60, 900, 70);
			View link = addText(rect, Gravity.START, Color.WHITE, 37 * scale, R.string.title_konami_link_text, true);
			// The URL comes from a string resource and is opened with ACTION_VIEW by whatever app
			// handles it.
			link.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String url = getString(R.string.title_konami_link);
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					startActivity(intent);
					overridePendingTransition(0, 0);
				}
			});
			link.setFocusable(false);
		}

		// おすすめ
		loadImageSize(resources, R.drawable.title_top_button, false);

		// Both top buttons share the top-button image and size, at x 1104 and 1576, placed one
		// image height plus 12*scale above the origin; their labels use the same rects.
		rect.set(1104, -imageSize.y - (int)(12 * scale), imageSize.x, imageSize.y);
		osusumeButton = addButton(R.drawable.title_top_button, rect, true);

		osusumeLabel = addText(rect, Gravity.CENTER, Color.WHITE, textSize, R.string.title_osusume_button, true);

		rect.set(1576, -imageSize.y - (int)(12 * scale), imageSize.x, imageSize.y);
		ImageButton infoButton = addButton(R.drawable.title_top_button, rect, true);
		addText(rect, Gravity.CENTER, Color.WHITE, textSize, R.string.title_info_button, true);

		// スタート
		loadImageSize(resources, R.drawable.title_start, false);
		rect.set(1390, 890, imageSize.x, imageSize.y);
		ImageButton startButton = addButton(R.drawable.title_start, rect, true);

		// インフォメーション
		ScrollView scrollView = new ScrollView(this);
		// Positioned by translation from the window origin, 1050*scale right and 30*scale down,
		// and sized 920x790 scaled when added below.
		scrollView.setTranslationX((float)(offsetX + (1050 * scale)));
		scrollView.setTranslationY((float)(offsetY + (30 * scale)));
		scrollView.setPadding(0, 0, 0, 0);
		scrollView.setScrollBarStyle(View.SCROLLBARS_INSIDE_INSET);
		scrollView.setScrollbarFadingEnabled(false);

		//set text(info)
		TextView infoText = new TextView(this);
		infoText.setText(gameGlobal.getLocalizedString(R.string.title_info));
		infoText.setTextColor(Color.WHITE);
		// textSize is applied as raw pixels, not sp.
		infoText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float)textSize);
		infoText.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.NORMAL));
		infoText.setPadding(0, 0, ((int)(20 * scale)), 0);

		scrollView.addView( infoText );
		scrollView.setFocusable(false);

		rootLayout.addView(scrollView, (int)(920 * scale), (int)(790 * scale));

		// コンテンツ適応
		String pictureText = gameGlobal.getLocalizedString(R.string.title_picture);
		// The localized string holds a drawable name, so each language can show its own picture;
		// getIdentifier returns 0 when no such drawable exists.
		int picId = resources.getIdentifier(pictureText, "drawable", getPackageName());
		loadImageSize(resources, picId, true);
		pictureBitmap = loadScaledBitmap(resources, picId, imageSize.x, imageSize.y);
		rect.set( ((int)(offsetX+(15*scale))), (int)(offsetY + (10 * scale)), imageSize.x, imageSize.y);
		addImage(pictureBitmap, rect, ImageView.ScaleType.FIT_XY, false);

		/* ==========================
			イベントリスナー設定
		===========================*/
		infoButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The first tap sets the flag, so later taps do nothing while it stays true.
				if(transitioning == false) {
					transitioning = true;
					System.gc();

					Intent intent = new Intent(getApplicationContext(), KiyakuActivity_Transparent.class);

					// Same overlay as the recommended-apps button, but without license_mode.
					intent.putExtra("check_box", false);

					startActivity(intent);
					overridePendingTransition(0, 0);
				}
			}
		});
		//start
		startButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(transitioning == false) {
					transitioning = true;
					// インテント設定
					Intent intent = new Intent(getApplicationContext(), CheckDataActivity.class);

					startActivity(intent);
					overridePendingTransition(0, 0);
				}
			}
		});
		// おすすめアプリ
		osusumeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(transitioning == false) {
					transitioning = true;
					System.gc();

					Intent intent = new Intent(getApplicationContext(), KiyakuActivity_Transparent.class);

					intent.putExtra("check_box", false);
					// Differs from the info button only by this extra.
					intent.putExtra("license_mode", true);

					startActivity(intent);
					overridePendingTransition(0, 0);
				}
			}
		});
	}

	/** アプリ終了要求があればプロセスを終了する */
	@Override
	protected void onDestroy() {
		super.onDestroy();

		// The whole process is killed only once the app-end flag has been set by the popup.
		if(gameGlobal.isAppEnd() == true){
			Process.killProcess(Process.myPid());
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Back from the app-end popup's Yes: close, so that onDestroy ends the process.
		if(gameGlobal.isAppEnd()){
			finish();
		}
	}

	@Override
	public void onStart() {
		super.onStart();
	}
}
