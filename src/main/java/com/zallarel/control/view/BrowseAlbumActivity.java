package com.zallarel.control.view;

import android.app.Activity;

// SKELETON: to be written (issue 5)
public class BrowseAlbumActivity extends Activity {
}
