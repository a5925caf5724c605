package app.net;

import android.webkit.JavascriptInterface;

import app.logging.RemoteLogger;
import app.util.AppUtils;

import c.a.a.a_2;

import com.zallarel.camera.bean.Config;
import com.zallarel.control.data.BrowseConfig;

public class JsBridge {

    /**
     * 显示支付二维码
     */
    @JavascriptInterface
    public void showPayQrCode() {
        RemoteLogger.instance.logMessage("showPayQr", null);

    }

    @JavascriptInterface

    public String getConfigText(){


        Object content=(Config.getConfig()==null?"null": a_2.b(Config.getConfig()));
        Object browseContent=(BrowseConfig.getBrowseConfig()==null?"null":a_2.b(BrowseConfig.getBrowseConfig()));

        return "collect:"+content+"\tbrowse:"+browseContent;
    }

    @JavascriptInterface

    public String getDevId(){


        return AppUtils.getDeviceCode();
    }


}
