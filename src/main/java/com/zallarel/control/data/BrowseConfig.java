package com.zallarel.control.data;

import android.content.Context;
import android.content.SharedPreferences;


import com.alibaba.fastjson.JSON;
import com.zallarel.camera.MyApplication;

/**
 * The remote app's device id and password, stored as JSON under "browse" in the "Data"
 * preferences, the way Config keeps itself.
 */
public class BrowseConfig {
    public String devId;
    public String devPwd;

    public static BrowseConfig browseConfig;

    public static BrowseConfig getBrowseConfig() {
        if (browseConfig == null) {
            String json = MyApplication.appContext.getSharedPreferences("Data", Context.MODE_PRIVATE)
                    .getString("browse", null);
            browseConfig = json == null ? new BrowseConfig() : JSON.parseObject(json, BrowseConfig.class);
        }
        return browseConfig;
    }

    public String getDevId() {
        return devId;
    }

    public String getDevPwd() {
        return devPwd;
    }

    public void setDevId(String devId) {
        this.devId = devId;
    }

    public void setDevPwd(String devPwd) {
        this.devPwd = devPwd;
    }

    public boolean isNotFull() {
        return devId == null || devId.equals("") || devPwd == null || devPwd.equals("");
    }

    public void save(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("Data", Context.MODE_PRIVATE);
        sharedPreferences.edit().putString("browse", JSON.toJSONString(this)).commit();
    }
}
