/*
 * Shows a popup with the terms of use, or with the license text in license mode, and a scrollable
 * body that can be opened over it. The intent extra "check_box", which defaults to true, adds an
 * agree checkbox, and "license_mode" opens the license body at once. Whether the body is open is
 * read from the visibility of bodyTitleText. The open button only opens the body. The OK button
 * closes the body, leaves the screen, or, with the box checked, saves the agreement under
 * "kiyaku_doui" and moves to TitleActivity. Orientation and size changes rebuild the layout
 * through onCreate(null), after which the checkbox image is repainted from checkBoxChecked.
 */
package jp.obririx.epjCastlevania1;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

public class KiyakuActivity extends BaseActivity {
    private Bitmap popupBitmap = null;

    /**
     * Kept across rebuilds, because onCreate never resets it; the checkbox image is reapplied from
     * it after a rebuild, a resume and a focus gain.
     */
    private boolean checkBoxChecked = false;
    /**
     * Copy of the "check_box" extra, refreshed on every onCreate.
     */
    private boolean checkBoxEnabled = false;
    private boolean detailsShown = false;

    /**
     * Null when the checkbox is disabled.
     */
    private ImageButton checkBox = null;

    /**
     * In license mode the title and body show the license text and the body starts open.
     */
    private boolean licenseMode = false;

