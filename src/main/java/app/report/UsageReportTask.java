package app.report;

import android.os.AsyncTask;
import android.util.Log;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

/**
 * 使用时间上报
 */

public class UsageReportTask extends AsyncTask {
    public final String useTime,deviceId,requestId;

    public UsageReportTask(String deviceId, String requestId,String usedTime) {
        this.deviceId = deviceId;
        this.requestId = requestId;
        useTime=usedTime;
    }
    @Override
    public Object doInBackground(Object[] params) {
        try{
        String result="type=USE_TIME&devId="+deviceId+"&reqId="+requestId+"&useTime="+useTime;
            InetAddress address= InetAddress.getByName("exchange.example");
        byte[] data=result.getBytes();
        DatagramPacket packet = new DatagramPacket(data, data.length, address, 6015);
        try (DatagramSocket socket = new DatagramSocket()) {
            socket.send(packet);
        }
        }catch (Exception e){
            Log.e("UdpReport",e.toString(),e);
        }
        return null;
    }
}
