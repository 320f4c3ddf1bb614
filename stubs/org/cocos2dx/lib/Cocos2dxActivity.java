/*
 * Stand-in for the Cocos2d-x engine's activity, which no registry serves: it only gives the game
 * its GL surface. No native library, renderer or scene is loaded.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.opengl.GLSurfaceView;
import android.os.Bundle;

public class Cocos2dxActivity extends Activity {
    private GLSurfaceView glSurfaceView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
    }

    public void init() {
        glSurfaceView = new GLSurfaceView(this);
        setContentView(glSurfaceView);
    }

    public GLSurfaceView getGLSurfaceView() {
        return glSurfaceView;
    }
}
