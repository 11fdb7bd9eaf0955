/*
 * Runs a native emulator session in a full-screen landscape activity and lays four image buttons
 * (manual, title, save, load) over it, each of which pauses play and opens another screen.
 * onCreate builds the RomData, NativeEmulator, PadInput and the PadListener view, reads slot 1
 * save data and places the buttons. onResume restarts the emulator, lays the buttons out again
 * against the Global viewport and refreshes the load button. The flags menuLaunching and menuOpen
 * are shared by the key and click handlers so that one launch blocks another until onResume clears
 * them. Slot 1 is written to a private file on onStop and read back in onCreate; other slots also
 * go through quickSave and quickLoad.
 */
package jp.obririx.epjCastlevania1.android_game;

import android.app.Activity;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Bundle;
import android.view.Display;
import android.view.DisplayCutout;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.widget.ImageView;

import input.PadInput;
import input.PadListener;
import input.Settings;
import input.Viewport;

import app.emulator.EmulatorCore;
import app.emulator.NativeEmulator;
import app.emulator.RomData;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import jp.obririx.epjCastlevania1.CountdownActivity;
import jp.obririx.epjCastlevania1.Global;
import jp.obririx.epjCastlevania1.MoveFromGameActivity;
import jp.obririx.epjCastlevania1.R;

public class GameActivity extends Activity {
    /**
     * Top cutout inset in pixels, filled in after layout on API 28 and later; it stays 0 when
     * there is no cutout or on older systems.
     */
    private static int safeInsetTop;
    /**
     * Taken from Display.getSize in onCreate; static so getScreenWidth and getScreenHeight work
     * without an instance.
     */
    private static int screenWidth;
    private static int screenHeight;
    /**
     * Copied from the "load" extra; when true, the next onResume pauses again and opens
     * CountdownActivity with control=false, then clears it.
     */
    private boolean loadRequested = false;
    /**
     * Blocks the Back-key menu and the manual button while true. Set by onStop, by loadState(1)
     * and the "count" extra, and by Back or Home; cleared in onResume when no load is requested.
     */
    private boolean menuLaunching = false;
    /**
     * Set in the constructor, so it holds the most recently constructed activity.
     */
    public static GameActivity instance;
    /**
     * Only the Back-key launch of MoveFromGameActivity uses this code, and onActivityResult acts
     * only on it with RESULT_OK.
     */
    private static final int REQUEST_CODE = 200;
    public static GameActivity getInstance() {
        return instance;
    }

    private EmulatorCore emulator;
    private PadInput inputController;

    private PadListener emuView;

    private int frameCounter;
    /**
     * Two Viewport objects built from the A and B button masks; their state ints survive
     * recreation through the "rensha0_state" and "rensha1_state" bundle keys.
     */
    private Viewport[] renshaStates;
    /**
     * One Point shared by all four buttons; created in onCreate and changed in place by
     * onConfigurationChanged and onResume.
     */
    private Point buttonSize = null;
    /**
     * Set when a button opens another screen; blocks the title, save and load clicks until
     * onResume resets it.
     */
    private boolean menuOpen = false;
    /**
     * The button views are static, so they outlive an instance; finish() nulls them, and onResume
     * and onConfigurationChanged recreate any that are null.
     */
    private static ImageView manualButton;
    private static ImageView titleButton;
    private static ImageView saveButton;
    private static ImageView loadButton;
    /**
     * Cached Application cast; finish() sets it to null, so callers fetch it again before use.
     */
    private static Global global;

    public GameActivity() {
        instance = this;
    }

    /**
     * Returns the save file's last-modified time for slot idx in app-private storage, formatted
     * yyyy/MM/dd HH:mm:ss in the default time zone, or null when no file exists. updateLoadButton
     * treats null as "nothing to load".
     */
    public static String getSaveFileDate(ContextWrapper activity,
                                         EmulatorCore emu, int idx)  {
        String fileDate = null;
        String fileName = emu.getSaveFileName(idx);
        File file = activity.getFileStreamPath(fileName);
        if (file.exists()) {
            Calendar date = Calendar.getInstance();
            long ld = file.lastModified();
            date.setTimeInMillis(ld);
            DateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
            fileDate = sdf.format(date.getTime());
        }
        return fileDate;
    }