    @Override
    public void finish() {
        super.finish();

        //ポップアップ画像を開放
        if (popupBitmap != null) {
            popupBitmap.recycle();
            popupBitmap = null;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);

        boolean bLock = gameGlobal.getOrientationLocked();

        //縦画面ではなく、回転が確定していない場合のみ作り直す
        if( (configuration.orientation != Configuration.ORIENTATION_PORTRAIT) && (bLock == false) ) {
            // The rebuilt checkbox starts with the unchecked image, so the saved state is applied
            // again after onCreate.
            boolean checked = checkBoxChecked;
            onCreate(null);

            if( checkBox != null ) {
                if( checked == true ) {
                    checkBox.setBackground( getDrawable(R.drawable.check_box_check) );
                }
                else {
                    checkBox.setBackground( getDrawable(R.drawable.check_box) );
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        Intent intent = getIntent();

        // Defaults to true, so a launch without the extra asks for agreement.
        checkBoxEnabled = intent.getBooleanExtra("check_box", true);

        licenseMode = intent.getBooleanExtra("license_mode", false);

        SharedPreferences pref = getSharedPreferences ("kiyaku_doui", Activity.MODE_PRIVATE);

        //同意チェックボックスが有効なときのみ同意確認を行う
        if( (checkBoxEnabled == true) && (pref.getBoolean("kiyaku_doui", false)) ) {
            // A saved agreement skips this screen: the global init flag is cleared, TitleActivity
            // is started and this activity is finished.
            gameGlobal.setInitialized( false );
            startActivity(new Intent(getApplicationContext(), TitleActivity.class));
            finish();
        }

        Rect imageRect = new Rect();

        //タイトル画面サイズを元に背景要素を配置していく
        loadImageSize(resources, R.drawable.title_popup, true );
        // Centers the popup within the viewport horizontally and on the full screen vertically: a
        // viewport from 240 to 2160 and a 1600-wide image give (1920 - 1600) / 2 + 240 = 400.
        offsetX = (gameGlobal.getViewport().right - imageSize.x - gameGlobal.getViewport().left) >> 1;
        offsetX += gameGlobal.getViewport().left;
        offsetY = (gameGlobal.getScreenSize().y >> 1) - (imageSize.y >> 1);

        // Requests a bitmap at half the measured size; the image view below stretches it back to
        // the full size with FIT_XY.
        popupBitmap = loadScaledBitmap( resources, R.drawable.title_popup, imageSize.x >> 1, imageSize.y >> 1);
        // As everywhere in these activities, the rect holds left, top, width and height rather
        // than right and bottom.
        imageRect.set( (int)offsetX, (int)offsetY, imageSize.x, imageSize.y);

        ImageView popupImage = addImage( popupBitmap, imageRect, ImageView.ScaleType.FIT_XY, false);

        loadImageSize(resources, R.drawable.title_popup, false );
        imageRect.set(0, 50, imageSize.x, imageSize.y);
        // Shown only while the body is closed; the open button and the OK button swap it with
        // bodyTitleText.
        TextView titleText = addText( imageRect, Gravity.CENTER_HORIZONTAL, Color.WHITE, textSize, R.string.title_kiyaku_button, true );

        // This body title replaces titleText while the text is open. Only one of the two is visible
        // at a time.
        TextView bodyTitleText;

        //ライセンスモードの場合はタイトルを切り替え
        if( licenseMode == true ) {
            bodyTitleText = addText(imageRect, Gravity.CENTER_HORIZONTAL, Color.WHITE, textSize, R.string.content_license_title, true);
        }
        else {
            bodyTitleText = addText(imageRect, Gravity.CENTER_HORIZONTAL, Color.WHITE, textSize, R.string.content_kiyaku_honbun_title, true);
        }

        //規約確認ボタンの追加
        loadImageSize( resources, R.drawable.kiyaku_button, false );
        imageRect.set(115, 180, imageSize.x, imageSize.y);
        // The label added next reuses this rect, so its centered text sits on the button.
        ImageButton kiyakuButton = addButton( R.drawable.kiyaku_button, imageRect, true );

        //規約確認ボタンの文字列を設定
        TextView kiyakuText = addText( imageRect, Gravity.CENTER, Color.WHITE, textSize, R.string.content_kiyaku, true );

        //チェックボックスの追加
        if( checkBoxEnabled == true ) {
            imageRect.set(115, 600, 101, 90);
            checkBox = addButton(R.drawable.check_box, imageRect, true);
            checkBox.setVisibility(View.VISIBLE);

            //チェックボックスのテキスト
            imageRect.set(225, 615, 900, 100);
            TextView checkText = addText(imageRect, Gravity.START, Color.WHITE, textSize, R.string.content_doui, true);


            //ボタンを押したときのチェックボックス切り替え
            checkBox.setOnClickListener(
                    new View.OnClickListener() {
                        public void onClick(View view) {
                            if( checkBoxChecked == true ) {
                                view.setBackground(getDrawable(R.drawable.check_box));
                                checkBoxChecked = false;
                            }
                            else {
                                view.setBackground(getDrawable(R.drawable.check_box_check));
                                checkBoxChecked = true;
                            }
                        }
                    }
            );
        }
        else {
            checkBox = null;
        }

        //OKボタンの追加
        loadImageSize( resources, R.drawable.title_kiyaku_ok, false );
        imageRect.set(330, 760, imageSize.x, imageSize.y);
        // Its label likewise reuses the same rect and is centered on the button.
        ImageButton okButton = addButton( R.drawable.title_kiyaku_ok, imageRect, true );

        //OKボタンの文字列を設定
        TextView okText = addText( imageRect, Gravity.CENTER, Color.WHITE, textSize, R.string.content_kiyaku_ok, true );


        //スクロールさせる規約本文枠の追加
        loadImageSize(resources, R.drawable.kiyaku_honbun_window, true );
        ScrollView honbun = new ScrollView( this );
        // Positioned from the popup origin with offsets multiplied by the current scale, so it
        // keeps its place within the popup on any screen size.
        honbun.setTranslationX( (float)( offsetX + (50 * scale) ) );
        honbun.setTranslationY( (float)( offsetY + (150 * scale) ) );
        honbun.setScrollbarFadingEnabled( false );
        honbun.setBackgroundResource( R.drawable.kiyaku_honbun_window );

        //スクロールさせる規約本文の追加
        TextView honbunText = new TextView( this );

        if( licenseMode == true ) {
            // The body text goes through getLocalizedString so it follows the app language rather
            // than the device locale.
            honbunText.setText( gameGlobal.getLocalizedString( R.string.content_license_honbun ) );
        }
        else {
            honbunText.setText( gameGlobal.getLocalizedString( R.string.content_kiyaku_honbun ) );
        }

        honbunText.setTextColor( Color.WHITE );
        honbunText.setTextSize( TypedValue.COMPLEX_UNIT_PX, (float)textSize );

        honbun.addView( honbunText );
        honbunText.setTypeface( Typeface.create( Typeface.SANS_SERIF, Typeface.NORMAL ) );
        // Padding is scaled like the positions; the extra right padding on the text keeps it clear
        // of the scrollbar, which never fades.
        honbun.setPadding( (int)(20 * scale), (int)(20 * scale), (int)(20 * scale), (int)(20 * scale) );
        honbunText.setPaddingRelative( 0, 0, (int)(10 * scale), 0 );

        // Sized to the body window image measured above.
        rootLayout.addView( honbun, imageSize.x, imageSize.y );

        // Hidden by default. The buttons test bodyTitleText's visibility to know whether the text is
        // open.
        honbun.setVisibility( View.INVISIBLE );
        honbunText.setVisibility( View.INVISIBLE );
        bodyTitleText.setVisibility( View.INVISIBLE );

        //ライセンスモードの場合は同意書面を開いておく
        if( licenseMode == true ) {
            // The checkbox and the open button are hidden as well, matching what the open button
            // does.
            honbun.setVisibility( View.VISIBLE );
            bodyTitleText.setVisibility( View.VISIBLE );
            honbunText.setVisibility( View.VISIBLE );
            titleText.setVisibility( View.INVISIBLE );

            if( checkBoxEnabled == true ) {
                if (checkBox != null) {
                    checkBox.setVisibility(View.INVISIBLE);
                }
            }
            kiyakuButton.setVisibility( View.INVISIBLE );
            kiyakuText.setVisibility( View.INVISIBLE );
        }

        kiyakuButton.setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View view) {
                        detailsShown = !detailsShown;

                        // Only opens the body; closing it is left to the OK button.
                        if( bodyTitleText.getVisibility() == View.INVISIBLE ) {
                            honbun.setVisibility( View.VISIBLE );
                            bodyTitleText.setVisibility( View.VISIBLE );
                            honbunText.setVisibility( View.VISIBLE );
                            titleText.setVisibility( View.INVISIBLE );
                            if( checkBoxEnabled == true ) {
                                if (checkBox != null) {
                                    checkBox.setVisibility(View.INVISIBLE);
                                }
                            }
                            kiyakuButton.setVisibility( View.INVISIBLE );
                            kiyakuText.setVisibility( View.INVISIBLE );
                        }
                    }
                });

        okButton.setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View view) {
                        // Without a checkbox, OK leaves the screen when the body is closed or in
                        // license mode; when the body is open it also restores the popup views.
                        if( checkBoxEnabled == false ) {
                            //本文が閉じているか、ライセンス表記モードの場合は画面を閉じる
                            if( (bodyTitleText.getVisibility() == View.INVISIBLE) || licenseMode ) {
                                transitionTo(rootLayout, 60, null);
                                // Releases the popup bitmap right away instead of waiting for
                                // finish().
                                if( !popupBitmap.isRecycled() ) {
                                    popupBitmap.recycle();
                                    popupBitmap = null;
                                }
                                overridePendingTransition(0, 0);
                                finish();
                                System.gc();
                            }

                            //規約本文を開いているときは閉じる
                            if( bodyTitleText.getVisibility() == View.VISIBLE ) {
                                honbun.setVisibility(View.INVISIBLE);
                                bodyTitleText.setVisibility(View.INVISIBLE);
                                honbunText.setVisibility(View.INVISIBLE);
                                titleText.setVisibility( View.VISIBLE );
                                if( checkBoxEnabled == true ) {
                                    checkBox.setVisibility(View.VISIBLE);
                                }
                                kiyakuButton.setVisibility( View.VISIBLE );
                                kiyakuText.setVisibility( View.VISIBLE );
                                return;
                            }
                        } else {
                                //規約本文を開いているときは閉じる
                                if( bodyTitleText.getVisibility() == View.VISIBLE ) {
                                    // With a checkbox, an open body is always closed first, so
                                    // agreeing takes a second press.
                                    honbun.setVisibility( View.INVISIBLE );
                                    bodyTitleText.setVisibility( View.INVISIBLE );
                                    honbunText.setVisibility( View.INVISIBLE );
                                    titleText.setVisibility( View.VISIBLE );
                                    if( checkBoxEnabled == true ) {
                                        checkBox.setVisibility(View.VISIBLE);
                                    }
                                    kiyakuButton.setVisibility( View.VISIBLE );
                                    kiyakuText.setVisibility( View.VISIBLE );
                                    return;
                                }

                                // Nothing happens while the box is unchecked; the user must tick
                                // it before OK moves on.
                                if( (checkBoxEnabled == true) && (bodyTitleText.getVisibility() == View.INVISIBLE) ) {
                                    if( checkBoxChecked == true ) {
                                        //同意したので、同意状況を保存
                                        SharedPreferences.Editor editor = pref.edit();
                                        editor.putBoolean("kiyaku_doui", true);
                                        // commit() writes synchronously, so the agreement is
                                        // stored before the transition starts.
                                        editor.commit();

                                        //次へ進む
                                        transitionTo(rootLayout, 60, TitleActivity.class);
                                    }
                                }
                            }
                    }
                });
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Compares the activity's current size with the stored one; a change rebuilds the layout
        // for the new size unless orientation is locked.
        Point resumeSize = getScreenSize();

        //サイズに変更があった場合
        if( (gameGlobal.getScreenSize().x != resumeSize.x) ||
                (gameGlobal.getScreenSize().y != resumeSize.y) ) {

            //回転が確定していないときだけ再描画
            if( gameGlobal.getOrientationLocked() == false ) {
                //新しいサイズを更新する
                gameGlobal.setScreenSize(resumeSize);

                // setScreenSize sets the init flag, so it is cleared again right after.
                gameGlobal.setInitialized( false );

                onCreate(null);
            }
        }

        // The checkbox image is repainted from the stored state whether or not a rebuild happened.
        if( checkBox != null ) {
            if( checkBoxChecked == true ) {
                checkBox.setBackground( getDrawable(R.drawable.check_box_check) );
            }
            else {
                checkBox.setBackground( getDrawable(R.drawable.check_box) );
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onWindowFocusChanged( boolean hasFocus ) {
        super.onWindowFocusChanged( hasFocus );

        //フォーカスを得たらチェックボックスの表示を更新する
        if( hasFocus == true ) {
            if( checkBoxChecked == true ) {
                if( checkBox != null ) {
                    checkBox.setBackground( getDrawable(R.drawable.check_box_check) );
                }
            }
            else {
                if( checkBox != null ) {
                    checkBox.setBackground( getDrawable(R.drawable.check_box) );
                }
            }
        }
    }
}
