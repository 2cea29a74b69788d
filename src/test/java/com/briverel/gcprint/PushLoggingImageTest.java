/*
 * Covers the push messaging service, the logging of network calls and RetrieveImage.
 * GCMessageService stores each new push token in the session, and only once someone is signed in
 * does the token reach the server's device list. Received messages are written to the log. Each
 * Request body is logged only while the network-logging setting is on. RetrieveImage fetches a URL
 * from the test server and puts the decoded image into an ImageView.
 */
package com.briverel.gcprint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.widget.ImageView;

import com.briverel.gcprint.requests.briverel.GetAccountsRequest;
import com.briverel.gcprint.services.GCMessageService;
import com.briverel.gcprint.utils.RetrieveImage;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

import java.io.IOException;
import java.net.ContentHandler;
import java.net.URLConnection;

public class PushLoggingImageTest extends AppTest {

    @Test
    public void newPushTokenIsStoredAndSentOnceSignedIn() throws Exception {
        GCMessageService service = Robolectric.setupService(GCMessageService.class);
        // The token is stored even when signed out, but 500 ms later the server still has no
        // device.
        service.onNewToken("before-sign-in");
        assertEquals("before-sign-in", session.getFCMPushToken());
        idleFor(500);
        assertTrue(server.devices().isEmpty());

        signIn("bob", "queue7", 100L);
        service.onNewToken("after-sign-in");
        assertEquals("after-sign-in", session.getFCMPushToken());
        // After bob signs in, the server records the new token under u-2.
        await(() -> "after-sign-in".equals(server.devices().get("u-2")));
    }

    @Test
    public void receivedMessagesAreLogged() {
        Bundle message = new Bundle();
        message.putString("from", "gcprint-cloud");
        message.putString("status", "PRINT COMPLETED");
        // The RemoteMessage is built from a Bundle whose "from" key sets the sender.
        Robolectric.setupService(GCMessageService.class).onMessageReceived(new RemoteMessage(message));

        // The sender and the data are logged as separate messages, and the data check only needs
        // the key=value text somewhere in the message.
        assertTrue(ShadowLog.getLogsForTag("GCMessageService").stream().anyMatch(log -> log.msg.equals("From: gcprint-cloud")));
        assertTrue(ShadowLog.getLogsForTag("GCMessageService").stream().anyMatch(log -> log.msg.contains("status=PRINT COMPLETED")));
    }

    @Test
    public void networkLoggingPrintsEachCallsBodyOnlyWhenOn() throws Exception {
        // A null account signs in without choosing one; the accounts request needs only the token.
        String token = signIn("alice", "printer42", null);
        // A one-element array lets the callback lambdas set the flag, since locals they capture
        // must stay effectively final.
        boolean[] done = {false};
        new GetAccountsRequest(context, (success, accounts, message) -> done[0] = true, token).execute();
        await(() -> done[0]);
        // Logging is off by default, so nothing is written under the Request tag.
        assertTrue(ShadowLog.getLogsForTag("Request").isEmpty());

        settings.setLoggingNetworkTraffic(true);
        done[0] = false;
        new GetAccountsRequest(context, (success, accounts, message) -> done[0] = true, token).execute();
        await(() -> done[0]);
        String logged = ShadowLog.getLogsForTag("Request").get(0).msg;
        // The logged text starts with the full URL that was called and goes on with the response
        // body.
        assertTrue(logged, logged.startsWith("Call: " + serverUrl() + "/accounts returned:\n"));
        assertTrue(logged, logged.contains("Acme Prototyping"));
    }

    @Test
    public void retrieveImageLoadsTheUrlIntoTheView() {
        // Android's URLConnection.getContent answers an image with its stream; the JDK's, under
        // Robolectric, with an AWT ImageProducer, unless a handler says otherwise.
        try {
            // A content handler factory can be set only once per JVM, and a second call throws an
            // Error. That Error is caught, so later tests in the same JVM go on with the factory
            // already in place. Returning null for non-image types leaves their default handling.
            URLConnection.setContentHandlerFactory(mime -> !mime.startsWith("image/") ? null : new ContentHandler() {
                @Override
                public Object getContent(URLConnection connection) throws IOException {
                    return connection.getInputStream();
                }
            });
        } catch (Error alreadySet) {
        }
        ImageView view = new ImageView(context);
        new RetrieveImage(view, serverUrl() + "/images/printer.png").execute();
        await(() -> view.getDrawable() != null);
        // The drawable's intrinsic width of 160 confirms that the served image was decoded and
        // shown.
        assertEquals(160, view.getDrawable().getIntrinsicWidth());
    }
}
