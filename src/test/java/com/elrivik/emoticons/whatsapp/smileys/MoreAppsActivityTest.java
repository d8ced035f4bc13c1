/*
 * Robolectric tests for MoreAppsActivity against a local HTTP server that serves the stubs/
 * directory, reached through the Utils.MORE_APPS_URL_PROPERTY system property. The activity is
 * opened with the intent MainActivity starts from its more-apps menu item. The first test checks
 * the fetched list, a row's store link, and that a second opening shows the kept list; the second
 * test checks that a failed fetch ends in the error dialog. tearDown stops the server, clears the
 * property and destroys the ImageLoader singleton so nothing carries into the next test.
 */
package com.elrivik.emoticons.whatsapp.smileys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import k.gcm.lib.Utils;

@RunWith(RobolectricTestRunner.class)
public class MoreAppsActivityTest {
    private HttpServer server;
    private String address;

    @Before
    public void serveStubs() throws Exception {
        // Serves stubs/ on this machine, as the README says, on a free port.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Maps the request path onto stubs/ relative to the working directory; a missing file, or
        // an existing empty one, gets a 404 with -1 meaning no body.
        server.createContext("/", exchange -> {
            Path file = Paths.get("stubs", exchange.getRequestURI().getPath());
            byte[] body = Files.isRegularFile(file) ? Files.readAllBytes(file) : new byte[0];
            exchange.sendResponseHeaders(body.length > 0 ? 200 : 404, body.length > 0 ? body.length : -1);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        // Port 0 asked for any free port, so the real one is read back; the trailing slash lets
        // tests append file names.
        address = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    @After
    public void tearDown() {
        server.stop(0);
        System.clearProperty(Utils.MORE_APPS_URL_PROPERTY);
        ImageLoader.getInstance().destroy();
    }

    /** Opens MoreAppsActivity from MainActivity's menu, as a user does. */
    private ActivityController<MoreAppsActivity> openFromMenu() {
        // Returns the controller before any lifecycle step so that each test picks how far to run
        // it.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RoboMenu menu = new RoboMenu(main);
        main.onCreateOptionsMenu(menu);
        main.onOptionsItemSelected(menu.findItem(R.id.action_more_app));
        Intent intent = shadowOf(main).getNextStartedActivity();
        return Robolectric.buildActivity(MoreAppsActivity.class, intent);
    }

    @Test
    public void listsTheServedAppsThenTheKeptListFirst() throws Exception {
        System.setProperty(Utils.MORE_APPS_URL_PROPERTY, address + "moreapps.json");
        MoreAppsActivity activity = openFromMenu().setup().get();
        assertTrue(((android.view.ViewGroup) activity.findViewById(R.id.rlBanner)).getChildAt(0) instanceof AdView);
        final ListView list = (ListView) activity.findViewById(R.id.lvMoreApps);
        // The list is fetched on another thread and posted to the main looper, so the adapter
        // appears only after idling.
        Device.idleUntil(() -> list.getAdapter() != null);
        ListAdapter apps = list.getAdapter();
        assertEquals(2, apps.getCount());
        TextView name = (TextView) apps.getView(0, null, list).findViewById(android.R.id.text1);
        assertEquals("Love Stickers", name.getText().toString());
        apps.getView(1, null, list).performClick();
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Uri.parse("market://details?id=com.example.stickers.xmas"), store.getData());

        server.stop(0);
        // Only create() runs and the server is down, so the adapter must be filled by the kept
        // list, which Utils.requestMoreApps hands over synchronously.
        MoreAppsActivity again = openFromMenu().create().get();
        ListView kept = (ListView) again.findViewById(R.id.lvMoreApps);
        assertEquals(2, kept.getAdapter().getCount());
    }

    @Test
    public void showsTheErrorDialogWhenTheListCannotBeHad() throws Exception {
        System.setProperty(Utils.MORE_APPS_URL_PROPERTY, address + "missing.json");
        openFromMenu().setup();
        // A request for missing.json gets a 404, so the fetch throws and the listener's onError
        // leads to the dialog.
        Device.idleUntil(() -> ShadowDialog.getLatestDialog() != null);
        TextView message = (TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertNotNull(message);
        assertEquals("The list of apps could not be loaded. Please try again later.", message.getText().toString());
    }
}
