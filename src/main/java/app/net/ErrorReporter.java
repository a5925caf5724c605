/*
 * Reports errors over HTTP and installs a process-wide crash handler that reports before exiting.
 * reportError flattens the stack trace and gathers the device, app version, channel, role and
 * current config as JSON. It hands them to AppUtils.httpPostJson, and the optional callback runs
 * on both success and failure. The crash handler passes a callback that notifies the shared lock,
 * then blocks on that lock so the process stays alive while the report is in flight.
 */
package app.net;

import android.os.Build;
import android.util.Log;

import app.util.AppUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;

import com.zallarel.camera.MyApplication;
import com.zallarel.camera.bean.Config;
import com.zallarel.camera.bean.JsonResponse;

import java.util.HashMap;
import java.util.Map;

public class ErrorReporter {
    /**
     * Monitor shared by the crash handler's wait and the report callback's notifyAll.
     */
    public static Object lock=new Object();
public   static void reportError(String errMsg,StackTraceElement[] errLoc,final Runnable onComplete){
        if(errMsg==null){
            return;
        }
        try {

            // Each frame becomes class:method:line plus a newline. errLocv stays null when there
            // are no frames and is sent as null.
            String errLocv = null;
            if (errLoc != null) for (StackTraceElement s : errLoc) {
                errLocv = (errLocv == null ? "" : errLocv) + (s.getClassName() + ":" + s.getMethodName() + ":" + s.getLineNumber() + "\n");
            }
            Map<String, String> parameters = new HashMap();
            String deviceInfo = "manufacturer=" + Build.MANUFACTURER + "&devModel=" + Build.MODEL + "&os=" + Build.VERSION.RELEASE + "&ver=" + AppUtils.getPackageInfo(MyApplication.appContext).versionName + "&channel=" + MyApplication.channel.name() + "&DEV_ROLE="+MyApplication.mode;

            parameters.put("devId", AppUtils.getDeviceCode());
            parameters.put("errLoc", errLocv);
            parameters.put("errMsg", errMsg);
            parameters.put("deviceInfo", deviceInfo);
            parameters.put("configData", Config.getConfig() == null ? "null" : JSON.toJSONString(Config.getConfig()));

            AppUtils.httpPostJson(
                    "http://server.example:6014/error/report",
                    parameters,
                    new HttpCallback<JsonResponse<Object>>() {
                        @Override
                        public void onSuccess(JsonResponse<Object> obj) {
                            if (onComplete != null)
                                onComplete.run();
                        }

                        @Override
                        public void onFailure(String errMsg) {
                            Log.e("ErrorReportUtil", "onFailure:" + errMsg);
                            if (onComplete != null)
                                onComplete.run();
                        }
                    },
                    new TypeReference<JsonResponse<Object>>() {
                    });
        } catch (Exception e) {
            // Any exception while building or sending the report is swallowed here, and onComplete
            // is then never called.
            e.printStackTrace();
        }
    }

    public static void installCrashHandler(){
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {

            @Override
            public void uncaughtException(Thread t, final Throwable e) {
                try {
                    reportExceptionWithCallback(e.toString(), e, new Runnable() {
                        @Override
                        public void run() {
                            synchronized (lock){

                                lock.notifyAll();


                            }

                        }
                    });

                } catch (Exception e1) {
                    e1.printStackTrace();
                }
                synchronized (lock) {
                    try {
                        // Bounded to 10 seconds, so the process still exits if the report callback
                        // never fires.
                        lock.wait(10000);
                    } catch (InterruptedException ee) {
                        ee.printStackTrace();
                    }
                }
                MyApplication.instance.exitApp();
                System.exit(0);
            }
        });
    }




    /**
     * The sent message is the given text, a comma, then the exception's message. The crash handler
     * passes e.toString(), so IllegalStateException("x") yields java.lang.IllegalStateException:
     * x,x.
     */
    public static void reportException(String message,Exception e){
        reportError(message + "," + e.getMessage(),e.getStackTrace(),null);
    }
    public static void reportExceptionWithCallback(String message,Throwable e,Runnable runnable){
        reportError(message + "," + e.getMessage(),e.getStackTrace(),runnable);
    }

}
