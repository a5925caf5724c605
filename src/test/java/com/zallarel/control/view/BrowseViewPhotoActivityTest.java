package com.zallarel.control.view;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;

import app.browse.FrameReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BrowseViewPhotoActivityTest {

    @Test
    public void showsLastPhotoAndDragMovesIt() {
        FrameReceiver.lastBitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        Intent intent = new Intent("com.zallarel.control.view.BrowseViewPhotoActivity");
        assertEquals(BrowseViewPhotoActivity.class.getName(),
                RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0).activityInfo.name);
        BrowseViewPhotoActivity activity = Robolectric.buildActivity(BrowseViewPhotoActivity.class, intent).setup().get();
        assertSame(FrameReceiver.lastBitmap, ((BitmapDrawable) activity.photoImage.getDrawable()).getBitmap());

        activity.photoImage.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        activity.photoImage.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 30, 25, 0));
        float[] values = new float[9];
        activity.photoImage.getImageMatrix().getValues(values);
        assertArrayEquals(new float[]{1, 0, 20, 0, 1, 15, 0, 0, 1}, values, 0.01f);
    }
}
