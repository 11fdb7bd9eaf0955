/*
 * Shows an emulator core on an OpenGL ES 2.0 surface: attach installs a renderer that passes
 * surface events and each frame, with the current pad state, to the core.
 */
package jp.obririx.epjCastlevania1.common;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;

import app.emulator.EmulatorCore;
import input.PadInput;
import input.PadListener;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class GameView_OpenGL extends GLSurfaceView implements PadListener {

	private EmulatorCore game;
	
	private PadInput padInput;

	public GameView_OpenGL(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * setEGLContextClientVersion has to come before setRenderer, and setRenderer may only be
	 * called once, so attach should run once.
	 */
	@Override
	public void attach(EmulatorCore game, PadInput padInput) {
		this.game = game;

		this.padInput = padInput;
		
        setEGLContextClientVersion(2);
        setRenderer(new GameRenderer());
        setRenderMode(RENDERMODE_WHEN_DIRTY);
	}
	
	@Override
	public void setRender(boolean start) {
		// True redraws continuously; false redraws only when requestRender is called.
		if (start)
			setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);
		else
			setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
	}
	
	class GameRenderer implements GLSurfaceView.Renderer {
		
		int frameCount = 0;

		public void onDrawFrame(GL10 gl) {

			game.drawFrame(padInput.getState());
		}

		public void onSurfaceChanged(GL10 gl, int width, int height) {

    		game.surfaceChanged(width, height);

			game.updateViewport();
		}

		public void onSurfaceCreated(GL10 gl, EGLConfig config) {

			game.surfaceCreated();
		}
	}
}
