/*
 * Robolectric tests of the main map screen and what opens from it. A test calls placeDevice to
 * write a fresh longitude and latitude into system properties, posts requests near that place with
 * post, then launches the app and waits for marker views, zoom and detail screens. PLACES is
 * shared by every test in the JVM, and forgetPosition clears both properties after each test.
 */
package com.pp4.www.worldshare;

import static com.pp4.www.worldshare.App.click;
import static com.pp4.www.worldshare.App.next;
import static com.pp4.www.worldshare.App.text;
import static com.pp4.www.worldshare.App.toast;
import static com.pp4.www.worldshare.App.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ZoomControls;

import com.baidu.mapapi.map.MapView;
import com.google.gson.JsonArray;
import com.pp4.www.worldshare.activity.mywallet.InviteActivity;
import com.pp4.www.worldshare.activity.photo.PointDetailActivity;
import com.pp4.www.worldshare.activity.publish.PublishActivity;
import com.pp4.www.worldshare.activity.user.OtherInfoActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class RequestsTest {
    /**
     * Each placeDevice call moves 0.2 degrees further east, about 0.2 × 111320 × cos 30° ≈ 19 km
     * at latitude 30, while the tests here post within 3 km of their place.
     */
    private static final AtomicInteger PLACES = new AtomicInteger();

    @After
    public void forgetPosition() {
        // A test that never calls placeDevice then runs with no position set.
        System.clearProperty("location.latitude");
        System.clearProperty("location.longitude");
    }

    /** Puts the device at a place of its own, far from every other test's; returns {jing, wei}. */
    static double[] placeDevice() {
        double[] here = {100 + PLACES.incrementAndGet() * 0.2, 30.0};
        System.setProperty("location.longitude", String.valueOf(here[0]));
        System.setProperty("location.latitude", String.valueOf(here[1]));
        return here;
    }

    /** Posts a request (setup, straight to the backend, the bonus paid in first) from a place metres east of a point; returns its id. */
    static String post(String[] user, double[] at, double metresEast, String bonus) {
        App.server().charge(user[2], Double.parseDouble(bonus));
        // A degree of longitude spans about 111320 × cos(latitude) metres, so at latitude 30 a
        // shift of 40 m adds about 40 / 96406 ≈ 0.000415 degrees; latitude is left unchanged.
        double jing = at[0] + metresEast / (111320 * Math.cos(Math.toRadians(at[1])));
        App.call("Request/submit", "userid", user[0], "token", user[1], "info", "拍一张街景", "country", "中国",
                "rjing", String.valueOf(jing), "rwei", String.valueOf(at[1]), "ujing", String.valueOf(jing),
                "uwei", String.valueOf(at[1]), "location", "测试地点", "bonus", bonus);
        // Takes the last entry of the poster's list as the request just submitted.
        JsonArray mine = App.call("Request/myreq", "userid", user[0], "token", user[1]).getAsJsonArray("requestlist");
        return mine.get(mine.size() - 1).getAsJsonObject().get("rid").getAsString();
    }

    /**
     * Every child of the map view except its ZoomControls counts, so any other child would be
     * counted as a marker too.
     */
    static List<View> markers(Activity main) {
        MapView map = (MapView) main.findViewById(R.id.bmapView);
        List<View> markers = new ArrayList<>();
        for (int i = 0; i < map.getChildCount(); i++) {
            if (!(map.getChildAt(i) instanceof ZoomControls)) {
                markers.add(map.getChildAt(i));
            }
        }
        return markers;
    }

    static float zoom(Activity main) {
        return ((MapView) main.findViewById(R.id.bmapView)).getMap().getMapStatus().zoom;
    }

    @Test
    public void startShowsNearbyRequestsAsMarkersZoomedByTheRadius() {
        double[] here = placeDevice();
        String[] poster = App.register(App.newMobile(), "secret");
        post(poster, here, 40, "0");
        post(poster, here, 1500, "0");
        Activity main = App.launch();
        waitUntil(() -> markers(main).size() == 2);
        // With the nearest request 40 m away, the zoom must be 18.
        assertEquals(18.0f, zoom(main), 0);
        View map = main.findViewById(R.id.bmapView);
        View near = markers(main).get(0);
        waitUntil(() -> near.getWidth() > 0);
        // The first marker, taken as the 40 m one, must be narrow and have its left edge within
        // the map's left half, and the 1500 m marker, further east, must start right of its right
        // edge.
        assertTrue(near.getWidth() < map.getWidth() / 4);
        assertTrue(near.getTranslationX() > 0 && near.getTranslationX() < map.getWidth() / 2);
        assertTrue(markers(main).get(1).getTranslationX() > near.getTranslationX() + near.getWidth());
    }

    @Test
    public void theRadiusFollowsTheNearestRequest() {
        double[] near = placeDevice();
        post(App.register(App.newMobile(), "secret"), near, 5, "0");
        Activity first = App.launch();
        waitUntil(() -> markers(first).size() == 1);
        // Only the nearest request sets the zoom: 5 m away gives 20 here, and 3000 m away gives 12
        // below.
        assertEquals(20.0f, zoom(first), 0);
        first.finish();

        // A fresh place about 19 km east of the first, so the second map is expected to show only
        // the 3000 m request.
        double[] far = placeDevice();
        post(App.register(App.newMobile(), "secret"), far, 3000, "0");
        Activity second = App.launch();
        waitUntil(() -> markers(second).size() == 1);
        assertEquals(12.0f, zoom(second), 0);
    }

    @Test
    public void tappingAMarkerOpensThePointDetailAndThePublishersInfo() {
        double[] here = placeDevice();
        String posterMobile = App.newMobile();
        String[] poster = App.register(posterMobile, "secret");
        post(poster, here, 300, "5");
        Activity main = App.logIn(App.newMobile());
        waitUntil(() -> markers(main).size() == 1);
        click(markers(main).get(0));
        Activity detail = next(main, PointDetailActivity.class);
        // The name is 用户 plus the poster's mobile from its eighth character on; waiting on it also
        // waits for the detail to load.
        waitUntil(() -> text(detail, R.id.tv_point_publisher_name).equals("用户" + posterMobile.substring(7)));
        assertEquals("5", text(detail, R.id.tv_point_money));
        assertEquals("测试地点", text(detail, R.id.tv_point_address));
        assertEquals("拍一张街景", text(detail, R.id.tv_point_require));
        // Two-digit month, 月, two-digit day, then hours and minutes.
        assertTrue(text(detail, R.id.tv_point_limit).matches("\\d\\d月\\d\\d \\d\\d:\\d\\d"));

        click(detail, R.id.iv_point_otherhead);
        Activity other = next(detail, OtherInfoActivity.class);
        // The request was posted 300 m east of the device's place.
        waitUntil(() -> text(other, R.id.tv_other_info_distance).equals("300m"));
        assertEquals("用户" + posterMobile.substring(7), text(other, R.id.tv_other_info_name));
    }

    @Test
    public void mainScreenButtonsOpenPublishShareAndAskToLogInForNotices() {
        Activity main = App.launch();
        click(main, R.id.tv_mainAty_publish);
        assertEquals(PublishActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // These two are tapped with touch, a down-and-up sequence sent through the window, not
        // with click.
        touch(main, "分享");
        assertEquals(InviteActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        touch(main, "消息");
        toast(R.string.login_first);
    }

    /** A finger's tap on the middle of the shown word, dispatched from the window down. */
    private static void touch(Activity activity, String word) {
        View view = App.viewWithText(activity, word);
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        View window = activity.getWindow().getDecorView();
        // Down and up at one spot and time make a tap; sending both to the decor view lets every
        // parent see the event, as with a real touch.
        window.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        window.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
        App.idle();
    }
}
