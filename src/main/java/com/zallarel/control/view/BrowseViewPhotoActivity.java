package com.zallarel.control.view;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import app.browse.FrameReceiver;

import com.zallarel.camera.R;
import com.zallarel.control.view.detail.ScaleImageView;

/**
 * The last photo taken on the remote screen, full size; it can be dragged and pinch-zoomed.
 */
public class BrowseViewPhotoActivity extends AppCompatActivity {

    public ScaleImageView photoImage;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.browse_view_photo);
        photoImage = findViewById(R.id.imageViewPhoto);
        photoImage.setImageBitmap(FrameReceiver.lastBitmap);
    }
}
