package com.draranor.app;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.draranor.app.helper.SettingHelper;
import com.draranor.app.stub.ApiServer;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

/** Starts the local server replacement and points the app's API setting at it. */
public abstract class AppTestBase {
    protected ApiServer server;
    protected Context context;
    protected SettingHelper settings;

    @Before
    public void startServer() throws Exception {
        server = ApiServer.start();
        context = RuntimeEnvironment.getApplication();
        settings = new SettingHelper(context);
        settings.setApiBaseUrl(server.baseUrl());
        SettingHelper.pictureHost = server.baseUrl().replace("api/v1/", "");
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Creates a user on the server and stores its session as a sign-in would; returns the user id. */
    protected int signIn() {
        int userID = server.store.addUser("rider@example.com", "secret", "Test Rider", "GB");
        settings.setAppToken(server.store.newSession(userID));
        settings.setUserID(String.valueOf(userID));
        settings.setLoginStatus(true);
        return userID;
    }

    /**
     * Whether the view, drawn as the screen draws it, shows at its centre the colour of this solid picture (to within
     * the 16-bit colour that some image loaders decode to).
     */
    protected static boolean shows(View view, byte[] picture) {
        Bitmap bitmap = Bitmap.createBitmap(Math.max(view.getWidth(), 1), Math.max(view.getHeight(), 1), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        int shown = bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
        int wanted;
        try {
            wanted = ImageIO.read(new ByteArrayInputStream(picture)).getRGB(0, 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        for (int shift = 0; shift < 32; shift += 8) {
            if (Math.abs((shown >> shift & 0xff) - (wanted >> shift & 0xff)) > 8) {
                return false;
            }
        }
        return true;
    }

    /** Idles the main looper until the condition holds, for at most ten seconds of real time. */
    protected void waitFor(BooleanSupplier condition) {
        idleUntil(condition, 10_000);
        assertTrue("timed out waiting", condition.getAsBoolean());
    }

    /** Idles the main looper for half a second of real time, so that requests in flight are answered. */
    protected void settle() {
        idleUntil(() -> false, 500);
    }

    private static void idleUntil(BooleanSupplier condition, long millis) {
        long deadline = System.nanoTime() + millis * 1_000_000L;
        while (!condition.getAsBoolean() && System.nanoTime() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }
}
