/*
 * Asks a version service whether a newer build exists and, if so, offers an upgrade through an
 * installed app store or a browser download. checkUpgrade sends an asynchronous GET for the given
 * channel. Its callbacks run off the UI thread, so every Toast and the dialog are posted back with
 * runOnUiThread. The response is parsed into AppVersion and compared with the installed
 * versionName by compareVersion. Choosing to upgrade opens this app's store page in a known store
 * package, or else opens the download URL and ends the process.
 */
package app.upgrade;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import app.util.AppUtils;

import com.zallarel.camera.R;
import com.zallarel.camera.bean.AppVersion;

import com.alibaba.fastjson.JSON;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class AppUpgrade {

    /**
     * Package names checked by findMarketPackage with List.contains.
     */
    public static List<String> marketPackages = Arrays.asList(new String[]{"com.huawei.appmarket", "com.xiaomi.market", "com.bbk.appstore", "com.tencent.android.qqdownloader","com.android.vending"});



    /**
     * Compares dot-separated numeric versions part by part and returns the first nonzero
     * Integer.compareTo result, so its sign says which is newer: ("2.1.0", "2.0.9") gives 1 at the
     * second part. When oldVer has more parts and the shared ones match, ("2.0.1", "2.0") gives 1.
     * But ("2.0", "2.0.1") gives 0, because the loop stops at the end of oldVer. An empty or
     * non-numeric part makes Integer.valueOf throw NumberFormatException.
     */
    public static int compareVersion(String oldVer, String newVer) {
        String[] vals1 = oldVer.split("\\.");
        String[] vals2 = newVer.split("\\.");
        int i = 0;
        // set index to first non-equal section
        while (i < vals1.length ) {
            boolean newerExist=vals2.length>=(i+1);
            if(!newerExist)
            return 1;
            int result = Integer.valueOf(vals1[i]).compareTo(Integer.valueOf(vals2[i]));
            if (result != 0) {
                return result;
            }
            i++;
        }
        return 0;
    }

    public static void checkUpgrade(final Activity activity, String channel) {
        // The lock covers only building and enqueueing the request. enqueue returns at once, so
        // the callbacks run later, outside it.
        synchronized(AppUpgrade.class) {
            try {

                String versionCheckUrl = "http://server.example:6014/version/" + channel;

                OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
                // Only the connect timeout is set; other timeouts keep OkHttp's defaults.
                clientBuilder.connectTimeout(5L, TimeUnit.SECONDS);
                OkHttpClient client = clientBuilder.build();

                Request.Builder requestBuilder = new Request.Builder();
                requestBuilder.url(versionCheckUrl);
                requestBuilder.method("GET", null);
                Call call = client.newCall(requestBuilder.build());
                call.enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, final IOException e) {
                        e.printStackTrace();
                        // onFailure runs on an OkHttp thread, and the activity's state is checked
                        // there before the toast is posted to its UI thread.
                        if (activity.isDestroyed() || activity.isFinishing()) {
                            return;
                        } else {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(activity, activity.getString(R.string.version_check_fail) + ":" + e.getMessage(), Toast.LENGTH_LONG).show();
                                }
                            });
                        }
                    }

                    @Override
                    public void onResponse(Call call, Response response) {
                        try {
                            // A null body, malformed JSON, a null AppVersion or a
                            // NumberFormatException from compareVersion all land in the catch
                            // below and end as an upgrade_fail toast.
                            final String json = response.body().string();
                            Log.i("HttpList:", "JSON:" + json);
                            final AppVersion appVersion = JSON.parseObject(json, AppVersion.class);

                            Log.i("HttpList:", appVersion.getVersionCode()+":"+ AppUtils.getPackageInfo(activity).versionName);
                            Log.i("HttpList:", "JSON:" + json);
                            // Server version first and installed version second, so a positive
                            // result means the server has a newer build. Equal or older versions
                            // do nothing.
                            if (AppUpgrade.compareVersion(appVersion.getVersionCode(), AppUtils.getPackageInfo(activity).versionName) > 0) {
                                if (activity.isDestroyed() || activity.isFinishing()) {
                                    return;
                                } else {
                                    activity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                                            builder.setTitle(activity.getString(R.string.upgrade_app));
                                            builder.setMessage(activity.getString(R.string.upgrade_to) + ":" + appVersion.getVersionCode());
                                            // Decided when the dialog is built. The click handler
                                            // looks the store up again, and if none is found by
                                            // then, the click does nothing.
                                            final boolean marketFound=findMarketPackage(activity)!=null;
                                            builder.setPositiveButton(activity.getString(R.string.go_upgrade), new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    if (marketFound) {
                                                        Context context=activity;
                                                        String marketPackage = findMarketPackage(context);
                                                        if (marketPackage != null) {
                                                            String currentPackageName = AppUtils.getPackageInfo(context).packageName; // 包名
                                                            try {
                                                                if (!TextUtils.isEmpty(currentPackageName)) {
                                                                    // Opens this app's details page. setPackage below
                                                                    // pins the intent to the store that was found, and
                                                                    // FLAG_ACTIVITY_NEW_TASK allows starting from a
                                                                    // plain Context.
                                                                    Uri uri = Uri.parse("market://details?id=" + currentPackageName);
                                                                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                                                    if (!TextUtils.isEmpty(marketPackage)) {
                                                                        intent.setPackage(marketPackage);
                                                                    }
                                                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                                    context.startActivity(intent);
                                                                }
                                                            } catch (Exception e) {
                                                                // Covers failures such as ActivityNotFoundException
                                                                // when nothing handles the intent; they are reported
                                                                // with an upgrade_fail toast.
                                                                e.printStackTrace();
                                                                Toast.makeText(activity, activity.getString(R.string.upgrade_fail) + ":" + e.getMessage(), Toast.LENGTH_LONG).show();
                                                            }
                                                        }

                                                    }else{
                                                        // Fallback when no known store is installed: the
                                                        // download URL from the version response is opened
                                                        // by any app that handles it.
                                                        Uri uri = Uri.parse(appVersion.getUrl());

                                                        Intent launchBrowser = new Intent(Intent.ACTION_VIEW, uri);


                                                        activity.startActivity(launchBrowser);
                                                        try {
                                                            // Sleeps one second on the UI thread after
                                                            // startActivity, then System.exit ends the process
                                                            // whatever the browser has done.
                                                            Thread.sleep(1000);
                                                        } catch (InterruptedException e) {
                                                            e.printStackTrace();
                                                        }
                                                        Log.e("升级", "需要版本升级");
                                                        System. exit(0) ;
                                                    }


                                                }
                                            });
                                            builder.setNegativeButton(activity.getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    System.out.println("点了取消");
                                                }
                                            });
                                            builder.show();

                                        }
                                    });
                                }
                            }
                        } catch (final Exception e) {
                            Log.e("HttpList", e.toString());
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(activity, activity.getString(R.string.upgrade_fail) + ":" + e.getMessage(), Toast.LENGTH_LONG).show();
                                }
                            });

                        }
                    }

                });
            } catch (Exception e) {
                    // Reached only for errors while setting up the call, such as an invalid URL
                    // built from the channel. This Toast runs on the calling thread, so the caller
                    // must be on a thread with a Looper, normally the UI thread.
                    Log.e("HttpVersionCheck", "", e);
                    Toast.makeText(activity, activity.getString(R.string.communicate_fail_check_network), Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Scans installed packages in the order PackageManager returns them and returns the first one
     * found in marketPackages, or null. With several stores installed, the order of marketPackages
     * does not decide which one wins.
     */
    public static String findMarketPackage(Context context){
        PackageManager packageManager=context.getPackageManager();
        List<PackageInfo> packageInfos=packageManager.getInstalledPackages(0);
        if(packageInfos==null) return null;
        for(int i=0;i<packageInfos.size();i++){
            PackageInfo packageInfo=packageInfos.get(i);
            String packageName=packageInfo.packageName;
            if(marketPackages.contains(packageName)){
                return packageName;
            }
        }
        return null;
    }
}
