/*
 * Splash screen that applies the device language and saves it under "check_lang", marks the logo
 * as shown, unlocks orientation, and draws a logo centered on a solid red background. After a 333
 * ms fade-in it moves to KiyakuActivity 2333 ms after creation, or at once on a tap; the clicked
 * flag stops the timed move from firing after a tap.
 */
package jp.obririx.epjCastlevania1;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;

public class LogoActivity extends BaseActivity {
    private Bitmap logoBitmap = null;

    private boolean clicked = false;

    private Handler transitionHandler = null;
    private Runnable transitionRunnable = null;

    @Override
    public void finish() {
        super.finish();

        //ロゴ画像を開放
        if (logoBitmap != null) {
            logoBitmap.recycle();
            logoBitmap = null;
        }

        // Removing the pending runnable stops a timed transition once the activity has finished.
        transitionHandler.removeCallbacks(transitionRunnable);
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);

        gameGlobal.getOrientationLocked();

        //縦の場合は処理を行わない
        if( configuration.orientation == Configuration.ORIENTATION_PORTRAIT ) {
            return;
        }

        gameGlobal.applyCurrentSize();

        // The pending transition is dropped before the rebuild, since onCreate posts a new one.
        transitionHandler.removeCallbacks(transitionRunnable);

        onCreate(null);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);



        gameGlobal.applyDeviceLanguage();

        //言語設定を保存する
        SharedPreferences pref = getSharedPreferences ("check_lang", Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("check_lang", gameGlobal.getLanguage());
        editor.commit();

        gameGlobal.logoShown = true;

        gameGlobal.setOrientationLocked(false);

        gameGlobal.applyCurrentSize();

        loadImageSize( resources, R.drawable.konami, true );
        // Requests a bitmap at twice the measured size; it is then drawn at the size computed
        // below.
        logoBitmap = loadScaledBitmap( resources, R.drawable.konami, imageSize.x << 1, imageSize.y << 1);

        Point outSize = new Point();

        outSize.y = gameGlobal.getViewport().bottom / 8;
        // The logo height is an eighth of the viewport bottom and the width keeps a 767:130 ratio:
        // a bottom of 1080 gives 135 by 796.
        outSize.x = (int)((float)outSize.y / 130f * 767f);

        // Centered on the full screen, with the rect holding left, top, width and height.
        Rect imageRect = new Rect( (screenSize.x >> 1) - (outSize.x >> 1), (screenSize.y >> 1) - (outSize.y >> 1), outSize.x, outSize.y );

        addImage(logoBitmap, imageRect, ImageView.ScaleType.FIT_XY, false);

        rootLayout.setBackgroundColor( Color.rgb( 182, 0, 20 ) );

        transitionHandler = new Handler();
        transitionRunnable = new Runnable(){
            public void run() {
                // Skipped after a tap, which has already started the same transition.
                if( clicked == false ) {
                    transitionTo(rootLayout, 333, KiyakuActivity.class);
                }
            }
        };

        fadeIn( rootLayout, 333 );
        transitionHandler.postDelayed(transitionRunnable, 2333);

        rootLayout.setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View view) {

                        clicked = true;

                        gameGlobal.setInitialized( false );

                        //規約表示画面へトランジッション
                        transitionTo(rootLayout, 333, KiyakuActivity.class);
                    }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }
}
