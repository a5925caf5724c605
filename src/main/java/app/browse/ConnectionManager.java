/*
 * Keeps one TCP connection, either to BrowseConnectActivity.exchangeIp or to a given host, and
 * supervises it. startCapture tears down the old socket and runs connect on the executor. connect
 * opens the socket, sends a login payload when no host was given, and hands the socket to a new
 * FrameReceiver thread. A timer started by the constructor checks every second for a dropped
 * socket or stalled frames, then reconnects or restarts the capture and toggles the activity's
 * connecting dialog. The socket, receiver and active fields are shared by the caller, the executor
 * thread and the timer thread.
 */
package app.browse;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.util.Log;

import app.util.AppUtils;

import com.zallarel.camera.MyApplication;
import com.zallarel.camera.R;
import com.zallarel.control.data.BrowseConfig;
import com.zallarel.control.view.detail.BrowseMainActivity;
import com.zallarel.control.view.list.BrowseConnectActivity;
import com.google.android.material.snackbar.Snackbar;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.Charset;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ConnectionManager {
    public Timer watchdogTimer;
    /**
     * Three core threads with an unbounded queue: once three connect tasks are running, further
     * ones wait in the queue.
     */
    public Executor executor = new ThreadPoolExecutor(3, 200, 10,
            TimeUnit.SECONDS, new LinkedBlockingQueue());
    public FrameReceiver receiver;
    public Socket socket;
    /**
     * Decides whether the watchdog may reconnect or restart; set by disconnect and startCapture.
     */
    public boolean active = false;
    public String host;
    /**
     * Stays -1 until the first startCapture, so the five-second gap test in the watchdog passes on
     * the first stall.
     */
    public long lastRequestTime = -1;

    /**
     * The receiver is flagged before the socket is shut, so its blocked read wakes with stopped
     * already set and the thread exits quietly. close runs in finally even if a shutdown call
     * throws. The argument becomes the new active flag, deciding whether the watchdog acts
     * afterward.
     */
    public void disconnect(boolean active) {
        this.active = active;
        if (socket != null) {
            try {
                if (receiver != null)
                    receiver.stopped = true;
                socket.shutdownInput();
                socket.shutdownOutput();
            } catch (Exception ex) {
                Log.e("my.camera", "", ex);
            } finally {
                try {
                    socket.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

    }


    /**
     * Runs connect off the UI thread; its boolean result is discarded.
     */
    public class ConnectTask extends AsyncTask {
        @Override
        public Object doInBackground(Object[] objects) {
            connect();
            return null;
        }
    }

    /**
     * Returns false without opening a socket when BrowseConfig reports incomplete parameters. Port
     * 6013 is used with a 10 s connect timeout and a 3 s read timeout; the read timeout makes the
     * receiver's reads wake with SocketTimeoutException instead of blocking indefinitely.
     */
    public final boolean connect() {
        try {
            if (BrowseConfig.getBrowseConfig().isNotFull()) {
                Log.e("my.camera", "连接参数不完整");
                return false;
            }

            socket = new Socket();
            socket.connect(new InetSocketAddress(this.host == null ? BrowseConnectActivity.exchangeIp : this.host, 6013), 10000);
            socket.setSoTimeout(3000);
            socket.setTcpNoDelay(true);

            //未指定host时需要发送身份验证信息
            if (this.host == null) {
                // Only sent when host is null: key=value pairs joined by '&', encoded as UTF-8 and
                // ended by a single zero byte.
                String authCode = "role=CONSOLE&"
                        + "devId=" + BrowseConfig.getBrowseConfig().getDevId() + "&"
                        + "devPwd=" + BrowseConfig.getBrowseConfig().getDevPwd() + "&"
                        + "ver=" + AppUtils.getPackageInfo(MyApplication.appContext).versionName + "&"
                        + "ts=" + System.currentTimeMillis();
                socket.getOutputStream().write(authCode.getBytes(Charset.forName("UTF-8")));
                socket.getOutputStream().write(0);
                socket.getOutputStream().flush();
            }


            // The previous receiver is told to stop before the new one starts, so only one thread
            // keeps handling frames.
            if (receiver != null)
                receiver.stopped = true;
            receiver = new FrameReceiver(socket);
            receiver.start();
            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
            Log.e("my.camera", "########### 发送错误" + ex.toString());
            // On any failure the half-open socket is closed, and a snackbar is posted only while
            // an activity instance exists.
            if (socket != null) {
                try {
                    socket.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            Activity activity = BrowseMainActivity.instance;
            if (activity != null)
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Snackbar.make(BrowseMainActivity.instance.findViewById(android.R.id.content), "连接失败,请检查本地网络", Snackbar.LENGTH_LONG)
                                .setAction("Action", null).show();
                    }
                });
            return false;
        }
    }

    /**
     * The watchdog first runs after 3 s, then every 1 s, on the Timer's own thread.
     */
    public ConnectionManager(String host) {
        this.host = host;
        watchdogTimer = new Timer();
        watchdogTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Nothing is checked while inactive or before a device id is configured.
                if (!active || BrowseConfig.getBrowseConfig().getDevId() == null)
                    return;
                // A dropped socket is reconnected synchronously on the timer thread, not through
                // the executor.
                if (active && socket != null && (!socket.isConnected() || socket.isClosed())) {
                    connect();
                    setLoading(true);
                    return;
                }

                if (receiver == null)
                    return;

                // Example: last data 6 s ago and last startCapture 7 s ago gives a snackbar, a
                // restart and the dialog shown; last data 1.5 s ago only shows the dialog; under 1
                // s hides it. The lastRequestTime test keeps restarts at most once per 5 s while a
                // new connection comes up.
                long interval = Math.abs(System.currentTimeMillis() - receiver.lastReceiveTime);
                if (receiver == null || (interval > 5000 && Math.abs(System.currentTimeMillis() - lastRequestTime) > 5000)) {
                    BrowseMainActivity.instance.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Snackbar.make(BrowseMainActivity.instance.findViewById(android.R.id.content),
                                    BrowseMainActivity.instance.getResources().getString(R.string.receive_picture_fail), Snackbar.LENGTH_LONG)
                                    .setAction("Action", null).show();
                        }
                    });
                    startCapture();
                    setLoading(true);
                } else if (interval > 1000) {
                    setLoading(true);
                } else
                    setLoading(false);
            }
        }, 3000, 1000);
    }

    /**
     * disconnect(false) clears active so the watchdog leaves the closing socket alone; active is
     * set again before the connect task is queued. The fresh lastRequestTime gives the new
     * connection 5 s before the watchdog may restart it.
     */
    public void startCapture() {
        disconnect(false);
        active = true;
        lastRequestTime = System.currentTimeMillis();
        new ConnectTask().executeOnExecutor(executor);
    }

    /**
     * Skipped once the activity is finishing or destroyed; the dialog is only changed when its
     * state differs, so the per-second calls do not re-show it.
     */
    public final void setLoading(final boolean loading) {
        if (BrowseMainActivity.instance.isDestroyed() || BrowseMainActivity.instance.isFinishing()) {
            return;
        }
        BrowseMainActivity.instance.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (BrowseMainActivity.instance.connectingDialog.isShowing() != loading) {
                    ProgressDialog dialog = BrowseMainActivity.instance.connectingDialog;
                    if (loading) {
                        dialog.show();
                    } else {
                        dialog.hide();
                    }
                }

            }
        });
    }
}
