/*
 * Stand-in for the Cocos2d-x engine's Cocos2dxActivity (the engine is not served): an Activity
 * that creates the game view through onCreateView() and shows it. No engine runs behind it.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.os.Bundle;

public class Cocos2dxActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(onCreateView());
    }

    /**
     * Unlike Cocos2d-x, sets no renderer.
     */
    public Cocos2dxGLSurfaceView onCreateView() {
        return new Cocos2dxGLSurfaceView(this);
    }
}
