/*
 * Checks the update path: with the backend reporting version 2.2, launching shows an update
 * dialog, and confirming it downloads a package and hands it to the installer through a view
 * intent whose file must not be empty.
 */
package com.pp4.www.worldshare;

import static com.pp4.www.worldshare.App.clickInDialog;
import static com.pp4.www.worldshare.App.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class UpdateTest {
    @After
    public void sameVersionAgain() {
        // Cleared so later tests see the default version again.
        System.clearProperty("backend.version");
    }

    @Test
    public void aNewerVersionIsOfferedDownloadedAndHandedToTheInstaller() {
        System.setProperty("backend.version", "2.2");
        Activity main = App.launch();
        waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        TextView title = (TextView) ShadowDialog.getLatestDialog().getWindow().findViewById(R.id.tv_title);
        assertEquals("检测到新版本，是否下载更新？", title.getText().toString());
        clickInDialog(R.id.tv_content1);
        Intent[] install = new Intent[1];
        // A one-slot array lets the lambda keep the intent it finds, since a lambda can only
        // capture effectively final locals.
        waitUntil(() -> (install[0] = shadowOf(main).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_VIEW, install[0].getAction());
        assertEquals("application/vnd.android.package-archive", install[0].getType());
        File apk = new File(install[0].getData().getPath());
        assertTrue(apk.length() > 0);
    }
}
