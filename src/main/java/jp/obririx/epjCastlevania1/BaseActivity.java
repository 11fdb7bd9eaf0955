/*
 * Builds activity screens in code on one FrameLayout, kept fullscreen and landscape, and shares
 * screen size, scale and text size through the Global application object. The add helpers place
 * each view by translating it to an offset plus a Rect whose left/top are a position and whose
 * right/bottom hold the width and height, multiplied by the global scale for UI rects. onCreate
 * must run before any helper, because it creates rootLayout, the Point fields and gameGlobal. An
 * orientation lock read from Global decides whether pausing or resuming keeps the activity or
 * tears it down.
 */
package jp.obririx.epjCastlevania1;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

public class BaseActivity extends Activity {
    Handler handler;
    public Resources resources = null;
    /**
     * Shared by every activity; onCreate sets it from getApplication, so the application class
     * must be Global.
     */
    public static Global gameGlobal;
    public Point screenSize;
    public Point scaledScreenSize;
    public Point imageSize;
    /**
     * Copy of the global scale used by addImage and addText for UI rects; onCreate refreshes it,
     * and so does addButton.
     */
    public double scale = 0.0;
    public double pivotX = 0.0;
    public double pivotY = 0.0;
    /**
     * Origin added to view positions by addButton and addText, and by addImage only for UI rects.
     */
    public double offsetX = 0.0;
    public double offsetY = 0.0;
    public FrameLayout rootLayout = null;
    /**
     * Static, so every activity sees the value from the latest onCreate, which resets it to 45
     * pixels and then scales it.
     */
    public static double textSize;
    public static boolean isInitialized;
    /**
     * Makes transitionTo ignore repeat calls until onResume or onCreate clears it.
     */
    public boolean transitioning = false;

    /**
     * Clears drawables, text and background of v and, for a ViewGroup, of every descendant.
     */
    public static final void cleanupView(View v) {

        // ImageButton must be tested before ImageView, and Button before TextView, because each is
        // a subclass of the later type and would otherwise take that branch.
        if (v instanceof ImageButton) {
            ImageButton iv = (ImageButton) v;
            iv.setImageDrawable(null);
            iv.setBackground(null);
            iv.setImageBitmap(null);

        } else if (v instanceof Button) {
            Button bt = (Button) v;
            bt.setBackground(null);

        } else if (v instanceof ImageView) {
            ImageView iv = (ImageView) v;
            iv.setImageDrawable(null);
            iv.setBackground(null);
            iv.setImageBitmap(null);

        } else if (v instanceof SeekBar) {
            SeekBar seekbar = (SeekBar) v;
            seekbar.setProgressDrawable(null);
            seekbar.setThumb(null);

        } else if (v instanceof TextView) {
            TextView tv = (TextView)v;
            tv.setText(null);

        } else if (v instanceof ScrollView) {
            ScrollView sc = (ScrollView)v;
            sc.setBackground(null);

        } else if (v instanceof WebView) {
            WebView wv = (WebView)v;
            wv.stopLoading();
            wv.setWebChromeClient(null);
            wv.setWebViewClient(null);
            wv.setBackground(null);
        }

        v.setBackground(null);

        // If view is ViewGroup, recursively process child views.
        if (v instanceof ViewGroup) {
            ViewGroup vg = (ViewGroup) v;
            final int count = vg.getChildCount();
            for (int i = 0; i < count; i++) {
                cleanupView(vg.getChildAt(i));
            }
        }
    }

    /**
     * For a UI rect all four fields are scaled, e.g. (10,20,100,50) at scale 1.5 becomes
     * (15,30,150,75): the button sits at offsetX+15, offsetY+30 and is 150x75.
     */
    public ImageButton addButton(int drawableId, Rect rect, boolean isUi) {
        if (isUi) {
            scale = gameGlobal.getScale();
            rect = new Rect(
                    (int)(((float)rect.left * (float)scale)),
                    (int)(rect.top * scale),
                    (int)(rect.right * scale),
                    (int)(rect.bottom * scale));
        }
        ImageButton ib = new ImageButton(this);
        ib.setTranslationX((float)(offsetX + rect.left));
        ib.setTranslationY((float)(offsetY + rect.top));
        // Set as the background, so the drawable is stretched to the view's size.
        ib.setBackground(getDrawable(drawableId));
        // right and bottom are passed as width and height, not as edges.
        rootLayout.addView(ib, rect.right, rect.bottom);
        ib.setFocusable(false);
        return ib;
    }

