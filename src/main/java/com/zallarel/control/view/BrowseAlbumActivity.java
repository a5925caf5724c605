package com.zallarel.control.view;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import app.remote.mqtt.DeviceEvent;
import app.remote.mqtt.MessageListener;
import app.util.AppUtils;

import com.alibaba.fastjson.JSON;

import com.zallarel.camera.MyApplication;
import com.zallarel.camera.R;
import com.zallarel.camera.bean.Photo;
import com.zallarel.camera.bean.PhotoPage;
import com.zallarel.control.view.detail.ScaleImageView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * The camera's album: lists the photos of the last 30 days and shows the tapped one.
 */
public class BrowseAlbumActivity extends AppCompatActivity implements MessageListener {

    public ListView photoList;
    public ScaleImageView photoImage;
    public List<Photo> photos = new ArrayList<>();
    public List<String> rows = new ArrayList<>();
    public ArrayAdapter<String> adapter;
    public boolean clientStarted = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        MyApplication.init();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.browse_album);
        setTitle(R.string.album);

        photoList = findViewById(R.id.listViewPhotos);
        photoImage = findViewById(R.id.imageViewPhoto);
        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, rows);
        photoList.setAdapter(adapter);
        photoList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                MyApplication.controlClient.viewPhoto(photos.get(position).getFileName());
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!clientStarted) {
            MyApplication.controlClient.start(this, this, new Runnable() {
                @Override
                public void run() {
                    long now = System.currentTimeMillis();
                    MyApplication.controlClient.photoPage(now - 30L * 24 * 3600 * 1000, now);
                }
            });
            clientStarted = true;
        }
    }

    @Override
    public void onMessage(String topic, String msg) {
        Map<String, String> map = AppUtils.parseQueryString(msg);
        String type = map.get("type");
        if (DeviceEvent.PHOTO_PAGE.name().equals(type)) {
            PhotoPage page = JSON.parseObject(map.get("page"), PhotoPage.class);
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            photos.clear();
            rows.clear();
            if (page.getList() != null) {
                for (Photo photo : page.getList()) {
                    photos.add(photo);
                    rows.add(photo.getFileName() + "  " + format.format(new Date(photo.getTime())));
                }
            }
            adapter.notifyDataSetChanged();
        } else if (DeviceEvent.VIEW_PHOTO.name().equals(type)) {
            // parseQueryString drops the Base64 '=' padding; the decoder does without it.
            byte[] data = Base64.decode(map.get("photo"), Base64.DEFAULT);
            Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
            photoImage.setImageBitmap(bitmap);
        } else if (DeviceEvent.VIEW_PHOTO_LIMITED.name().equals(type)) {
            AppUtils.showAlertDialog(this, R.drawable.info_warn, getString(R.string.activate_prompt),
                    getString(R.string.inactivated_device_limit));
        }
    }

    @Override
    public void onDestroy() {
        if (MyApplication.controlClient != null) {
            MyApplication.controlClient.disconnect(false);
        }
        MyApplication.browseActive = false;
        super.onDestroy();
    }
}
