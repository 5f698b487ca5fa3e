package com.valnonor.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.valnonor.sdk.floatwindow.FloatWindowManager;
import com.valnonor.stub.SdkServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

/**
 * Runs the SDK against the server stand-in, started once on this machine, reset before each test,
 * with player1 of its sample data signed in from a game's activity.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class StandInTest {

    /**
     * Static, so one server serves every test in the JVM.
     */
    protected static SdkServer server;
    protected Activity game;

    @Before
    public void signIn() throws IOException {
        if (server == null) {
            // Port 0 lets the system choose a free port.
            server = new SdkServer(Paths.get("stubs/sdk-server.json"), 0);
            server.start();
            // Set before any test body runs, since UConstants reads it only once, when it loads.
            System.setProperty("valnonor.sdk.host", server.url());
        }
        // Restores the sample data, so no test sees another test's changes.
        server.reset();
        // The sign-in is set directly on the static fields, without a login request.
        ValnonorSDKAppService.currentUser = new ValnonorSDKAppService.User();
        ValnonorSDKAppService.currentUser.username = "player1";
        ValnonorSDKAppService.gameId = "1001";
        game = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** Takes the ball and an open user centre off this test's screen, so the next test starts with neither. */
    @After
    public void closeWindows() {
        // The floating windows are static state that would otherwise carry over to the next test.
        FloatWindowManager.hide();
    }

    /** Runs the main looper until the condition holds, while requests finish on their threads. */
    protected static void waitFor(BooleanSupplier condition) {
        // At most 1000 rounds of 10 ms, about ten seconds, before failing.
        for (int i = 0; !condition.getAsBoolean(); i++) {
            if (i == 1000) {
                throw new AssertionError("timed out");
            }
            // Runs the callbacks posted to the main thread, where results arrive. The sleep gives
            // background requests time to finish.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
