/*
 * Asks whether to continue from the save in slot 1 before starting GameActivity, choosing the ROM
 * by the stored language. If the slot has no save date it starts the game at once and finishes;
 * otherwise it builds a popup centred in the viewport with three text lines and Yes/No buttons.
 * Yes sends performChuudan true with "load", No sends performChuudan false with "count" false, and
 * both free the preview bitmap and finish.
 */
package jp.obririx.epjCastlevania1;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import app.emulator.NativeEmulator;
import app.emulator.RomData;

import jp.obririx.epjCastlevania1.android_game.GameActivity;

public class CheckDataActivity extends BaseActivity {
    private Bitmap previewBitmap = null;
    private String romName = null;
    private String saveStatus = null;

    private Intent createGameIntent(boolean _loadsAutomatically) {
        Intent intent = new Intent(getApplicationContext(), GameActivity.class);
        intent.putExtra("game_rom", romName);
        intent.putExtra("performChuudan", _loadsAutomatically);
        return intent;
    }

    protected void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        final Global global = (Global) getApplication();

        if (global.getLanguage().equals("ja")) {
            romName = "dracula.nes";
        } else {
            romName = "castlevania.nes";
        }

        NativeEmulator emulator = new NativeEmulator(new RomData(romName, 0));
        // A null result means slot 1 has no save, so the choice screen is skipped.
        saveStatus = GameActivity.getSaveFileDate(this, emulator, 1);
        if (saveStatus == null) {
            Intent i = createGameIntent(false);
            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(i);
            this.overridePendingTransition(0, 0);
            finish();
            System.gc();
        }

        Rect rect = new Rect();
        loadImageSize(resources, R.drawable.title_popup, true);
        imageSize.x = (int) (imageSize.x * 1.25f);
        // Centres the widened popup in the viewport: left 100, right 2100 and width 1000 give
        // (2100-1000-100)>>1 = 500, plus 100 = 600.
        offsetX = (global.getViewport().right - imageSize.x - global.getViewport().left) >> 1;
        offsetX = offsetX + global.getViewport().left;
        offsetY = (global.getScreenSize().y >> 1) - (imageSize.y >> 1);
        // right and bottom hold the size, as addImage expects; non-UI addImage uses
        // offsetX/offsetY as an absolute position.
        rect.set((int) (offsetX), (int) (offsetY), imageSize.x, imageSize.y);

        // Limits are a quarter of the popup, e.g. 1000x400 gives 250x100, so a larger drawable
        // decodes at half size and FIT_XY stretches it back.
        previewBitmap = loadScaledBitmap(resources, R.drawable.title_popup, imageSize.x / 4, imageSize.y / 4);

        addImage(previewBitmap, rect, ImageView.ScaleType.FIT_XY, false);

        // Popup width, kept for laying out the buttons below
        int popupWidth = imageSize.x;
        // Text rects are non-UI, so addText adds offsetX/offsetY and positions become relative to
        // the popup; scale is applied here by hand.
        rect.set(0,(int)(170 * scale), popupWidth, (int)(60 * scale));
        addText(rect, Gravity.CENTER_HORIZONTAL, Color.WHITE, textSize, R.string.check_data_text, false);

        rect.top += (int)(100 * scale);
        TextView tv = addText(rect, Gravity.CENTER, Color.YELLOW, textSize, R.string.save_data, false);
        tv.setText(saveStatus);

        rect.top += (int)(200 * scale);
        addText(rect, Gravity.CENTER, Color.WHITE, textSize, R.string.check_start_text, false);

        loadImageSize(resources, R.drawable.title_kiyaku_ok, true);

        // Splits the leftover width into three equal gaps: popup 1000 and buttons 300 give 133, so
        // No starts at 133 and Yes at 566.
        int widthHalfMargin = (int)((popupWidth - imageSize.x * 2) / 3.0f);
        rect.set((widthHalfMargin << 1) + imageSize.x, (int)(700 * scale), imageSize.x, imageSize.y);
        final ImageButton ibmYes = addButton(R.drawable.title_kiyaku_ok, rect, false);
        // The label reuses the button's rect so it lies centred on top of it.
        addText(rect, Gravity.CENTER, Color.WHITE, textSize, R.string.check_yes, false);

        rect.left = widthHalfMargin;
        final ImageButton ibmNo = addButton(R.drawable.title_kiyaku_ok, rect, false);
        addText(rect, Gravity.CENTER, Color.WHITE, textSize, R.string.check_no, false);

        ibmNo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Starts the fade and frees the preview, then launches the game and finishes
                // without waiting for the fade.
                transitionTo(rootLayout, 60, null);
                if (previewBitmap != null) {
                    previewBitmap.recycle();
                    previewBitmap = null;
                }
                Intent i = createGameIntent(false);
                i.putExtra("count", false);
                startActivity(i);
                CheckDataActivity.this.overridePendingTransition(0, 0);
                finish();
                cleanupView(rootLayout);
                System.gc();

            }
        });
            fadeIn(rootLayout, 60);
            ibmYes.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    transitionTo(rootLayout, 60, null);
                    if (previewBitmap != null) {
                        previewBitmap.recycle();
                        previewBitmap = null;
                    }
                    Intent i = createGameIntent(true);
                    i.putExtra("load", true);
                    startActivity(i);
                    CheckDataActivity.this.overridePendingTransition(0, 0);
                    finish();
                    cleanupView(rootLayout);
                    System.gc();
                }
        });
    }

    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
        final int eventKeyCode = event.getKeyCode();
        if (eventKeyCode == KeyEvent.KEYCODE_BACK) {
            transitionTo(rootLayout, 60, null);
            if (previewBitmap != null) {
                previewBitmap.recycle();
                previewBitmap = null;
            }
            finish();
            // Consumed so the default back handling does not also run.
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    protected void onStart() {
        super.onStart();
    }

    protected void onResume() {
        super.onResume();
    }

    public void finish() {
        super.finish();
        cleanupView(rootLayout);
    }

    @Override
    public void onConfigurationChanged(Configuration config) {
        super.onConfigurationChanged(config);
        boolean lock = gameGlobal.getOrientationLocked();

        if (config.orientation != Configuration.ORIENTATION_PORTRAIT && !lock) {
            // Reruns onCreate, which sets a new root layout and rebuilds the popup for the new
            // viewport.
            onCreate(null);
        }
    }
}
