/*
 * Holds the app's user settings and keeps them in Android SharedPreferences as JSON built by
 * fastjson. An instance goes into the "Data" file under key "json" through save, and getConfig
 * reads it back or falls back to getDefaultConfig. The static list of AdvancedConfig entries lives
 * in the same file under "AdvancedConfig", loaded lazily by getAdvancedConfigList and written by
 * saveAdvancedConfigList. Activation and agreement flags are kept apart in the "CONFIG" file.
 * Every static helper goes through MyApplication.appContext, so it must be set before they are
 * called.
 */
package com.zallarel.camera.bean;

import android.content.Context;
import android.content.SharedPreferences;

import app.camera.RotationMode;

import com.alibaba.fastjson.JSON;
import com.zallarel.camera.MyApplication;

import java.util.ArrayList;
import java.util.List;

public class Config {
    public static final String SHARED_PREFERENCES = "CONFIG";

    /**
     * Default relay host that exchangeHost starts with; exchangeHostName is the label paired with
     * it.
     */
    public static final String HTTP_HOST = "relay-server.example";

    public static final int NOT_REMOVE_PICTURE = -1; //不清理

    /**
     * Three quality levels stored in photoQuantity, with MIDDLE as the default in both the field
     * and getDefaultConfig.
     */
    public static final int PHOTO_QUANTITY_HIGH = 1; //图集质量：高、中、低
    public static final int PHOTO_QUANTITY_MIDDLE = 2;
    public static final int PHOTO_QUANTITY_LOW = 3;

    public String exchangeHostName = "Auto 自动";
    public String exchangeHost = HTTP_HOST; //中转服务器host
    /**
     * Stores the degree value of a RotationMode; RAuto is the default.
     */
    public Integer rotate = RotationMode.RAuto.degrees; //默认自动旋转

    public Boolean frontCamera = false; //是否使用前置摄像头

    public Boolean photoTimerFlag = false; //定时拍照标识
    public Integer photoTimerPeriod = 5; //拍照间隔
    public String periodUnit = "min"; //定时拍照间隔的单位

    public int remainDays = NOT_REMOVE_PICTURE; //number=n<0不清理

    //自动对焦按钮的屏幕占比
    public Float xPercent = 0.5f;
    public Float yPercent = 0.5f;

    /**
     * Static, so one list is shared by the whole process; it is persisted on its own under the
     * "AdvancedConfig" key rather than through save.
     */
    public static List<AdvancedConfig> advancedConfigList;

    //客户端控制相关
    public boolean remoteFlag = false; //是否被客户端控制中
    public boolean saveRemotePhoto = true; //响应客户端拍照命令时：是否保存照片到相册
    public String pwd = "123456"; //配对码，默认123456
    public Boolean lanModel = false; //lan联机模式

    public int photoQuantity = PHOTO_QUANTITY_MIDDLE; //图集质量

    /**
     * Cached instance that getConfig checks first; nothing in this class assigns it.
     */
    public static Config config;

    /**
     * Synchronized so concurrent first calls parse the stored list only once. With nothing stored
     * it yields a one-element list holding a default AdvancedConfig, so callers get at least one
     * entry in that case; that default list is not persisted until saveAdvancedConfigList runs.
     */
    public static synchronized List<AdvancedConfig> getAdvancedConfigList(){
        if(advancedConfigList == null){
            SharedPreferences sharedPreferences = MyApplication.appContext.getSharedPreferences(
                    "Data", Context.MODE_PRIVATE);
            String advancedConfigJson = sharedPreferences.getString("AdvancedConfig", null);
            if(advancedConfigJson == null) {
                advancedConfigList = new ArrayList<>();
                advancedConfigList.add(new AdvancedConfig());
            }else{
                advancedConfigList = JSON.parseArray(advancedConfigJson, AdvancedConfig.class);
            }
        }
        return advancedConfigList;
    }

    /**
     * Returns the cached static instance if present; otherwise it parses the stored JSON into a
     * new Config on each call without storing it in the static field. If no JSON has been saved it
     * returns a fresh default, which is not saved either.
     */
    public static Config getConfig(){
        Config config = Config.config;
        if(config == null) {
            SharedPreferences sharedPreferences = MyApplication.appContext.getSharedPreferences("Data", Context.MODE_PRIVATE);
            String configJson = sharedPreferences.getString("json", null);
            if(configJson == null){
                return getDefaultConfig();
            }
            config = JSON.parseObject(configJson, Config.class);
        }
        return config;
    }

    /**
     * Sets the same values the field initializers already give; fields it does not touch, such as
     * exchangeHost, periodUnit and saveRemotePhoto, keep their initializer values.
     */
    public static Config getDefaultConfig(){ //生成新的默认Config
        Config config = new Config();
        config.setFrontCamera(false);
        config.setRotate(RotationMode.RAuto.degrees);
        config.setPhotoTimerFlag(false);
        config.setPhotoTimerPeriod(5);
        config.setRemainDays(NOT_REMOVE_PICTURE);

        config.setxPercent(0.5f);
        config.setyPercent(0.5f);

        config.setRemoteFlag(false);
        config.setPwd("123456");
        config.setLanModel(false);
        config.setPhotoQuantity(PHOTO_QUANTITY_MIDDLE);
        return config;
    }

