package com.google.zxing.activity;

import android.app.Activity;

// SKELETON: to be written (issue 5)
public class CaptureActivity extends Activity {
}
