/*
 * Replacement for the maker's "more apps" client (k.gcm.lib) and its server, which no registry
 * serves. The list is a JSON array of {"name", "package", "icon"} read from the address in the
 * system property k.gcm.lib.moreAppsUrl (by default a server on this machine; stubs/moreapps.json
 * is such a list); icon addresses are taken relative to the list's. The last list fetched is kept
 * in the app's preferences and handed first on the next request.
 */
package k.gcm.lib;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;

import k.gcm.lib.adapter.MoreAppsAdapter;
import k.gcm.lib.model.MoreAppsModel;

public final class Utils {
    public static final String MORE_APPS_URL_PROPERTY = "k.gcm.lib.moreAppsUrl";
    private static final String DEFAULT_MORE_APPS_URL = "http://localhost:8080/moreapps.json";
    private static final String PREFS = "k_gcm_lib_more_apps";
    private static final String KEY_LIST = "list";
    private static final String KEY_URL = "url";

    public interface MoreAppsListener {
        void onMoreApps(boolean fromCache, ArrayList<MoreAppsModel> list);

        void onRefresh(ArrayList<MoreAppsModel> list);

        void onError();
    }

    private Utils() {
    }

    /**
     * Hands a kept list at once on the calling thread, then fetches the list off the main thread:
     * the fresh list goes to onRefresh when a kept one was handed, else to onMoreApps on the main
     * thread; a failed fetch calls onError.
     */
    public static void requestMoreApps(Context context, final MoreAppsListener listener) {
        final SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        final boolean kept = prefs.contains(KEY_LIST);
        if (kept) {
            try {
                listener.onMoreApps(true, parse(prefs.getString(KEY_LIST, null), prefs.getString(KEY_URL, null)));
            } catch (IOException | JSONException e) {
                // Only lists that were parsed once are kept.
                throw new IllegalStateException(e);
            }
        }
        final String address = System.getProperty(MORE_APPS_URL_PROPERTY, DEFAULT_MORE_APPS_URL);
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String body = read(address);
                    final ArrayList<MoreAppsModel> list = parse(body, address);
                    prefs.edit().putString(KEY_LIST, body).putString(KEY_URL, address).commit();
                    if (kept) {
                        listener.onRefresh(list);
                    } else {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                listener.onMoreApps(false, list);
                            }
                        });
                    }
                } catch (IOException | JSONException e) {
                    listener.onError();
                }
            }
        }).start();
    }

    public static MoreAppsAdapter getDefaultAdapter(Context context, ArrayList<MoreAppsModel> list, int defaultIcon) {
        return new MoreAppsAdapter(context, list, defaultIcon);
    }

    public static void openStorePage(Context context, String packageName) {
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
    }

    private static String read(String address) throws IOException {
        InputStream in = new URL(address).openStream();
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n = in.read(buffer); n != -1; n = in.read(buffer)) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }

    private static ArrayList<MoreAppsModel> parse(String body, String address) throws IOException, JSONException {
        URL base = new URL(address);
        JSONArray apps = new JSONArray(body);
        ArrayList<MoreAppsModel> list = new ArrayList<MoreAppsModel>();
        for (int i = 0; i < apps.length(); i++) {
            JSONObject app = apps.getJSONObject(i);
            list.add(new MoreAppsModel(app.getString("name"), app.getString("package"),
                    new URL(base, app.getString("icon")).toString()));
        }
        return list;
    }
}