    /**
     * Raw stored JSON, or null if save has never run.
     */
    public static String getPersistJson(){
        return MyApplication.appContext.getSharedPreferences("Data", Context.MODE_PRIVATE)
                .getString("json", null);
    }

    //是否激活过应用
    public static boolean isActivited() {
        // Reads from the "CONFIG" file, not "Data"; false until markActivited has stored true.
        SharedPreferences sharedPreferences = MyApplication.appContext.getSharedPreferences(Config.SHARED_PREFERENCES, Context.MODE_PRIVATE);
        return sharedPreferences.getBoolean("activited", false);
    }

    //是否阅读并同意了使用协议
    public static boolean isAgree() {
        // False until markAgree has stored true.
        SharedPreferences sharedPreferences = MyApplication.appContext.getSharedPreferences(Config.SHARED_PREFERENCES, Context.MODE_PRIVATE);
        return sharedPreferences.getBoolean("agree", false);
    }

    public static void markActivited() {
        SharedPreferences sharedPreferences = MyApplication.appContext.getSharedPreferences(Config.SHARED_PREFERENCES, Context.MODE_PRIVATE);
        // commit writes synchronously; nothing in this class resets the flag to false.
        sharedPreferences.edit().putBoolean("activited", true).commit();
    }

    public static void markAgree() {
        SharedPreferences sharedPreferences = MyApplication.appContext.getSharedPreferences(Config.SHARED_PREFERENCES, Context.MODE_PRIVATE);
        sharedPreferences.edit().putBoolean("agree", true).commit();
    }

    /**
     * Writes whatever list the static field holds, so callers edit the list from
     * getAdvancedConfigList first, then call this.
     */
    public static void saveAdvancedConfigList(){
        SharedPreferences sharedPreferences = MyApplication.appContext.getSharedPreferences("Data", Context.MODE_PRIVATE);
        sharedPreferences.edit()
                .putString("AdvancedConfig", JSON.toJSONString(advancedConfigList))
                .commit();
    }

    /**
     * Updates both fractions and at once persists the whole Config, so any other unsaved changes
     * on this instance are written too.
     */
    public void changeAutoFocusPercent(float xPercent, float yPercent){
        this.xPercent = xPercent;
        this.yPercent = yPercent;

        //也保存到数据里
        save(MyApplication.appContext);
    }

    public String getExchangeHost() {
        return exchangeHost;
    }

    public String getExchangeHostName() {
        return exchangeHostName;
    }

    public Boolean getFrontCamera() {
        return frontCamera;
    }

    public Boolean getLanModel() {
        return lanModel;
    }

    public String getPeriodUnit() {
        return periodUnit;
    }

    public int getPhotoQuantity() {
        return photoQuantity;
    }

    public Boolean getPhotoTimerFlag() {
        return photoTimerFlag;
    }

    public Integer getPhotoTimerPeriod() {
        return photoTimerPeriod;
    }

    public String getPwd() {
        return pwd;
    }

    public int getRemainDays() {
        return remainDays;
    }

    public boolean getRemoteFlag() {
        return remoteFlag;
    }

    public Integer getRotate() {
        return rotate;
    }

    public Float getxPercent() {
        return xPercent;
    }

    public Float getyPercent() {
        return yPercent;
    }

    /**
     * True when the pairing code is null or empty; a default Config holds "123456", so it returns
     * false.
     */
    public boolean isNotFull(){
        return this.pwd == null || this.pwd.equals("");
    }

    public boolean isSaveRemotePhoto(){
        return saveRemotePhoto;
    }

    /**
     * Serializes this whole instance to JSON and replaces the value under "json" in the "Data"
     * file, which getConfig and getPersistJson read.
     */
    public void save(Context context){
        //save
        SharedPreferences sharedPreferences = context.getSharedPreferences("Data", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("json", JSON.toJSONString(this));
        editor.commit();
    }

    public void setExchangeHost(String exchangeHost) {
        this.exchangeHost = exchangeHost;
    }

    public void setExchangeHostName(String exchangeHostName) {
        this.exchangeHostName = exchangeHostName;
    }

    public void setFrontCamera(Boolean frontCamera) {
        this.frontCamera = frontCamera;
    }

    public void setLanModel(Boolean lanModel) {
        this.lanModel = lanModel;
    }

    public void setPeriodUnit(String periodUnit) {
        this.periodUnit = periodUnit;
    }

    public void setPhotoQuantity(int photoQuantity) {
        this.photoQuantity = photoQuantity;
    }

    public void setPhotoTimerFlag(Boolean photoTimerFlag) {
        this.photoTimerFlag = photoTimerFlag;
    }

    public void setPhotoTimerPeriod(Integer photoTimerPeriod) {
        this.photoTimerPeriod = photoTimerPeriod;
    }

    public void setPwd(String pwd) {
        this.pwd = pwd;
    }

    public void setRemainDays(int remainDays) {
        this.remainDays = remainDays;
    }

    public void setRemoteFlag(boolean remoteFlag) {
        this.remoteFlag = remoteFlag;
    }

    public void setRotate(Integer rotate) {
        this.rotate = rotate;
    }

    public void setSaveRemotePhoto(boolean saveRemotePhoto){
        this.saveRemotePhoto = saveRemotePhoto;
    }

    public void setxPercent(Float xPercent) {
        this.xPercent = xPercent;
    }

    public void setyPercent(Float yPercent) {
        this.yPercent = yPercent;
    }
}
