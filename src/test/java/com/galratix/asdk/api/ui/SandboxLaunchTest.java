package com.galratix.asdk.api.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.galratix.asdk.api.DmmSdk;
import com.galratix.asdk.api.TaskEvent;
import com.galratix.asdk.core.DmmSdkCore;
import com.galratix.asdk.test.Host;
import com.galratix.asdk.unity.UnityPlayerProxyActivity;
import com.galratix.stub.PlatformServer;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SandboxLaunchTest {

    private final List<String> events = new ArrayList<>();

    @Before
    public void setUp() {
        Host.startServer();
        DmmSdk.registerTaskEventListener((TaskEvent e) -> events.add(e.getClassType() + "/" + e.getEventType()));
    }

    @Test
    public void sandboxLoginReachesTheGame() {
        UnityPlayerProxyActivity game = Host.launchSandbox("member@example.com");

        assertTrue(game != null);
        assertEquals("1001", DmmSdkCore.getSettings().getUserId());
        assertEquals("st1001", DmmSdkCore.getSettings().getSt());
        assertEquals("token1001", DmmSdkCore.getConsumer().getToken());
        assertTrue(PlatformServer.received().stream().anyMatch(r -> r.body() != null
                && r.body().contains("User.Check") && r.body().contains("uniq1001")));
        assertTrue(events.toString(), events.contains("272/258"));
    }
}
