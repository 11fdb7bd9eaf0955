/*
 * Shows a three-to-one countdown overlay, optionally preceded by a help picture with a close
 * button. The intent extras "control" and "from_emu" choose how it starts.
 * gameGlobal.countdownRunning and gameGlobal.helpVisible carry the state across rebuilds done
 * through onCreate(null). A CountdownTicker firing every 100 ms updates the digit and stores the
 * time left in remainingMillis. onPause cancels the ticker and rounds that time up to a whole
 * second, and onResume starts a new ticker from it; when a ticker finishes, the activity finishes
 * and both shared flags are cleared.
 */
package jp.obririx.epjCastlevania1;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import jp.obririx.epjCastlevania1.android_game.GameActivity;

public class CountdownActivity extends BaseActivity {
    /**
     * Whole seconds left at the last tick, derived from remainingMillis; onCreate resets it to 0.
     */
    private long remainingSeconds = 0;
    /**
     * Milliseconds left. Starts at 3000 and is refreshed on every tick, so a pause/resume or
     * rebuild restarts the ticker from it.
     */
    private long remainingMillis = 3000;

    /**
     * Null until the help close button or onResume starts a ticker; while it is non-null the Back
     * key is swallowed.
     */
    private CountdownTicker countdownTimer = null;

    //ヘルプ画像
    private Bitmap helpBitmap = null;
    /**
     * Keeps the raw "from_emu" extra, read before the running-countdown override below, so a
     * rebuild during the countdown can still keep the background transparent. Cleared when the
     * ticker finishes.
     */
    private boolean fromEmulator = false;


    @Override
    public void finish() {
        // After super.finish() the ticker is cancelled and the help bitmap released; nulling each
        // field lets a repeated call skip both steps.
        super.finish();

        //カウントダウンが開始したら
        if( countdownTimer != null ) {
            //止める
            countdownTimer.cancel();
            countdownTimer = null;
        }

        if( helpBitmap != null ) {
            helpBitmap.recycle();
            helpBitmap = null;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);

        boolean bLock = gameGlobal.getOrientationLocked();

        //縦画面ではなく、回転が確定していない場合のみ作り直す
        if( (configuration.orientation != Configuration.ORIENTATION_PORTRAIT) && (bLock == false) ) {
            // applyCurrentSize runs before the rebuild so the new layout uses the fresh landscape
            // size and scale.
            gameGlobal.applyCurrentSize();
            onCreate(null);
        }
    }

    private TextView countdownText;
    private int countdownNumber = 0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        remainingSeconds = 0;

        Intent intent = getIntent();

        boolean bControl = intent.getBooleanExtra("control", false);

        boolean bFromEmu = intent.getBooleanExtra("from_emu", false);
        fromEmulator = bFromEmu;

        // With a countdown already in progress the help screen must not reappear; bCounting below,
        // read from the same flag, then selects the third branch.
        if (gameGlobal.countdownRunning == true) {
            bControl = false;
            bFromEmu = true;
        }

