/*
 * Keeps a small floating icon over other apps while a chosen app is in front, and lets the user
 * tap or drag it. A Timer fires every 500 ms on its own thread, reads the settings, probes which
 * app is in front, and posts either addIt or removeIt to the main-thread Handler, so window adds
 * and removes happen on the main thread. Three probes are tried in turn: the top running task, the
 * first running process, then a scan of /proc. The matched package is kept in packageName, which
 * keys the icon position saved per app. A tap restarts MainActivity's task, and a drag moves the
 * icon; removeIt saves that position.
 */
package com.elrivik.emoticons.whatsapp.smileys;

import android.app.ActivityManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Handler;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.support.v4.content.IntentCompat;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeSet;

public class OverlayService extends Service {

    /**
     * These are key prefixes: the detected app's package name is appended, so each app keeps its
     * own saved position.
     */
    private static final String KEY_LAST_KNOWN_X = "com.elrivik.KEY_LAST_KNOWN_X";
    private static final String KEY_LAST_KNOWN_Y = "com.elrivik.KEY_LAST_KNOWN_Y";
    /**
     * Icon side in dp; onCreate converts it to pixels in size, e.g. 46 dp at density 2.0 gives 92
     * px.
     */
    private static final int OVERLAY_SIZE = 46;
    /**
     * Milliseconds between two foreground checks.
     */
    private static final long PERIOD = 500;
    /**
     * Pixels the finger may move from the down point, in x or y, before the touch counts as a drag
     * instead of a tap.
     */
    private final float SCROLL_THRESHOLD = 10;

    private int size;
    private WindowManager wm;
    private View view;
    private ImageView icon;
    /**
     * True while view is added to the window manager; addIt and removeIt check it, so neither acts
     * twice in a row.
     */
    private boolean isAttached;
    /**
     * Set when the fade-in starts for the current showing and cleared on hide, so the next showing
     * fades in again.
     */
    private boolean isShowing = false;
    /**
     * isOnClick holds from ACTION_DOWN until the finger passes the threshold; at that point
     * isMoving is set and drives the window moves.
     */
    private boolean isMoving = false;
    private boolean isOnClick = false;
    /**
     * Last package found in front by isWhatsAppRunning or isAnAppRunning; it is not cleared when
     * nothing matches, so removeIt saves under the last matched app.
     */
    private String packageName;
    private Timer timer;
    private float mDownX, mDownY;
    /**
     * Created in onCreate on the main thread; the timer thread posts all show and hide work to it.
     */
    private Handler handler;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        // START_STICKY asks the system to recreate the service if it is killed; all set-up happens
        // in onCreate, so the start intent is not read.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // finishService runs first so the view is detached, and its position saved, before the
        // timer stops; setting timer to null makes any show already posted return early, and
        // exceptions are swallowed so destruction completes.
        try {
            finishService();
            timer.cancel();
            timer = null;
        } catch (Exception e) {
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        handler = new Handler();
        // The pixel size is computed once and used as both width and height of the overlay.
        size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, OVERLAY_SIZE, getResources().getDisplayMetrics());