    public ImageView addImage(Bitmap bmp, Rect rect, ImageView.ScaleType st, boolean isUi) {
        ImageView iv = new ImageView(this);
        iv.setImageBitmap(bmp);
        if (isUi) {
            iv.setTranslationX((float) (offsetX + rect.left * scale));
            iv.setTranslationY((float) (offsetY + rect.top * scale));
            iv.setScaleType(st);
            iv.setDrawingCacheEnabled(true);
            rootLayout.addView(iv, (int) (rect.right * scale), (int) (rect.bottom * scale));
        } else {
            iv.setTranslationX(rect.left);
            iv.setTranslationY(rect.top);
            iv.setScaleType(st);
            iv.setDrawingCacheEnabled(true);
            rootLayout.addView(iv, rect.right, rect.bottom);
        }
        iv.setFocusable(false);

        return iv;
    }

    /**
     * The size is in pixels, and the text comes from gameGlobal in the current language.
     */
    public TextView addText(Rect rect, int gravity, int color, double size, int resId, boolean isUi) {
        TextView tv = new TextView(this);
        tv.setGravity(gravity);
        tv.setTextColor(color);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float)size);
        tv.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.NORMAL));
        tv.setText(gameGlobal.getLocalizedString(resId));

        if (isUi) {
            tv.setTranslationX((float) (offsetX + rect.left * scale));
            tv.setTranslationY((float) (offsetY + rect.top * scale));
            rootLayout.addView(tv, (int) (rect.right * scale), (int) (rect.bottom * scale));
        } else {
            tv.setTranslationX((float) (offsetX + rect.left));
            tv.setTranslationY((float) (offsetY + rect.top));
            rootLayout.addView(tv, rect.right, rect.bottom);
        }
        return tv;
    }

    /**
     * Decodes only the bounds, so no bitmap is allocated; imageSize must already exist.
     */
    public void loadImageSize(Resources resource, int resId, boolean isUi) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(resources, resId, options);
        imageSize.x = options.outWidth;
        imageSize.y = options.outHeight;
        options.inJustDecodeBounds = false;
        if (isUi) {
            imageSize.x = (int)((double)imageSize.x * gameGlobal.getScale());
            imageSize.y = (int)((double)imageSize.y * gameGlobal.getScale());
        }
    }

    public void applyScale(int width, int height) {

        pivotY = 0;
        pivotX = 0;
        // Keeps one percent of the screen, e.g. 2208x1242 gives 22x12.
        scaledScreenSize.x = (int) (screenSize.x * 0.01f);
        scaledScreenSize.y = (int) (screenSize.y * 0.01f);
        gameGlobal.updateScale();
        // Only shrinks text: with scale 0.5, 45 becomes 22.5, while a scale above 1 leaves it
        // unchanged here.
        if (scale < 1.0) {
            textSize *= scale;
        }
    }


    /**
     * The delay serves as both fade length and wait, so the runnable runs when the fade ends; with
     * clazz null the activity only finishes.
     */
    public void transitionTo(final View v, long delay, final Class clazz)   {
        if (!transitioning) {
            transitioning = true;
            fadeOut(v, delay);
            if (handler == null)    {
                // Created lazily on the calling thread's looper, so this must be called on the UI
                // thread.
                handler = new Handler();
            }
            handler.postDelayed(new Runnable() {
                                    public void run() {
                                        v.setVisibility(View.INVISIBLE);
                                        if (clazz != null) {
                                            Intent intent = new Intent(getApplicationContext(), clazz);
                                            startActivity(intent);
                                        }

                                        BaseActivity.this.overridePendingTransition(0, 0);
                                        BaseActivity.this.finish();
                                        System.gc();
                                    }
                                }
                    ,delay
            );

        }
    }

    public void finish() {
        super.finish();
        cleanupView(rootLayout);
        this.overridePendingTransition(0, 0);
        System.gc();
    }

    /**
     * Samples down once by 2 if either side exceeds the limit, e.g. 800x600 against 400x300
     * decodes at 400x300, but 2000 wide against 400 still decodes 1000 wide; returns null if
     * decoding fails.
     */
    public Bitmap loadScaledBitmap(Resources resource, int resId, int width, int height) {
        Bitmap ret = null;

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        BitmapFactory.decodeResource(resource, resId, options);

        if (options.outWidth > width || options.outHeight > height) {
            options.inJustDecodeBounds = false;
            options.inSampleSize = 2;
            ret = BitmapFactory.decodeResource(resource, resId, options);
        } else {
            options.inJustDecodeBounds = false;
            ret = BitmapFactory.decodeResource(resource, resId, options);
        }

        return ret;
    }

    public void fadeIn(View v, long duration) {
        Animation animation = new AlphaAnimation(0, 1);
        animation.setDuration(duration);
        animation.setFillAfter(false);
        v.startAnimation(animation);
    }

    public void fadeOut(View v, long duration) {
        Animation animation = new AlphaAnimation(1, 0);
        animation.setDuration(duration);
        // Fill-after keeps the view transparent after the fade, so it does not reappear before the
        // delayed finish.
        animation.setFillAfter(true);
        v.startAnimation(animation);
    }

    public Point getScreenSize() {
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        // The real size includes areas taken by system bars.
        display.getRealSize(size);
        return size;
    }

    @Override
    public void onConfigurationChanged(Configuration config) {
        super.onConfigurationChanged(config);
        boolean lock = gameGlobal.getOrientationLocked();
        // Only landscape changes while unlocked refresh the global size and viewport and mark
        // Global for reinitialisation.
        if (config.orientation != Configuration.ORIENTATION_PORTRAIT && !lock) {
            Point size = getScreenSize();
            gameGlobal.setScreenSize(size);
            gameGlobal.updateViewport(false);
            gameGlobal.setInitialized(false);
        }
    }

    protected void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        screenSize = new Point();
        scaledScreenSize = new Point();
        imageSize = new Point();
        // Reset before scaling, so repeated creates do not compound the factor; the else branch
        // multiplies it by the scale whether above or below 1.
        textSize = 45;
        transitioning = false;
        screenSize = getScreenSize();

        resources = getResources();
        rootLayout = new FrameLayout(this);
        this.setContentView(rootLayout);

        int uiFlags = View.SYSTEM_UI_FLAG_FULLSCREEN|
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION|
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;

        final View decorView = getWindow().getDecorView();
        decorView.setSystemUiVisibility(uiFlags);
        gameGlobal = (Global)getApplication();
        gameGlobal.setCurrentActivity(this);

        // On first start Global gets the screen size, viewport and scale before applyScale adjusts
        // the text size.
        if (!gameGlobal.isInitialized()) {
            gameGlobal.setScreenSize(getScreenSize());
            gameGlobal.updateViewport(false);
            gameGlobal.updateScale();
            scale = gameGlobal.getScale();
            applyScale(2208, 1242);
            gameGlobal.setOrientationLocked(false);
        } else {
            textSize *= gameGlobal.getScale();
            scale = gameGlobal.getScale();
        }

        // Landscape is forced on every API level except 26.
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }

        SharedPreferences data = this.getSharedPreferences("check_lang", Context.MODE_PRIVATE);
        // The language saved under "check_lang" defaults to "en".
        String language = data.getString("check_lang", "en");
        gameGlobal.setLanguage(language);
        rootLayout.setFocusable(false);
    }

    @Override
    protected void onPause() {
        super.onPause();
        boolean lock = gameGlobal.getOrientationLocked();
        if (lock) {
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Immersive flags are applied again because the system can clear them while the activity
        // is away.
        int uiFlags = View.SYSTEM_UI_FLAG_FULLSCREEN|
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION|
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        final View decorView = getWindow().getDecorView();
        decorView.setSystemUiVisibility(uiFlags);

        transitioning = false;
        boolean lock = gameGlobal.getOrientationLocked();
        Point size = getScreenSize();

        // Unlocked: the current size is pushed to Global again; locked: the task is sent back,
        // views cleared, the task removed and Global reset.
        if (!lock) {
            gameGlobal.setScreenSize(size);
            gameGlobal.updateViewport(false);
            gameGlobal.setInitialized(false);
            gameGlobal.applyCurrentSize();
        } else if (lock) {
            moveTaskToBack(true);
            cleanupView(rootLayout);
            finishAndRemoveTask();
            gameGlobal.reset();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        int uiFlags = View.SYSTEM_UI_FLAG_FULLSCREEN|
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION|
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;

        final View decorView = getWindow().getDecorView();
        decorView.setSystemUiVisibility(uiFlags);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            // Regaining focus reruns the onResume steps, including the flag reset and size
            // refresh.
            onResume();
        }
    }
}
