package com.dallatro.publisher.activity;

import android.app.Activity;

/**
 * sdk所有界面的基类
 */
public class BaseActivity extends Activity {
}
