/*
 * Checks that the app starts from its manifest: the application is a MicroPai, the launched screen
 * is MainActivity with a map view and a user panel fragment tagged userFragment showing 登录, and
 * tapping 我的 opens the left drawer with that panel visible.
 */
package com.pp4.www.worldshare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.widget.TextView;

import com.pp4.www.worldshare.activity.main.MainActivity;
import com.pp4.www.worldshare.activity.main.UserFragment;
import com.pp4.www.worldshare.util.MicroPai;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void appStartsFromItsManifestWithMapAndUserPanel() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof MicroPai);
        Activity main = App.launch();
        assertTrue(main instanceof MainActivity);
        App.dump(main);
        assertNotNull(main.findViewById(R.id.bmapView));
        UserFragment panel = (UserFragment) ((FragmentActivity) main).getSupportFragmentManager()
                .findFragmentByTag("userFragment");
        assertNotNull(panel);
        assertEquals("登录", ((TextView) main.findViewById(R.id.tv_userfragment_login)).getText().toString());
        DrawerLayout drawer = (DrawerLayout) main.findViewById(R.id.id_drawerLayout);
        // The drawer is opened by tapping the text 我的, found by its shown word rather than by an
        // id.
        App.click(App.viewWithText(main, "我的"));
        assertTrue(drawer.isDrawerVisible(Gravity.LEFT));
        assertTrue(panel.getView().isShown());
        App.dump(main);
    }
}