        //カウントダウンのテキストボックスを生成
        countdownText = new TextView(this);
        countdownText.setTextColor(Color.WHITE);
        countdownText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (textSize * 5.0));
        countdownText.setTranslationX(0);
        countdownText.setTranslationY(0);
        countdownText.setGravity(Gravity.CENTER);

        rootLayout.addView(countdownText);

        boolean bCounting = gameGlobal.countdownRunning;

        // Three cases. If help is requested and nothing is running, the help picture shows and its
        // close button starts the ticker. If nothing is running otherwise, countdownRunning is set
        // so onResume starts the ticker right away. If a countdown is already running, only the
        // background is restored.
        if( (bControl == true) && (bCounting == false) ) {
            //ルートを黒くする
            rootLayout.setBackgroundColor(0xE9000000);

            //カウントダウン画像は透明にしておく
            countdownText.setVisibility(View.INVISIBLE);

            //ヘルプを表示
            gameGlobal.helpVisible = true;

            // The drawable name comes from a localized string, so each language can point at its
            // own help picture.
            int helpID = resources.getIdentifier(gameGlobal.getLocalizedString(R.string.help_picture), "drawable", getPackageName());

            loadImageSize(resources, helpID, false);

            helpBitmap = loadScaledBitmap(resources, helpID, 1280, 720);

            int screenWidth = gameGlobal.getScreenSize().x;
            int screenHeight = gameGlobal.getScreenSize().y;

            int imageWidth = GameActivity.getScreenWidth();
            int imageHeight = GameActivity.getScreenHeight();

            //ヘルプ画像は画面に収まるように表示
            ImageView imgHelp = addImage(helpBitmap, new Rect( 0, 0, imageWidth, imageHeight ), ImageView.ScaleType.FIT_CENTER, false);

            loadImageSize(getResources(), R.drawable.exit_button, false);

            int _x = 2070 + gameGlobal.getViewport().left;
            int _y = 45;

            //画面の横幅が画像より大きかったら
            //はみ出す分だけボタンを左へずらす
            if( screenWidth > imageWidth ) {
                // Example: screenWidth 2400 and imageWidth 2000 give an offset of 400; with a
                // viewport left of 240, _x is 2310, which is at least 1900, so it moves to 1910.
                int offset = screenWidth - imageWidth;

                //ボタンが最右にあったら
                if( _x >= (imageWidth - 100) ) {
                    _x = _x - offset;
                }

                if( _x < 0 ) {
                    _x = 0;
                }
            }

            // Moves the button down by the top safe inset reported by GameActivity.
            _y = _y + GameActivity.getInstance().getSafeInsetTop();

            ImageView exitButton = addButton(R.drawable.exit_button, new Rect( _x, _y, 100, 100), true);

            // If the placed button still starts past the right edge, it is pulled back to 120 px
            // inside it: a translation of 2500 on a 2400-wide screen becomes 2500 - 100 - 120 =
            // 2280.
            if( (exitButton.getTranslationX() > gameGlobal.getScreenSize().x) ) {
                float _oft = exitButton.getTranslationX() - gameGlobal.getScreenSize().x;
                exitButton.setTranslationX( exitButton.getTranslationX() - _oft - 120.0f );
            }

            exitButton.setOnClickListener(
                    new View.OnClickListener() {
                        // helpVisible stays true here; the first tick of the new ticker clears it
                        // and sets the same translucent background.
                        public void onClick(View view) {
                            imgHelp.setVisibility(View.INVISIBLE);
                            exitButton.setVisibility(View.INVISIBLE);

                            countdownText.setVisibility(View.VISIBLE);

                            //ルートを元に戻す
                            rootLayout.setBackgroundColor(0x7F000000);

                            // Starts from remainingMillis, which is 3000 unless an earlier ticker
                            // already ran, and ticks every 100 ms so the digit changes soon after
                            // each second boundary.
                            countdownTimer = new CountdownTicker(remainingMillis, 100);
                            countdownTimer.start();

                            //ヘルプ画像をすぐに削除
                            if( helpBitmap != null ) {
                                helpBitmap.recycle();
                                helpBitmap = null;
                            }

                            exitButton.setBackground(null);
                        }
                    });
        }
        else if( bCounting == false ) {
            countdownText.setVisibility(View.VISIBLE);

            //エミュレーターから呼ばれた場合
            if( bFromEmu == true ) {
                //黒くしてはいけない
                rootLayout.setBackgroundColor(0x00000000);
            }
            else {
                //ルートを薄くしておく
                rootLayout.setBackgroundColor(0x7F000000);
            }

            // No ticker is started here; onResume, which follows onCreate, sees this flag and
            // starts one once the screen is landscape.
            gameGlobal.countdownRunning = true;
        }
        else if( (bCounting == true) && (gameGlobal.helpVisible == false) ) {
            // A rebuild while counting only restores the translucent background, and not for an
            // emulator launch, which keeps it transparent.
            if( fromEmulator == false ) {
                rootLayout.setBackgroundColor(0x7F000000);
            }
        }

        // The result is always RESULT_OK, carrying the launching intent back.
        setResult(RESULT_OK, intent);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        super.onKeyDown(keyCode, event);

        switch( keyCode )
        {
            case KeyEvent.KEYCODE_BACK:
                // While a ticker exists Back is consumed so the countdown cannot be dismissed;
                // during the help picture no ticker exists, so Back falls through to the normal
                // handling.
                if( countdownTimer != null ) {
                    return false;
                }
        }

        return super.onKeyDown( keyCode, event );
    }

    @Override
    protected void onPause() {
        super.onPause();

        if( countdownTimer != null ) {
            if( gameGlobal.countdownRunning == true ) {
                // The ticker is cancelled but kept. The time left is rounded up to the next whole
                // second so the resumed count restarts on a digit boundary: 1450 ms becomes 2000
                // and 2800 ms becomes 3000, while values of 3000 or more are kept.
                countdownTimer.cancel();

                //インスタンスは残しておいて、終了時に削除する
                if (remainingMillis < 1000) {
                    remainingMillis = 1000;
                } else if (remainingMillis < 2000) {
                    remainingMillis = 2000;
                } else if (remainingMillis < 3000) {
                    remainingMillis = 3000;
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Requests landscape when another orientation is set, except on API level 26, where the
        // request is skipped.
        if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
        }

        //カウントダウンが開始したら
        if( gameGlobal.countdownRunning == true ) {
            //改めて一度削除してから追加する
            if( countdownTimer != null ) {
                // Dropping the old ticker first keeps a single ticker running after repeated
                // resumes.
                countdownTimer.cancel();
                countdownTimer = null;
            }

            gameGlobal.applyCurrentSize();

            // In portrait no ticker is started; a later resume in landscape starts one from
            // remainingMillis.
            if( gameGlobal.getScreenSize().x > gameGlobal.getScreenSize().y ) {

                countdownTimer = new CountdownTicker(remainingMillis, 100);
                countdownTimer.start();

            }
        }

        if( gameGlobal.countdownRunning == true ) {
            // The view is removed first because a view may have only one parent; the full-screen
            // size lets its centered gravity put the digit mid-screen.
            rootLayout.removeView( countdownText );
            rootLayout.addView( countdownText, gameGlobal.getScreenSize().x, gameGlobal.getScreenSize().y );

            if( gameGlobal.helpVisible == true ) {
                rootLayout.setBackgroundColor(0x7F000000);
            }
        }
    }

    /**
     * Shows 3 while 2 or more whole seconds remain, 2 at one second and 1 below one second.
     */
    public class CountdownTicker extends CountDownTimer {

        public CountdownTicker(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            // finish() cancels and nulls this ticker and releases the help bitmap before the
            // shared flags are cleared for the next countdown.
            finish();

            gameGlobal.countdownRunning = false;
            gameGlobal.helpVisible = false;
            fromEmulator = false;
        }

        @Override
        public void onTick(long millisUntilFinished) {

            // On the first tick after the help picture closes, this switches to the translucent
            // background and clears the help flag, so later ticks skip it.
            if( gameGlobal.helpVisible == true ) {
                rootLayout.setBackgroundColor(0x7F000000);
                gameGlobal.helpVisible = false;
            }

            gameGlobal.countdownRunning = true;
            // Saved on every tick so onPause and onResume restart from the latest value.
            remainingMillis = millisUntilFinished;
            // Example: 2350 ms gives 2, which shows 3. 1999 ms gives 1, which shows 2. 999 ms shows 1.
            remainingSeconds = millisUntilFinished / 1000;

            if( remainingSeconds >= 2 ) {
                countdownNumber = 3;
                countdownText.setText( "" + countdownNumber );
            }
            else if( remainingSeconds >= 1 ) {
                countdownNumber = 2;
                countdownText.setText( "" + countdownNumber );
            }
            else if( remainingSeconds < 1 ) {
                countdownNumber = 1;
                countdownText.setText( "" + countdownNumber );
            }
        }
    }
}
