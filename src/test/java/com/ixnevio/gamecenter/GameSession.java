package com.ixnevio.gamecenter;

import android.os.Looper;

import com.ixnevio.host.GameHost;
import com.ixnevio.host.GameServer;
import com.unity3d.player.UnityPlayer;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * BaseMainActivity started as the game starts it, on the host's device, with the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class GameSession {
    protected static final String ADULT = "110101199003070011", MINOR = "110101201501010012";

    protected GameServer server;
    protected BaseMainActivity activity;

    @Before
    public void start() throws Exception {
        UnityPlayer.messages.clear();
        server = GameHost.startDevice();
        activity = Robolectric.buildActivity(BaseMainActivity.class).setup().get();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Runs the main looper, its clock five times the real one, until condition holds.
     */
    protected static void until(String what, BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            if (condition.getAsBoolean()) {
                return;
            }
            idle(1);
        }
        fail("no " + what + " in " + UnityPlayer.messages);
    }

    /**
     * Waits for the first event that starts with prefix; returns it.
     */
    protected static String await(String prefix) throws InterruptedException {
        until(prefix, () -> event(prefix) != null);
        return event(prefix);
    }

    private static String event(String prefix) {
        return UnityPlayer.messages.stream().filter(m -> m.startsWith(prefix)).findFirst().orElse(null);
    }

    /**
     * Runs the main looper for steps of 20 ms real and 100 ms of its clock.
     */
    protected static void idle(int steps) throws InterruptedException {
        for (int i = 0; i < steps; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }

    /**
     * Logs in the SDK account with the server's fangchenmi_switch; with switch "1" the account
     * first passes the real-name check with idcard.
     */
    protected void login(String fangchenmiSwitch, String idcard) throws InterruptedException {
        server.fangchenmiSwitch = fangchenmiSwitch;
        activity.accountLogin("");
        if ("1".equals(fangchenmiSwitch)) {
            until("login reply", () -> activity.openid != null);
            activity.ykRealNameRegister("张三", idcard);
        }
        await("login_success");
    }
}