        view = View.inflate(this, R.layout.k_overlays_view_floating_relative, null);
        icon = (ImageView) view.findViewById(R.id.imageView1);
        // Fades the icon in from transparent over 200 ms.
        TransitionDrawable transitionDrawable = new TransitionDrawable(new Drawable[]{
                new ColorDrawable(Color.TRANSPARENT),
                getResources().getDrawable(R.drawable.sticker_overlay_icon)});
        icon.setImageDrawable(transitionDrawable);
        transitionDrawable.startTransition(200);

        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // Masking drops the pointer-index bits, so multi-touch variants of an action match
                // the plain cases.
                switch (event.getAction() & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_DOWN:
                        mDownX = event.getX();
                        mDownY = event.getY();
                        isOnClick = true;
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        // Only an UP that never moved past the threshold is a tap; a cancelled
                        // gesture opens nothing.
                        if (isOnClick && (event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP) {
                            // makeRestartActivityTask clears any existing task and starts
                            // MainActivity as its new root.
                            Intent wappStickers = IntentCompat.makeRestartActivityTask(new ComponentName(getPackageName(),
                                    MainActivity.class.getName()));
                            startActivity(wappStickers);
                        }
                        if (isMoving) {
                            isMoving = false;
                        }
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // The first move past 10 px in x or y turns the gesture into a drag; that
                        // event itself does not move the icon, only later moves do.
                        if (isOnClick && (Math.abs(mDownX - (event.getX())) > SCROLL_THRESHOLD || Math
                                .abs(mDownY - event.getY()) > SCROLL_THRESHOLD)) {
                            isOnClick = false;
                            isMoving = true;
                        } else if (isMoving) {
                            // Centres the icon under the finger using raw screen coordinates, e.g.
                            // raw (300, 500) with size 92 gives x = 254 and y = 454, counted from
                            // the top-left because of the gravity set next.
                            final WindowManager.LayoutParams param = new WindowManager.LayoutParams(
                                    size, size, (int) (event.getRawX() - size / 2.0f), (int) (event.getRawY() - size / 2.0f),
                                    WindowManager.LayoutParams.TYPE_PRIORITY_PHONE,
                                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                                            | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                                            | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
                                    PixelFormat.TRANSLUCENT);
                            // Top-left gravity is what removeIt checks before it saves a position,
                            // so only dragged positions are stored.
                            param.gravity = Gravity.TOP | Gravity.LEFT;
                            wm.updateViewLayout(view, param);
                        }
                        break;
                }
                return view.performClick();
            }
        });
        // wm is fetched before the timer is scheduled, so it exists before the first addIt or
        // drag.
        wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);

        TimerTask timerTask = new TimerTask() {
            public void run() {
                // && binds tighter than ||, so this means (WhatsApp shortcut on and WhatsApp in
                // front) or (other-apps shortcut on and a selected app in front); the probes,
                // including the /proc scan, run here on the timer thread.
                if (isWhatsAppShortcutEnabled(OverlayService.this) && isWhatsAppRunning() || isOtherAppsShortcutEnabled(OverlayService.this) && isAnAppRunning()) {
                    // postAtFrontOfQueue puts the window change ahead of any other pending
                    // messages on the main thread.
                    handler.postAtFrontOfQueue(new Runnable() {
                        @Override
                        public void run() {
                            // A show posted before onDestroy, which clears timer, adds nothing.
                            if (timer == null) {
                                return;
                            }
                            // addIt does nothing while the view is attached, so calling it every
                            // 500 ms while the app stays in front adds the view once; the fade
                            // runs only on the first showing.
                            addIt(size, size);
                            if (!isShowing) {
                                isShowing = true;
                                TransitionDrawable transitionDrawable = new TransitionDrawable(new Drawable[]{
                                        new ColorDrawable(Color.TRANSPARENT),
                                        getResources().getDrawable(R.drawable.sticker_overlay_icon)});
                                icon.setImageDrawable(transitionDrawable);
                                transitionDrawable.startTransition(200);
                            }
                        }
                    });
                } else {
                    // removeIt saves the position under the current packageName before detaching,
                    // and does nothing when the view is already hidden.
                    handler.postAtFrontOfQueue(new Runnable() {
                        @Override
                        public void run() {
                            removeIt();
                            isShowing = false;
                        }
                    });
                }
            }
        };
        timer = new Timer();
        // The first check runs at once, then every PERIOD ms on the Timer's own thread.
        timer.schedule(timerTask, 0, PERIOD);
    }

    /**
     * Hides the icon, then asks the system to stop this service; each step swallows its own
     * exception, so the second step runs even if the first fails.
     */
    private void finishService() {
        try {
            removeIt();
            isShowing = false;
        } catch (Exception e) {
        }
        try {
            stopService(new Intent(getApplicationContext(), OverlayService.class));
        } catch (Exception e) {
        }
    }

    /**
     * Attaches the view if it is not attached: at the spot saved for packageName when both
     * coordinates exist, otherwise at a default corner. Integer.MIN_VALUE is what getLastKnownX
     * and getLastKnownY return when nothing is saved.
     */
    private void addIt(int width, int height) {
        if (!isAttached) {
            int savedX = getLastKnownX(this);
            int savedY = getLastKnownY(this);

            WindowManager.LayoutParams params;
            // Both coordinates must be saved; if only one of them is, the default corner is used.
            if (savedX != Integer.MIN_VALUE && savedY != Integer.MIN_VALUE) {
                params = new WindowManager.LayoutParams(width, height,
                        savedX, savedY,
                        WindowManager.LayoutParams.TYPE_PRIORITY_PHONE,
                        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                                | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
                        PixelFormat.TRANSLUCENT);

                params.gravity = Gravity.TOP | Gravity.LEFT;
            } else {
                // The default spot is 15 dp from the right and 30 dp from the bottom, because the
                // bottom-right gravity below makes x and y offsets from that corner.
                int bottomMarginPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30, getResources().getDisplayMetrics());
                int rightMarginPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15, getResources().getDisplayMetrics());

                params = new WindowManager.LayoutParams(width, height,
                        rightMarginPadding, bottomMarginPadding,
                        WindowManager.LayoutParams.TYPE_PRIORITY_PHONE,
                        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                                | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
                        PixelFormat.TRANSLUCENT);

                params.gravity = Gravity.BOTTOM | Gravity.RIGHT;
            }
            try {
                // If addView throws, isAttached stays false and the next timer tick tries again.
                wm.addView(view, params);
                isAttached = true;
            } catch (Exception e) {
            }
        }
    }

    private void removeIt() {
        if (isAttached) {
            try {
                // The position is saved before detaching, under the last detected package, so each
                // app gets back its own spot. addIt counts a saved spot from the top-left corner, so
                // the default spot, counted from the bottom-right, is not saved.
                WindowManager.LayoutParams param = (WindowManager.LayoutParams) view.getLayoutParams();
                if (param.gravity == (Gravity.TOP | Gravity.LEFT)) {
                    setLastKnownX(this, param.x);
                    setLastKnownY(this, param.y);
                }
                wm.removeViewImmediate(view);
            } catch (Exception e) {
            }
            // isAttached is cleared even if saving or removal failed, so the next addIt adds the
            // view again.
            isAttached = false;
        }
    }

    /**
     * Reports whether any selected app is in front, trying the three probes in order and stopping
     * at the first hit, which it records in packageName.
     */
    private boolean isAnAppRunning() {
        Set<String> selectedApps = getOtherAppsShortcut(this);
        if (selectedApps != null) {
            String topPackageName = getRunningTask();
            if (selectedApps.contains(topPackageName)) {
                packageName = topPackageName;
                return true;
            } else {
                topPackageName = getRunningAppProcess();
                if (selectedApps.contains(topPackageName)) {
                    packageName = topPackageName;
                    return true;
                } else {
                    topPackageName = getForegroundApp();
                    if (selectedApps.contains(topPackageName)) {
                        packageName = topPackageName;
                        return true;
                    }

                }
            }
        }
        return false;
    }

    /**
     * Same three-probe order as isAnAppRunning, but only for the WhatsApp package; calling equals
     * on the literal also handles a null probe result.
     */
    private boolean isWhatsAppRunning() {
        String topPackageName = getRunningTask();
        if ("com.whatsapp".equals(topPackageName)) {
            packageName = topPackageName;
            return true;
        } else {
            topPackageName = getRunningAppProcess();
            if ("com.whatsapp".equals(topPackageName)) {
                packageName = topPackageName;
                return true;
            } else {
                topPackageName = getForegroundApp();
                if ("com.whatsapp".equals(topPackageName)) {
                    packageName = topPackageName;
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Asks for at most one running task, the top one, and returns its top activity's package, or
     * null when the list is empty.
     */
    private String getRunningTask() {
        String topPackageName = null;
        ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> tasks = activityManager.getRunningTasks(1);
        if (!tasks.isEmpty()) {
            ComponentName topActivity = tasks.get(0).topActivity;
            topPackageName = topActivity.getPackageName();
        }
        return topPackageName;
    }

    /**
     * Returns the process name of the first entry in the running-process list, or null when the
     * list is empty; callers compare it with package names.
     */
    private String getRunningAppProcess() {
        String topPackageName = null;
        ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = activityManager.getRunningAppProcesses();
        if (!processes.isEmpty()) {
            topPackageName = processes.get(0).processName;
        }
        return topPackageName;
    }

    /**
     * Returns the saved x for the current packageName, or Integer.MIN_VALUE when none is saved,
     * which addIt treats as use the default corner.
     */
    private int getLastKnownX(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // The key is the constant with the package appended, e.g. KEY_LAST_KNOWN_X +
        // "com.whatsapp".
        return preferences.getInt(KEY_LAST_KNOWN_X + packageName, Integer.MIN_VALUE);
    }

    private int getLastKnownY(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.getInt(KEY_LAST_KNOWN_Y + packageName, Integer.MIN_VALUE);
    }

    /**
     * commit writes synchronously, so the value is stored before removeIt goes on to detach the
     * view.
     */
    private void setLastKnownX(Context context, int value) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(KEY_LAST_KNOWN_X + packageName, value);
        editor.commit();
    }

    private void setLastKnownY(Context context, int value) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(KEY_LAST_KNOWN_Y + packageName, value);
        editor.commit();
    }

    /**
     * Both shortcut switches read true when the setting has never been stored.
     */
    private boolean isWhatsAppShortcutEnabled(Context context) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPreferences.getBoolean(SettingsActivity.KEY_PREF_WHATSAPP_SHORTCUT, true);
    }

    private boolean isOtherAppsShortcutEnabled(Context context) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPreferences.getBoolean(SettingsActivity.KEY_PREF_SHOW_SHORTCUT_ICON, true);
    }

    /**
     * When no selection has been stored, the set holds only WhatsApp.
     */
    private Set<String> getOtherAppsShortcut(Context context) {
        Set<String> defaultAppsSelected = new TreeSet<>();
        defaultAppsSelected.add("com.whatsapp");

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPreferences.getStringSet(SettingsActivity.KEY_PREF_APPS_SELECTED, defaultAppsSelected);
    }

    /**
     * Scans /proc for application processes and returns the cleaned package name of the one with
     * the lowest oom_score, or an empty string when none qualifies. Only numeric directory names,
     * which are process ids, are examined, and a read or parse failure on one process is logged
     * and that process skipped.
     */
    private String getForegroundApp() {
        String res = "";

        final File[] files = new File("/proc").listFiles();
        int lowestOomScore = Integer.MAX_VALUE;
        for (File file : files) {
            if (file.isDirectory()) {
                int pid;
                try {
                    pid = Integer.parseInt(file.getName());
                } catch (NumberFormatException e) {
                    continue;
                }

                try {
                    final String cgroup = read(String.format(Locale.getDefault(), "/proc/%d/cgroup", pid));
                    final String[] lines = cgroup.split("\n");

                    // A process whose cgroup file has any other number of lines is skipped, so if
                    // every file has another layout this probe returns an empty string.
                    if (lines.length == 2) {//2 entries for 2 available subsystems

                        final String cpuSubsystem = lines[0];//subsystems name:hierarchy ie "blkio:/"

                        final String cpuacctSubsystem = lines[1];

                        if (!cpuacctSubsystem.endsWith(Integer.toString(pid))) {
                            //not an application process
                            continue;
                        }

                        if (cpuSubsystem.endsWith("bg_non_interactive")) {
                            //eliminate all processes that are in background non interactive
                            continue;
                        }

                        final String cmdline = read(String.format(Locale.getDefault(), "/proc/%d/cmdline", pid));

                        if (cmdline.contains("com.android.systemui")) {
                            continue;
                        }

                        // Takes the uid out of the second cgroup line, e.g.
                        // "3:cpuacct:/uid_10050/pid_1234" splits on ':' to "/uid_10050/pid_1234",
                        // on '/' to "uid_10050", and gives 10050.
                        final int uid = Integer.parseInt(
                                cpuacctSubsystem.split(":")[2].split("/")[1].replace("uid_", ""));
                        if (uid >= 1000 && uid <= 1038) {
                            //android process
                            continue;
                        }

                        // Removes the app base and then whole per-user spans, e.g. uid 1010050
                        // gives 1000050, then drops by 100000 ten times down to 50; a uid below
                        // 10000 gives a negative appId and is skipped.
                        int appId = uid - AID_APP;
                        // loop until we get the correct user id.
                        // 100000 is the offset for each user.
                        while (appId > AID_USER) {
                            appId -= AID_USER;
                        }

                        if (appId < 0) {
                            continue;
                        }

                        final File oomScoreAdj = new File(String.format("/proc/%d/oom_score_adj", pid));
                        // When oom_score_adj is readable, only processes with adjustment 0 are
                        // kept; when it cannot be read, the process is kept without this filter.
                        if (oomScoreAdj.canRead()) {
                            int oomAdj = Integer.parseInt(read(oomScoreAdj.getAbsolutePath()));
                            if (oomAdj != 0) {
                                continue;
                            }
                        }
                        int oomscore = Integer.parseInt(read(String.format(Locale.getDefault(), "/proc/%d/oom_score", pid)));
                        // Among the remaining processes the lowest oom_score wins, and on a tie
                        // the first one found is kept.
                        if (oomscore < lowestOomScore) {
                            lowestOomScore = oomscore;

                            // Drops any ":suffix" of the process name and strips characters
                            // outside the class, such as the NUL bytes that end cmdline arguments,
                            // e.g. "com.whatsapp:sync" gives "com.whatsapp".
                            res = cmdline.split(":")[0].replaceAll("[^\\w\\s-.]", "");
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return res;
    }

    /**
     * Reads a whole text file, joining its lines with '\n' and dropping the final line break; for
     * an empty file the null from the first readLine is appended as the text "null".
     */
    private static String read(String path) throws IOException {
        StringBuilder output = new StringBuilder();
        BufferedReader reader = new BufferedReader(new FileReader(path));
        try {
            output.append(reader.readLine());
            for (String line = reader.readLine(); line != null; line = reader.readLine()) {
                output.append('\n').append(line);
            }
        } finally {
            reader.close();
        }
        return output.toString();
    }

    /**
     * Base uid of app processes and the uid span of each user, used by getForegroundApp to work
     * out appId.
     */
    public static final int AID_APP = 10000;
    public static final int AID_USER = 100000;
}
