/*
 * Drives the profile screens end to end through App, against the backend that App.server() runs.
 * Each test logs in a new mobile, so the backend's user starts blank and no earlier run's edits
 * show up. It then works the screens and checks the backend's copy through direct API calls. Those
 * calls use Common.userid and Common.token, which logIn leaves set. The camera test needs
 * MediaStoreProvider, and the notices test adds a second user.
 */
package com.pp4.www.worldshare;

import static com.pp4.www.worldshare.App.click;
import static com.pp4.www.worldshare.App.clickInDialog;
import static com.pp4.www.worldshare.App.next;
import static com.pp4.www.worldshare.App.returnResult;
import static com.pp4.www.worldshare.App.text;
import static com.pp4.www.worldshare.App.toast;
import static com.pp4.www.worldshare.App.type;
import static com.pp4.www.worldshare.App.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.pp4.www.worldshare.activity.main.NoticeActivity;
import com.pp4.www.worldshare.activity.user.MyInfoActivity;
import com.pp4.www.worldshare.activity.user.UpdateAgeActivity;
import com.pp4.www.worldshare.activity.user.UpdateSignActivity;
import com.pp4.www.worldshare.activity.user.UpdateUserNameActivity;
import com.pp4.www.worldshare.util.Common;
import com.pp4.www.worldshare.util.MicroPai;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
public class ProfileTest {
    /**
     * Reads the profile as the backend holds it, with the session of the latest logIn, so it only
     * means something after myInfoScreen has run.
     */
    private static JsonObject myInfo() {
        return App.call("User/myinfo", "userid", Common.userid, "token", Common.token).getAsJsonObject("userinfo");
    }

    /**
     * Each call registers and logs in a new mobile, then opens my info from the user fragment's
     * change link.
     */
    private static Activity myInfoScreen() {
        Activity main = App.logIn(App.newMobile());
        click(main, R.id.tv_userfragment_change);
        return next(main, MyInfoActivity.class);
    }

    /** Opens the row's edit screen, types the value and saves; the result goes back to my info. */
    private static void edit(Activity info, int row, Class<? extends Activity> screen, int field, String value) {
        click(info, row);
        Activity edit = next(info, screen);
        type(edit, field, value);
        click(edit, R.id.tv_titleAty_save);
        returnResult(info, edit);
    }

    @Test
    public void myInfoEditsNameAgeSexAndSign() {
        Activity info = myInfoScreen();
        edit(info, R.id.rl_myinfo_name, UpdateUserNameActivity.class, R.id.et_updateuser_username, "小明");
        edit(info, R.id.rl_myinfo_age, UpdateAgeActivity.class, R.id.et_updateuser_age, "25");
        edit(info, R.id.rl_myinfo_sign, UpdateSignActivity.class, R.id.et_updateuser_sign, "拍遍世界");
        click(info, R.id.rl_myinfo_sex);
        // tv_content2 is the dialog's second choice; below, it shows as "女" on screen and is
        // stored as "0" on the backend.
        clickInDialog(R.id.tv_content2);
        // There is no child screen whose finish returnResult could wait on, so the label is polled
        // instead.
        waitUntil(() -> text(info, R.id.tv_myinfo_sex).equals("女"));
        assertEquals("小明", text(info, R.id.tv_myinfo_name));
        assertEquals("25", text(info, R.id.tv_myinfo_age));
        assertEquals("拍遍世界", text(info, R.id.tv_myinfo_sign));
        JsonObject server = myInfo();
        assertEquals("小明", server.get("username").getAsString());
        assertEquals("25", server.get("age").getAsString());
        assertEquals("0", server.get("sex").getAsString());
        assertEquals("拍遍世界", server.get("sign").getAsString());
        // The app also keeps the profile as JSON under "userInfo", where sex is the number 0 and
        // not the string the API returns.
        String kept = MicroPai.getSharedPreferences().getString("userInfo", "");
        assertTrue(kept, kept.contains("小明") && kept.contains("\"sex\":0") && kept.contains("拍遍世界"));
    }

