/*
 * Exposes device ID and config text to JavaScript in a WebView through @JavascriptInterface
 * methods.
 */
package app.net;

import android.webkit.JavascriptInterface;

import app.logging.RemoteLogger;
import app.util.AppUtils;

import com.alibaba.fastjson.JSON;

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


        Object content=(Config.getConfig()==null?"null": JSON.toJSONString(Config.getConfig()));
        Object browseContent=(BrowseConfig.getBrowseConfig()==null?"null":JSON.toJSONString(BrowseConfig.getBrowseConfig()));

        // Returns text such as collect:{...}\tbrowse:null. Each part is that config serialized by
        // fastjson, or the word null when it is absent.
        return "collect:"+content+"\tbrowse:"+browseContent;
    }

    @JavascriptInterface

    public String getDevId(){


        // Same device code that error reports and heartbeats send.
        return AppUtils.getDeviceCode();
    }


}
