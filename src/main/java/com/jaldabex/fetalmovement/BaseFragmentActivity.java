package com.jaldabex.fetalmovement;

import android.support.v4.app.FragmentActivity;

/**
 * 让所有的FragmentActivity均继承自BaseFragmentActivity
 */
public class BaseFragmentActivity extends FragmentActivity {
    // 子类不需实现任何方法
}