    /**
     * Full physical display size including system bars; onCreate uses Display.getSize instead.
     */
    private Point getRealDisplaySize() {
        Point size = new Point();
        WindowManager wm = getWindowManager();
        Display display = wm.getDefaultDisplay();

        display.getRealSize(size);
        return size;
    }

    public static int getScreenWidth() {
        return screenWidth;
    }
    public static int getScreenHeight() {
        return screenHeight;
    }
    /**
     * Only slot 0 decides this. The button is made INVISIBLE, not GONE, so it keeps its place but
     * gets no clicks; loadButton must already exist.
     */
    private void updateLoadButton(){
        String date = getSaveFileDate(this, emulator, 0);
        if(date == null) {
            loadButton.setEnabled(false);
            loadButton.setVisibility(View.INVISIBLE);
        } else {
            loadButton.setEnabled(true);
            loadButton.setVisibility(View.VISIBLE);
        }
    }
    private void setupButton(final ImageView button, final int upResId, final int downResId,
                             int designX, int designY, Point drawRect, boolean duplicate) {
        button.setImageResource(upResId);
        button.setScaleType(ImageView.ScaleType.FIT_XY);
        // Design coordinates are scaled, then shifted by the viewport origin: with scale 0.5 and
        // viewport left 40, designX 1900 gives 950 + 40 = 990 pixels.
        float x = designX * global.getScale();
        float y = designY * global.getScale();
        x += global.getViewport().left;
        y += global.getViewport().top;
        button.setTranslationX(x);
        button.setTranslationY(y);
        button.setFocusable(false);
        button.setEnabled(true);
        // Re-adding a view that still has a parent throws IllegalStateException, so callers that
        // reuse existing buttons pass true to detach them first.
        if(duplicate) {
            ViewGroup parent = (ViewGroup) button.getParent();
            if (parent != null) {
                parent.removeView(button);
            }
        }
        addContentView(button,
                new ViewGroup.LayoutParams(drawRect.x, drawRect.y));
        button.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch(motionEvent.getAction()){
                    case MotionEvent.ACTION_DOWN:
                        button.setImageResource(downResId);
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        button.setImageResource(upResId);
                        break;
                }
                // Returning false leaves the event unconsumed, so the click listeners set in
                // onCreate still fire after the image swap.
                return false;
            }
        });
    }
    /**
     * Volume and Back keys go to the framework, as does every key while inputController is still
     * null.
     */
    private boolean isSystemKey(int keyCode) {
        return keyCode == KeyEvent.KEYCODE_VOLUME_UP ||
                keyCode == KeyEvent.KEYCODE_VOLUME_DOWN ||
                keyCode == KeyEvent.KEYCODE_BACK ||
                inputController == null;
    }

    /**
     * Called on every onResume: hides the status and navigation bars in sticky immersive mode,
     * forces landscape, keeps the screen on, then updates the emulator viewport, enables rendering
     * and starts the emulator.
     */
    private void setupWindow() {
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_FULLSCREEN |
                        View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                        View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        emulator.updateViewport();

        emuView.setRender(true);

        emulator.start();
    }
    /**
     * Undoes the keep-screen-on flag from setupWindow before another screen is shown; System.gc
     * only asks for a collection.
     */
    private void clearKeepScreenOn() {
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        System.gc();
    }
    public boolean dispatchKeyEvent(KeyEvent event) {

        // Back produces both a down and an up event; menuLaunching is set on the first, so the
        // second skips this block and only one menu opens. The title button also reaches this path
        // with a synthesized Back key.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && !menuLaunching) {
            onPause();
            clearKeepScreenOn();

            Intent intent = new Intent(getApplicationContext(),
                    MoveFromGameActivity.class);
            intent.putExtra("title_back", true);
            startActivityForResult(intent, REQUEST_CODE);
            overridePendingTransition(0, 0);
            menuLaunching = true;
            // Returning false here means the Back event never reaches the framework, so the
            // activity is not closed by it.
            return false;
        }else if(event.getKeyCode() == KeyEvent.KEYCODE_HOME && !menuLaunching){
            menuLaunching = true;
        }
        return super.dispatchKeyEvent(event);
    }
    public void finish() {
        super.finish();
        // Stops the emulator, then detaches the drawables from the static buttons and nulls them
        // together with global, so the next setup rebuilds them.
        emulator.stop();

        if (manualButton != null) {
            manualButton.setBackground(null);
            manualButton.setImageDrawable(null);
            manualButton.setImageResource(0);
            manualButton = null;
        }
        if (saveButton != null) {
            saveButton.setBackground(null);
            saveButton.setImageDrawable(null);
            saveButton.setImageResource(0);
            saveButton = null;
        }
        if (loadButton != null) {
            loadButton.setBackground(null);
            loadButton.setImageDrawable(null);
            loadButton.setImageResource(0);
            loadButton = null;
        }

        if (titleButton != null) {
            titleButton.setBackground(null);
            titleButton.setImageDrawable(null);
            titleButton.setImageResource(0);
            titleButton = null;
        }
        if(global != null){
            global = null;
        }
    }

    //外部からsafeInsetTopを取得
    public int getSafeInsetTop() {
        return safeInsetTop;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // RESULT_OK from the Back menu closes this activity and marks Global uninitialized.
        if( requestCode == REQUEST_CODE && resultCode == Activity.RESULT_OK ) {
                finish();
                overridePendingTransition(0, 0);
                // finish() has just set global to null, so it must be fetched again before
                // setInitialized.
                if(global == null){
                    global = ((Global) getApplication());
                }
                global.setInitialized(false);
            }
    }
    public void onConfigurationChanged(Configuration config) {
        super.onConfigurationChanged(config);
        // Portrait changes are ignored; only landscape recomputes the layout.
        if (config.orientation == Configuration.ORIENTATION_PORTRAIT) {
            return;
        }
        // Uses the real display size here, including system bars.
        global.applyScreenSize(getRealDisplaySize());
        global.updateViewport(true);

        final BitmapFactory.Options opt = new BitmapFactory.Options();
        // Decodes only the dimensions of in_manual, without allocating a bitmap.
        opt.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(getResources(), R.drawable.in_manual, opt);

        // Button size is the decoded bounds times scale times 1.4: bounds 100 by 50 with scale 0.5
        // give 70 by 35 pixels.
        buttonSize.x = (int)(opt.outWidth * global.getScale() * 1.4f);
        buttonSize.y = (int)(opt.outHeight * global.getScale() * 1.4f);
        // finish() may already have cleared these static views.
        if(manualButton==null)manualButton = new ImageView(this);
        if(titleButton==null)titleButton = new ImageView(this);
        if(saveButton==null)saveButton = new ImageView(this);
        if(loadButton==null)loadButton = new ImageView(this);

        setupButton(manualButton, R.drawable.in_manual, R.drawable.in_manual_on,
                1900, 30, buttonSize, true);
        setupButton(titleButton, R.drawable.in_title, R.drawable.in_title_on,
                1900, 180, buttonSize, true);
        setupButton(saveButton, R.drawable.in_save, R.drawable.in_save_on,
                120, 30, buttonSize, true);
        setupButton(loadButton, R.drawable.in_load, R.drawable.in_load_on,
                120, 180, buttonSize, true);

    }
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SharedPreferences preferences = getSharedPreferences("check_lang",
                MODE_PRIVATE);
        // Defaults to "en"; "unknown" leaves Global's language as it is, and "ja" later sets the
        // Japanese flag passed to initialize.
        String lang = preferences.getString("check_lang", "en");
        if (!"unknown".equals(lang)) {
            ((Global)this.getApplication()).setLanguage(lang);
        }
        final Display display = getWindowManager().getDefaultDisplay();
        // Integer.decode reads a leading zero as octal, which still yields 0.
        int bootMode = Integer.decode("0000");
        Point size = new Point();
        display.getSize(size);
        screenWidth = size.x;
        screenHeight = size.y;

        setContentView(R.layout.activity_emu);

        // Stored settings are loaded, radius and transparency are overwritten with fixed values,
        // and the result is saved, so these two values reset on every launch.
        SharedPreferences prefs = getSharedPreferences(
                getString(R.string.pref_key), MODE_PRIVATE);
        Settings.getInstance().load(prefs);
        Settings.getInstance().setRadius(10.0);
        Settings.getInstance().setDisplayTransp(100);
        Settings.getInstance().save(prefs);

        // The ROM path comes from the "game_rom" extra.
        RomData romData = new RomData(getIntent().getStringExtra("game_rom"), bootMode);
        NativeEmulator nativeEmulator = new NativeEmulator(romData);
        emulator = nativeEmulator;

        inputController = new PadInput(nativeEmulator);

        frameCounter = 0;
        renshaStates = new Viewport[]{
                new Viewport(2048, 512, emulator.getAButtonMask(), 1),
                new Viewport(4096, 1024, emulator.getBButtonMask(), 1)
        };

        // Only a recreated activity has these keys; a fresh start keeps the constructor states.
        if (savedInstanceState != null) {
            renshaStates[0].setState(savedInstanceState.getInt("rensha0_state"));
            renshaStates[1].setState(savedInstanceState.getInt("rensha1_state"));
        }

        getResources().getAssets();
        // The three entries stay null, so initialize receives null for each of them.
        byte[][] maps = new byte[3][];
        Bitmap keyImage = null;
        Bitmap sukimaImage = null;
        Bitmap maxImage = null;

        BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
        // inScaled false keeps the bitmaps at their pixel size, without density scaling.
        decodeOptions.inScaled = false;
        sukimaImage = BitmapFactory.decodeResource(
                getResources(), R.drawable.button_sukima, decodeOptions);

        keyImage = BitmapFactory.decodeResource(getResources(), R.drawable.key, decodeOptions);
        maxImage = BitmapFactory.decodeResource(getResources(), R.drawable.bg_max, decodeOptions);

        // Runs before initialize so slot 1's data is already set in the emulator; a missing file
        // only logs an IOException, and play starts without it.
        loadState(1);
        emulator.initialize(keyImage, sukimaImage, maxImage, maps[0], maps[2], maps[1], null, 0, getAssets(),
                getIntent().getBooleanExtra("performChuudan",false),
                ((Global)getApplication()).getLanguage().equals("ja"), Build.MODEL);

        // loadState later casts this view to GLSurfaceView, so the layout's view must be both
        // types.
        emuView = (PadListener)findViewById(R.id.emuView);
        emuView.attach(emulator, inputController);

        Intent intent = getIntent();
        loadRequested = intent.getBooleanExtra("load", false);
        // This replaces the menuLaunching value that loadState(1) set above.
        menuLaunching = intent.getBooleanExtra("count", false);

        if (global == null) {
            global = ((Global) getApplication());
        }
        Point screenSize = new Point();
        int sdkInt = Build.VERSION.SDK_INT;

        display.getSize(screenSize);
        // Uses Display.getSize, which can exclude system bars, unlike onConfigurationChanged.
        global.setScreenSize(screenSize);
        global.updateViewport(true);
        buttonSize = new Point();
        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(getResources(), R.drawable.in_manual, opt);

        buttonSize.x = (int)(opt.outWidth * global.getScale() * 1.4f);
        buttonSize.y = (int)(opt.outHeight * global.getScale() * 1.4f);

        // New views have no parent yet, so setupButton is called with duplicate=false.
        manualButton = new ImageView(this);
        titleButton = new ImageView(this);
        saveButton = new ImageView(this);
        loadButton = new ImageView(this);

        setupButton(manualButton, R.drawable.in_manual, R.drawable.in_manual_on,
                1900, 30, buttonSize,false);
        setupButton(titleButton, R.drawable.in_title, R.drawable.in_title_on,
                1900, 180, buttonSize,false);
        setupButton(saveButton, R.drawable.in_save, R.drawable.in_save_on,
                120, 30, buttonSize,false);
        setupButton(loadButton, R.drawable.in_load, R.drawable.in_load_on,
                120, 180, buttonSize,false);

        if (sdkInt >= 28) {
            // Posted to the decor view because root window insets are available only once it is
            // attached.
            getWindow().getDecorView().post(() -> {
                WindowInsets insets = getWindow().getDecorView().getRootWindowInsets();
                if (insets != null) {
                    DisplayCutout cut = insets.getDisplayCutout();
                    if (cut != null) {
                        safeInsetTop = cut.getSafeInsetTop();
                    }
                }
            });
        }

        manualButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Disabled at once so repeated taps do nothing; onResume enables it again.
                manualButton.setEnabled(false);
                if (!menuLaunching) {
                    onPause();
                    clearKeepScreenOn();
                    // menuLaunching is true only while startActivity runs and is then cleared;
                    // menuOpen keeps the other buttons blocked until onResume.
                    menuLaunching = true;
                    Intent intent = new Intent(getApplicationContext(),
                            CountdownActivity.class);
                    intent.putExtra("control",true);
                    startActivity(intent);
                    overridePendingTransition(0, 0);
                    menuLaunching = false;
                    menuOpen = true;
                }
            }
        });
        titleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(!menuOpen) {
                    // Goes through dispatchKeyEvent, so the title menu opens the same way as with
                    // Back, for a result.
                    KeyEvent event = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
                    dispatchKeyEvent(event);
                    // Cleared after the dispatch, which undoes the flag dispatchKeyEvent just set.
                    menuLaunching = false;
                    menuOpen = true;
                }
            }
        });
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(!menuOpen) {
                    onPause();
                    clearKeepScreenOn();
                    Intent intent = new Intent(getApplicationContext(),
                            MoveFromGameActivity.class);
                    // Started without a result, unlike the Back path; the "save" extra selects the
                    // mode of MoveFromGameActivity.
                    intent.putExtra("save",true);
                    startActivity(intent);
                    overridePendingTransition(0, 0);
                    menuOpen = true;
                }
            }
        });
        loadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(!menuOpen) {
                    onPause();
                    clearKeepScreenOn();
                    Intent intent = new Intent(getApplicationContext(),
                            MoveFromGameActivity.class);
                    // The "load" extra selects the load mode of MoveFromGameActivity; nothing
                    // comes back to this activity.
                    intent.putExtra("load",true);
                    startActivity(intent);
                    overridePendingTransition(0, 0);
                    menuOpen = true;
                }
            }
        });
    }
    public void onDestroy() {
        super.onDestroy();
    }
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (isSystemKey(keyCode)) {
            return super.onKeyDown(keyCode, event);
        }
        // Every key that is not a system key goes to the pad input, with a null view.
        return inputController.onKey(null, keyCode, event);
    }
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (isSystemKey(keyCode)) {
            return super.onKeyUp(keyCode, event);
        }
        return inputController.onKey(null, keyCode, event);
    }
    /**
     * Also called directly by the button handlers before a launch: persists Settings, pauses the
     * emulator with 1 and stops rendering; onResume passes 0.
     */
    public void onPause() {
        super.onPause();

        SharedPreferences prefs = getSharedPreferences(
                getString(R.string.pref_key), MODE_PRIVATE);
        Settings.getInstance().save(prefs);

        emulator.pause(1);
        emuView.setRender(false);
    }
    public void onRestart() {
        super.onRestart();
    }
    public void onResume() {
        super.onResume();
        if (global == null) {
            global = ((Global) getApplication());
        }
        // setupWindow starts the emulator and rendering again before the pause flag is cleared.
        setupWindow();
        emulator.pause(0);
        manualButton.setEnabled(true);
        if (loadRequested) {
            onPause();
            clearKeepScreenOn();
            Intent intent = new Intent(getApplicationContext(),
                    CountdownActivity.class);
            // control=false marks this launch as coming from a load request; the manual button
            // sends true.
            intent.putExtra("control",false);

            startActivity(intent);
            overridePendingTransition(0, 0);
            loadRequested = false;
        } else {
            if (menuLaunching) {
                menuLaunching = false;
            }
        }
        // finish() does not return here. The button references and Global it clears are recreated
        // just below, and setup continues.
        if (global.getOrientationLocked()) {
            finish();
            global = ((Global) getApplication());
        }
        // From here the viewport and the buttons are rebuilt with duplicate=true, because the
        // views kept from earlier setup may still be attached.
        global.applyCurrentSize();
        global.updateViewport(true);
        final BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(getResources(), R.drawable.in_manual, opt);

        buttonSize.x = (int)(opt.outWidth * global.getScale() * 1.4f);
        buttonSize.y = (int)(opt.outHeight * global.getScale() * 1.4f);
        if(manualButton==null)manualButton = new ImageView(this);
        if(titleButton==null)titleButton = new ImageView(this);
        if(saveButton==null)saveButton = new ImageView(this);
        if(loadButton==null)loadButton = new ImageView(this);

        setupButton(manualButton, R.drawable.in_manual, R.drawable.in_manual_on,
                1900, 30, buttonSize, true);
        setupButton(titleButton, R.drawable.in_title, R.drawable.in_title_on,
                1900, 180, buttonSize, true);
        setupButton(saveButton, R.drawable.in_save, R.drawable.in_save_on,
                120, 30, buttonSize, true);
        setupButton(loadButton, R.drawable.in_load, R.drawable.in_load_on,
                120, 180, buttonSize, true);

        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_FULLSCREEN |
                        View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                        View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        // Reset here so the buttons work again after returning from any screen.
        menuOpen = false;
        updateLoadButton();
    }
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Both states are saved here so that onCreate can restore them.
        outState.putInt("rensha0_state", renshaStates[0].getState());
        outState.putInt("rensha1_state", renshaStates[1].getState());
    }
    public void onStop() {
        super.onStop();
        // Slot 1 is written whenever the activity stops, and onCreate reads it back on the next
        // start.
        saveState(1);
        emuView.setRender(false);
        clearKeepScreenOn();
        // Keeps Back from opening a menu until onResume clears the flag.
        menuLaunching = true;
    }
    public boolean onTouchEvent(MotionEvent event) {
        // Touches that no view consumed go to the pad input.
        return inputController.onTouch(null, event);
    }
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }
    public void loadState(int idx) {
        try {
            FileInputStream iStream = openFileInput(emulator.getSaveFileName(idx));
            // The buffer is sized by available() and filled by a single read.
            byte[] data = new byte[iStream.available()];
            iStream.read(data);
            iStream.close();
            emulator.setSaveData(idx, data);
            // Slot 1 only hands the bytes to the emulator and flags menuLaunching; other slots
            // also quickLoad and request a redraw.
            if (idx == 1) {
                menuLaunching = true;
            } else {
                emulator.quickLoad(idx);
                GLSurfaceView lView = (GLSurfaceView)emuView;
                lView.requestRender();
            }
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }
    public void saveState(int idx) {
        // Slot 1 is written from the emulator's current save data without a quickSave first.
        if (idx != 1) {
            emulator.quickSave(idx);
        }
        byte[] data = emulator.getSaveData(idx);
        if (data != null) {
            try {
                // Mode 0 is MODE_PRIVATE, so any earlier file for this slot is replaced. When
                // getSaveData returns null, nothing is written.
                FileOutputStream oStream = openFileOutput(emulator.getSaveFileName(idx), 0);
                try {
                    oStream.write(data);
                } finally {
                    oStream.close();
                }
                // updateLoadButton checks only slot 0, so slot 1 writes skip it.
                if (idx != 1) {
                    updateLoadButton();
                }
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }
    }
}
