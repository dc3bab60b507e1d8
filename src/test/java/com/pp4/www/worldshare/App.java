package com.pp4.www.worldshare;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.pp4.www.worldshare.util.Common;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.BooleanSupplier;

import backend.StandInServer;

/**
 * Drives the app as a user would, against the stand-in backend that the JVM's http.proxyHost and
 * http.proxyPort point at: launches screens, types, clicks, waits for the answers.
 */
public final class App {
    private static StandInServer server;
    private static final AtomicLong MOBILES = new AtomicLong(System.currentTimeMillis() % 100000000L);

    private App() {
    }

    /** The stand-in backend on the proxy port, started here unless one already answers there (then null). */
    public static synchronized StandInServer server() {
        if (server == null) {
            try {
                server = new StandInServer();
                server.start(Integer.getInteger("http.proxyPort"));
            } catch (BindException e) {
                server = null;
            } catch (IOException e) {
                throw new AssertionError(e);
            }
        }
        return server;
    }

    /** Starts the launcher activity that the manifest names. */
    public static Activity launch() {
        server();
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(intent, 0);
        return open(intent.setClassName(RuntimeEnvironment.getApplication(), found.get(0).activityInfo.name));
    }

    /** Opens the activity an intent names, as the system does when the app starts it (a missing picture file read as nothing, as on a phone). */
    public static Activity open(Intent intent) {
        server();
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        try {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    public static Activity open(Class<? extends Activity> type) {
        return open(new Intent(RuntimeEnvironment.getApplication(), type));
    }

    /** The intent of the next activity the given one started (waiting for it), opened; intents with no component passed over. */
    public static Activity next(Activity from, Class<? extends Activity> expected) {
        Intent[] started = new Intent[1];
        waitUntil(() -> (started[0] = shadowOf(from).getNextStartedActivity()) != null && started[0].getComponent() != null);
        if (!started[0].getComponent().getClassName().equals(expected.getName())) {
            throw new AssertionError("started " + started[0].getComponent().getClassName());
        }
        return open(started[0]);
    }

    /** The next activity started for a result (plain starts, which Robolectric lists too, passed over). */
    public static ShadowActivity.IntentForResult forResult(Activity from) {
        ShadowActivity.IntentForResult started;
        do {
            started = shadowOf(from).getNextStartedActivityForResult();
        } while (started != null && started.requestCode < 0);
        return started;
    }

    /** Waits for a child opened for a result to finish, then hands its result to the parent. */
    public static void returnResult(Activity parent, Activity child) {
        waitUntil(child::isFinishing);
        Intent request = forResult(parent).intent;
        shadowOf(parent).receiveResult(request, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        idle();
    }

    /** The shown view whose text is the given one. */
    public static View viewWithText(Activity activity, String text) {
        ArrayList<View> found = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        for (View view : found) {
            if (view.isShown() && ((TextView) view).getText().toString().equals(text)) {
                return view;
            }
        }
        throw new AssertionError("no view shows " + text);
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    public static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
        idle();
    }

    public static void click(Activity activity, int id) {
        click(activity.findViewById(id));
    }

    /** Clicks, then lets half a second of frames pass, drawn, so that animations such as the drawer's run. */
    public static void click(View view) {
        View root = view.getRootView();
        view.performClick();
        for (int frame = 0; frame < 25; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (root.getWidth() > 0 && root.isAttachedToWindow()) {
                root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
            }
        }
    }

    /** Clicks the choice of the shown dialog (alertdialog layout) that has the given id. */
    public static void clickInDialog(int id) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog == null || !dialog.isShowing()) {
            throw new AssertionError("no dialog shown");
        }
        click(dialog.getWindow().findViewById(id));
    }

    /** Waits for a toast with that text. */
    public static void toast(String text) {
        waitUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    public static void toast(int resId) {
        toast(RuntimeEnvironment.getApplication().getString(resId));
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds (answers come from other threads). */
    public static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out; last toast: " + ShadowToast.getTextOfLatestToast());
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** A mobile number no other test has used. */
    public static String newMobile() {
        return "13" + String.format("%09d", MOBILES.incrementAndGet() % 1000000000L);
    }

    /** Calls the backend directly (for a test's setup): path after /index.php/Api/, fields as name, value pairs. */
    public static JsonObject call(String path, String... fields) {
        server();
        try {
            StringBuilder form = new StringBuilder();
            for (int i = 0; i < fields.length; i += 2) {
                form.append(i == 0 ? "" : "&").append(fields[i]).append('=').append(URLEncoder.encode(fields[i + 1], "UTF-8"));
            }
            HttpURLConnection conn = (HttpURLConnection) new URL("http://api.example/index.php/Api/" + path).openConnection();
            conn.setDoOutput(true);
            try (OutputStream out = conn.getOutputStream()) {
                out.write(form.toString().getBytes(StandardCharsets.UTF_8));
            }
            try (InputStream in = conn.getInputStream()) {
                return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
            }
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    /** Registers a user on the backend; returns {userid, token, mobile}. */
    public static String[] register(String mobile, String password) {
        JsonObject reg = call("User/register", "mobile", mobile, "password", password).getAsJsonObject("userreg");
        return new String[]{reg.get("userid").getAsString(), reg.get("token").getAsString(), mobile};
    }

    /** Logs in through the login screen (registering the mobile first when new); returns the main screen it lands on. */
    public static Activity logIn(String mobile) {
        call("User/register", "mobile", mobile, "password", "secret");
        Activity login = open(com.pp4.www.worldshare.activity.user.LoginActivity.class);
        type(login, R.id.et_login_phone, mobile);
        type(login, R.id.et_login_password, "secret");
        click(login, R.id.btn_login);
        Activity main = next(login, com.pp4.www.worldshare.activity.main.MainActivity.class);
        if (Common.token.isEmpty()) {
            throw new AssertionError("not logged in");
        }
        return main;
    }

    /** Prints the screen's views, with the text of each that has some. */
    public static void dump(Activity activity) {
        System.out.println("== " + activity.getClass().getSimpleName());
        dump(activity.getWindow().getDecorView(), "");
    }

    private static void dump(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        String id = view.getId() > 0 ? " #" + view.getResources().getResourceEntryName(view.getId()) : "";
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        System.out.println(indent + view.getClass().getSimpleName() + id + text);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                dump(group.getChildAt(i), indent + "  ");
            }
        }
    }
}
