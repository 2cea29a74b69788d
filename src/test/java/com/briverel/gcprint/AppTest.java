package com.briverel.gcprint;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;

import com.squareup.picasso.PicassoProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.briverel.gcprint.managers.SessionManager;
import com.briverel.gcprint.managers.SettingsManager;
import com.briverel.gcprint.services.CameraFeedService;
import com.fasterxml.jackson.databind.ObjectMapper;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import com.sun.net.httpserver.HttpServer;

import standin.CloudPrintStandIn;

/**
 * Runs the app under Robolectric against a fresh in-process stand-in server on a free port, chosen
 * through the debug-server setting; each test starts with the seed state, an empty session and
 * default settings.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected static CloudPrintStandIn server;
    private HttpServer oneAnswerServer;
    protected Context context;
    protected SessionManager session;
    protected SettingsManager settings;

    @Before
    public void setUpApp() throws Exception {
        server = new CloudPrintStandIn(0, new File("stubs/seed.json")).start();
        // The managers are process-wide singletons; each test has a new application.
        for (Class<?> manager : new Class<?>[]{SessionManager.class, SettingsManager.class, LocalBroadcastManager.class}) {
            java.lang.reflect.Field instance = manager.getDeclaredField(manager == LocalBroadcastManager.class ? "mInstance" : "instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        context = RuntimeEnvironment.getApplication();
        // Android creates the manifest's providers at start; Robolectric only when asked.
        Robolectric.setupContentProvider(PicassoProvider.class, "com.briverel.gcprint.com.squareup.picasso");
        session = SessionManager.getInstance(context);
        settings = SettingsManager.getInstance(context);
        settings.setAPIServerEnv("Debug");
        settings.setDebugServer(serverUrl());
        settings.setMockApiBaseUrl(serverUrl() + "/mock");
        settings.setMockApiFolder("demo");
    }

    @After
    public void stopServer() {
        server.stop();
        if (oneAnswerServer != null) oneAnswerServer.stop(0);
    }

    /** For answers the stand-in never gives: a server that answers every request alike; its address. */
    protected String oneAnswerServer(int status, byte[] body, String... headers) throws IOException {
        oneAnswerServer = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        oneAnswerServer.createContext("/", exchange -> {
            for (int i = 0; i < headers.length; i += 2) exchange.getResponseHeaders().add(headers[i], headers[i + 1]);
            exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        oneAnswerServer.start();
        return "http://localhost:" + oneAnswerServer.getAddress().getPort();
    }

    protected static String serverUrl() {
        return "http://localhost:" + server.port();
    }

    /** Signs in on the stand-in directly and stores the session as the sign-in job leaves it. */
    protected String signIn(String username, String password, Long accountId) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(serverUrl() + "/sessions").openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(("username=" + username + "&password=" + password).getBytes(StandardCharsets.UTF_8));
        }
        String token = new ObjectMapper().readTree(connection.getInputStream()).path("token").asText();
        session.setApiToken(token);
        session.setUserName(username);
        session.setUserAvatarUrl(serverUrl() + "/images/avatar_user.png");
        session.setCompanyAccountId(accountId);
        session.setCompanyName("Account " + accountId);
        return token;
    }

    /** A plain request to the stand-in with this token. */
    protected static HttpURLConnection request(String method, String path, String token) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(serverUrl() + path).openConnection();
        connection.setRequestMethod(method);
        connection.setRequestProperty(CloudPrintStandIn.TOKEN_HEADER, token);
        return connection;
    }

    /** The status the stand-in answers to a plain request with this token. */
    protected static int status(String method, String path, String token) throws IOException {
        return request(method, path, token).getResponseCode();
    }

    /**
     * Lets time pass, on the app's clock too, while requests finish on their threads, until done
     * holds; delayed messages on background loopers (Picasso's dispatcher) follow that clock.
     */
    protected static void await(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) fail("timed out");
            idleFor(20);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Lets the app's delayed handlers (press feedback, loading overlay) run. */
    protected static void idleFor(long millis) {
        ShadowLooper.idleMainLooper(millis, java.util.concurrent.TimeUnit.MILLISECONDS);
    }

    /** Runs the camera service with this intent until it has broadcast count frames. */
    protected List<Intent> cameraFrames(Intent start, int count) {
        List<Intent> frames = new ArrayList<>();
        // Built first, as the system does, before anything else may have used LocalBroadcastManager.
        ServiceController<CameraFeedService> service = Robolectric.buildService(CameraFeedService.class, start);
        LocalBroadcastManager.getInstance(context).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                frames.add(intent);
            }
        }, new IntentFilter(CameraFeedService.FEED_IMG_ACTION));
        service.create().startCommand(0, 1);
        try {
            await(() -> frames.size() >= count);
        } finally {
            service.destroy();
        }
        return frames;
    }

    protected static Class<?> startedFrom(Activity activity) {
        await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent next = shadowOf(activity).getNextStartedActivity();
        try {
            return Class.forName(next.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }
}
