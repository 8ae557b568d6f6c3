package com.jaldabex.fetalmovement;

import android.app.Activity;

/**
 * 让所有的Activity均继承自BaseActivity
 */
public class BaseActivity extends Activity {
    // 子类不需实现任何方法
}
