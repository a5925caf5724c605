package app.net;

import static org.junit.Assert.*;

import app.util.AppUtils;

import com.zallarel.camera.MyApplication;

import exchange.ExchangeServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import testing.Host;

@RunWith(RobolectricTestRunner.class)
public class ReportsTest {

    final ExchangeServer exchange = ExchangeServer.shared();

    private boolean arrives(List<String> received, String text) {
        return Host.idleUntil(() -> received.stream().anyMatch(r -> r.contains(text)), 10000);
    }

    @Test
    public void errorReportIsPostedWithItsDevice() {
        ErrorReporter.reportException("report-check", new IllegalStateException("broken"));
        assertTrue(arrives(exchange.errorReports, "report-check,broken"));
        assertTrue(arrives(exchange.errorReports, "\"configData\""));
        // The crash handler reports errors too.
        ErrorReporter.reportExceptionWithCallback("crash-check", new StackOverflowError("deep"), null);
        assertTrue(arrives(exchange.errorReports, "crash-check,deep"));
    }

    @Test
    public void usageTimeIsSentAsADatagram() {
        AppUtils.sendUdpReport("400000001", "77", "1.5");
        assertTrue(arrives(exchange.datagrams, "type=USE_TIME&devId=400000001&reqId=77&useTime=1.5"));
    }

    @Test
    public void heartbeatTellsTheModeOnlyOnceAModeIsSet() {
        MyApplication.mode = null;
        new Heartbeat.HeartbeatTask().run();
        MyApplication.mode = "browse";
        Heartbeat.audioCount = 3;
        new Heartbeat.HeartbeatTask().run();
        assertTrue(arrives(exchange.datagrams, "\"app\":\"browse\",\"audio\":3}"));
        assertEquals(1, exchange.datagrams.stream().filter(d -> d.contains("\"boot\":")).count());
    }
}
