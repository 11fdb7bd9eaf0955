/*
 * Holds application-wide state shared by the activities: the display language, the current screen
 * size, the 16:9 viewport inside it, a scale relative to a 2208 by 1242 layout, and public flags
 * that the activities set and read. applyCurrentSize reads the size from currentActivity, so
 * setCurrentActivity must run first, and then derives the scale and viewport from that size.
 * updateViewport turns a portrait size to landscape inside the stored Point itself.
 * getLocalizedString resolves strings in the chosen language regardless of the device locale.
 */
package jp.obririx.epjCastlevania1;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.LocaleList;

import java.util.Locale;

public class Global extends Application {
    private String language = "en";
    private float scale = 1.0f;
    private Point screenSize = null;
    private Rect viewport = null;
    private boolean orientationLocked = false;

    private boolean initialized = false;

    private Point designSize = null;

    public BaseActivity currentActivity = null;
    public boolean countdownRunning = false;
    public boolean helpVisible = false;

    public boolean logoShown = false;

    /** Set by the app-end popup; TitleActivity ends the process once it is destroyed. */
    private boolean appEnd = false;
    public boolean closeRequested = false;
    private boolean onDraw = true;

    //現在有効になっているサイズを適用する
    public boolean applyCurrentSize() {

        //画面サイズの取得
        Point currentSize = currentActivity.getScreenSize();

        // Only a landscape size is applied; in portrait the stored size, scale and viewport stay
        // as they were, and both paths return true.
        if (currentSize.x > currentSize.y) {
            //表示サイズを最新の実画面サイズに更新
            setScreenSize(currentSize);

            updateScale();
            updateViewport(false);

            return true;

        }

        return true;
    }

    public boolean applyScreenSize( Point _screenSize ) {
        // When a current activity exists, the passed size is ignored and the activity's own size
        // is used.
        if( currentActivity != null ) return applyCurrentSize();

        setScreenSize( _screenSize );

        // The viewport turns a portrait size to landscape in place, so the scale is taken after it.
        updateViewport(false);
        updateScale();

        return true;
    }

    public void reset() {
        // Clears only the init flag, the scale and the activity link; language, size and viewport
        // are kept.
        initialized = false;

        scale = 1.0f;

        currentActivity = null;
    }

    public String getLanguage() {
        return language;
    }

    public String applyDeviceLanguage() {
        Locale locale = LocaleList.getDefault().get( 0 );
        String langCode = locale.getLanguage();

        // Only Japanese is kept; every other device language falls back to English.
        if( langCode.equals("ja") ) {
            language = "ja";
        }
        else if( langCode.equals("en") ) {
            language = "en";
        }
        else {
            language = "en";
        }

        Locale appLocale = new Locale(language);
        // Also sets the JVM default locale to the chosen language.
        Locale.setDefault(appLocale);
        Configuration config = new Configuration();
        config.setLocale(appLocale);
        createConfigurationContext(config);

        return language;
    }

    public void setLanguage( String _language ) {
        language = _language;
    }

    public void setCurrentActivity( BaseActivity current ) {
        currentActivity = current;
    }

    public void updateViewport(boolean bLandScapeOnly) {
        Rect _vp = new Rect();
        Point _ss = screenSize;
        int x = screenSize.x,
                y = screenSize.y;
        float _ratio = (float)x / (float)y;

        //縦画面だった場合
        if( x < y ) {
            // _ss is the same Point as screenSize, so this swap turns the stored size itself to
            // landscape.
            _ss.x = y;
            _ss.y = x;

            _ratio = (float)y / (float)x;
        }

        // A screen narrower than 16:9 gets bars above and below: 2048x1536 yields _h = (1536 -
        // 1152) / 2 = 192 and a viewport from 0,192 to 2048,1344.
        if( _ratio < 16f/9f ) {
            int _wh = _ss.y;
            int _ww = _ss.x;
            int _h = (int)( (float)_wh - ((float)_ww/16f * 9f) ) / 2;

            _vp.left = 0;
            _vp.right = _ww;
            _vp.top = _h;
            _vp.bottom = _wh - _h;

            BaseActivity.isInitialized = true;
        }
        else if( _ratio >= 16f/9f ) {
            // A screen wider than 16:9 gets bars at the sides: 2400x1080 yields _w = (2400 - 1920)
            // / 2 = 240 and a viewport from 240,0 to 2160,1080.
            int _wh = _ss.y;
            int _ww = _ss.x;
            int _w = (int)( (float)_ww - ((float)_wh/9f * 16f) ) / 2;

            _vp.left = _w;
            _vp.right = _ww - _w;
            _vp.top = 0;
            _vp.bottom = _wh;

            BaseActivity.isInitialized = false;
        }

        viewport = _vp;
    }

    public void updateScale() {
        //画面サイズからスケールを求める
        Point _ws = screenSize;

        // The smaller of the two ratios is taken so the layout fits both ways: 2400x1080 gives
        // 1.087 and 0.870, so the scale is 0.870.
        double _resx = _ws.x / 2208.0;
        double _resy = _ws.y / 1242.0;

        if( _resx > _resy ) scale = (float)_resy;
        else scale = (float)_resx;
    }

    public Rect getViewport() {return viewport;}
    public boolean getOrientationLocked() {return orientationLocked;}
    public Point getScreenSize() {return(screenSize);}
    public boolean isInitialized() {return initialized;}
    public float getScale() { return scale; }
    public void setOrientationLocked(boolean bLock) {orientationLocked = bLock;}
    public boolean isAppEnd() {return appEnd;}
    public void setAppEnd(boolean bEnd) {appEnd = bEnd;}
    public void setOnDraw(boolean bDraw) {onDraw = bDraw;}

    @Override
    public void onCreate() {
        super.onCreate();

        applyDeviceLanguage();

        viewport = new Rect();

        designSize = new Point(2208, 1242);
    }

    @Override
    public void onTerminate() {

        super.onTerminate();

        //画面情報もいったんリセット
        initialized = false;
        orientationLocked = false;
    }

    public void setScreenSize( Point size ) {
        // Storing a size also sets the init flag. The Point is kept by reference, so
        // updateViewport may change it.
        this.screenSize = size;
        initialized = true;
    }
    public void setInitialized( boolean flag ) { this.initialized = flag; }

    public String getLocalizedString( int id ) {
        android.content.res.Resources resources = getResources();
        // Copies the current configuration and overrides only the locale, so the returned text
        // follows the app language.
        Configuration config = new Configuration( resources.getConfiguration() );
        Locale target_locale = new Locale( language );
        config.setLocale(target_locale);
        Context context = getBaseContext().createConfigurationContext(config);

        return context.getString(id);
    }
}