    @Test
    public void anAgeOutOfRangeIsNotSent() {
        Activity info = myInfoScreen();
        click(info, R.id.rl_myinfo_age);
        Activity edit = next(info, UpdateAgeActivity.class);
        // With "201" the save is expected to fail: a update_fail toast, the edit screen finishing,
        // and the backend age left as a new user's empty string.
        type(edit, R.id.et_updateuser_age, "201");
        click(edit, R.id.tv_titleAty_save);
        toast(R.string.update_fail);
        assertTrue(edit.isFinishing());
        assertEquals("", myInfo().get("age").getAsString());
    }

    @Test
    public void headPictureFromTheCameraIsCroppedAndUploaded() throws IOException {
        // Answers the MediaStore authority, which the camera and crop steps query and Robolectric
        // has no provider for.
        MediaStoreProvider.install();
        Activity info = myInfoScreen();
        click(info, R.id.rl_myinfo_head);
        // tv_content1 is the camera choice, as the capture action asserted below shows; forResult
        // passes over plain starts.
        clickInDialog(R.id.tv_content1);
        ShadowActivity.IntentForResult camera = App.forResult(info);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        Uri photo = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // Writes the picture the camera would have saved at the EXTRA_OUTPUT path before the
        // camera's result is delivered.
        AnswersTest.writeJpeg(photo.getPath());
        shadowOf(info).receiveResult(camera.intent, Activity.RESULT_OK, new Intent());

        ShadowActivity.IntentForResult crop = App.forResult(info);
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        Uri cropped = crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The crop output is <userid>.jpg under Common.sdcardPath.
        assertEquals(new File(Common.sdcardPath, Common.userid + ".jpg").getPath(), cropped.getPath());
        // With the cropped file deleted, the crop result should end in update_fail with face still
        // empty. Writing the file and delivering the same crop result again should upload it.
        assertTrue(new File(cropped.getPath()).delete());
        shadowOf(info).receiveResult(crop.intent, Activity.RESULT_OK, new Intent());
        toast(R.string.update_fail);
        assertEquals("", myInfo().get("face").getAsString());
        AnswersTest.writeJpeg(cropped.getPath());
        shadowOf(info).receiveResult(crop.intent, Activity.RESULT_OK, new Intent());
        toast("头像上传成功");
        String face = myInfo().get("face").getAsString();
        assertTrue(face.endsWith(".jpg"));
    }

    @Test
    public void noticesListTheUsersMessages() {
        Activity main = App.logIn(App.newMobile());
        // The first visit to the notices screen finds no messages; that screen is finished before
        // the notices are made.
        click(main, R.id.iv_mainAty_invite);
        Activity empty = next(main, NoticeActivity.class);
        toast("没有消息");
        empty.finish();

        // A second user answers the first user's only request: submit it, read its rid from myreq,
        // then attend with the answerer's token, which should give one notice.
        String[] answerer = App.register(App.newMobile(), "secret");
        App.call("Request/submit", "userid", Common.userid, "token", Common.token, "info", "拍日落", "country", "中国",
                "rjing", "116.40", "rwei", "39.90", "ujing", "116.40", "uwei", "39.90", "location", "天安门", "bonus", "0");
        String rid = App.call("Request/myreq", "userid", Common.userid, "token", Common.token)
                .getAsJsonArray("requestlist").get(0).getAsJsonObject().get("rid").getAsString();
        App.call("Response/attend", "userid", answerer[0], "token", answerer[1], "requestid", rid, "about", "好",
                "jing", "116.40", "wei", "39.90");

        click(main, R.id.iv_mainAty_invite);
        Activity notices = next(main, NoticeActivity.class);
        RecyclerView list = (RecyclerView) notices.findViewById(R.id.rv_notice_list);
        // Waits for both the adapter count and the laid-out rows, so the lookups by id find the
        // single row's views.
        waitUntil(() -> list.getAdapter().getItemCount() == 1 && list.getChildCount() == 1);
        assertTrue(App.text(notices, R.id.tv_notice_content).endsWith("回答了您的请求"));
        assertEquals("天安门", App.text(notices, R.id.tv_notice_location));
    }
}
