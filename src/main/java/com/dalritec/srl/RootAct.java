/*
 * A base activity that creates the shared Handler and records the screen size; subclasses must
 * call super.onCreate before using either.
 */
package com.dalritec.srl;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;

import com.dalritec.srl.util.Tools;

public abstract class RootAct extends Activity {

    protected Handler mHandler;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 初始化Handler
        mHandler = new Handler();
        // 首先获得屏幕尺寸
        Tools.getScreenSize(this);
    }
}
