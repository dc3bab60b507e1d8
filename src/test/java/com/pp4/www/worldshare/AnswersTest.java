/*
 * Robolectric tests of answers to requests. They cover listing my requests and my answers, showing
 * answers with their photos, splitting the bonus when a best answer is chosen, ending a request,
 * and answering with photos from the camera and the gallery. Fixtures are made on the backend
 * through App.register and App.call: user arrays hold the id at 0, the token at 1 and, where
 * present, the mobile at 2, and answer posts one answer with one JPEG. Screens are then reached by
 * logging in and clicking, and RecyclerView rows are read only after rows has seen them laid out.
 * The camera is simulated by installCamera, by writing a JPEG where the app asked for it, and by
 * delivering the activity result by hand.
 */
package com.pp4.www.worldshare;

import static com.pp4.www.worldshare.App.click;
import static com.pp4.www.worldshare.App.clickInDialog;
import static com.pp4.www.worldshare.App.next;
import static com.pp4.www.worldshare.App.text;
import static com.pp4.www.worldshare.App.toast;
import static com.pp4.www.worldshare.App.type;
import static com.pp4.www.worldshare.App.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.pp4.www.worldshare.activity.photo.CameraActivity;
import com.pp4.www.worldshare.activity.photo.PointDetailActivity;
import com.pp4.www.worldshare.activity.publish.PublishAdapter;
import com.pp4.www.worldshare.activity.publish.PublishListActivity;
import com.pp4.www.worldshare.activity.publish.ResponseActivity;
import com.pp4.www.worldshare.activity.publish.ResponseAdapter;
import com.pp4.www.worldshare.activity.publish.ShowImageActivity;
import com.pp4.www.worldshare.activity.response.MyResponseAdapter;
import com.pp4.www.worldshare.activity.response.MyResponseDetailActivity;
import com.pp4.www.worldshare.activity.response.MyResponseDetailAdapter;
import com.pp4.www.worldshare.activity.response.MyResponseListActivity;
import com.pp4.www.worldshare.bean.AnswerListBean;
import com.pp4.www.worldshare.bean.MyRequestBean;
import com.pp4.www.worldshare.activity.user.OtherInfoActivity;
import com.pp4.www.worldshare.util.Common;
import com.pp4.www.worldshare.util.FileUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AnswersTest {
    /**
     * Fixed position for requests and answers that need no device location, and answer sends the
     * same pair.
     */
    private static final double[] SOMEWHERE = {116.3975, 39.9087};

    @After
    public void forgetPosition() {
        // Runs RequestsTest's own after-test cleanup after every test in this class as well.
        new RequestsTest().forgetPosition();
    }

    /**
     * An 80×60 bitmap of a single colour, compressed to JPEG at quality 90. It serves as every
     * test photo here and, from AccountTest, as a face.
     */
    static byte[] jpeg() {
        Bitmap bitmap = Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFF2E7D32);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    /** Answers a request straight on the backend (setup), with one photo; returns the answer id. */
    private static String answer(String[] user, String rid, String text) {
        // Response/attend creates the answer and returns its answerid, which Response/savephoto
        // needs in order to attach the photo.
        JsonObject attended = App.call("Response/attend", "userid", user[0], "token", user[1], "requestid", rid,
                "about", text, "jing", "116.3975", "wei", "39.9087");
        String aid = attended.get("answerid").getAsString();
        App.call("Response/savephoto", "userid", user[0], "token", user[1], "answerid", aid,
                "pic", "data:image/jpg;base64," + Base64.getEncoder().encodeToString(jpeg()));
        return aid;
    }

    private static String balance(String[] user) {
        return App.call("User/myaccount", "userid", user[0], "token", user[1])
                .getAsJsonObject("accountinfo").get("balance").getAsString();
    }

    private static String[] user() {
        return App.register(App.newMobile(), "secret");
    }

    /**
     * Waits until the adapter holds count items and the same number of child views exist, since
     * getChildAt only sees rows that have been laid out.
     */
    private static RecyclerView rows(Activity activity, int id, int count) {
        RecyclerView list = (RecyclerView) activity.findViewById(id);
        waitUntil(() -> list.getAdapter().getItemCount() == count && list.getChildCount() == count);
        return list;
    }

    /** Logs the poster (with that many requests) in and opens the answers of the first listed from my requests. */
    private static Activity answersScreen(String mobile, int requests) {
        Activity main = App.logIn(mobile);
        click(main, R.id.tv_userfragment_published);
        Activity list = next(main, PublishListActivity.class);
        // Opens the first row of the published list, which is the first in the adapter's order
        // when there are several requests.
        click(rows(list, R.id.recycler_view_publish_list, requests).getChildAt(0).findViewById(R.id.ll_adapter_root));
        return next(list, ResponseActivity.class);
    }

    private static String share(RecyclerView list, int row) {
        return ((TextView) list.getChildAt(row).findViewById(R.id.tv_result_share_bonus)).getText().toString();
    }

    @Test
    public void myRequestsListTheUnfinishedFirstUnderTheirHeaders() {
        String mobile = App.newMobile();
        App.logIn(mobile);
        String[] me = {Common.userid, Common.token, mobile};
        // ended is posted first and is then ended, so the open request must come first even though
        // it was posted later.
        String ended = RequestsTest.post(me, SOMEWHERE, 0, "0");
        String open = RequestsTest.post(me, SOMEWHERE, 0, "0");
        App.call("Request/endmyreq", "userid", me[0], "token", me[1], "requestid", ended);
        Activity list = App.open(PublishListActivity.class);
        RecyclerView rows = rows(list, R.id.recycler_view_publish_list, 2);
        // Row 0 carries the head2 header for unfinished requests and row 1 the head1 header for
        // finished ones.
        assertTrue(rows.getChildAt(0).findViewById(R.id.tv_adapter_publish_head2).isShown());
        assertTrue(rows.getChildAt(1).findViewById(R.id.tv_adapter_publish_head1).isShown());
        click(rows.getChildAt(0).findViewById(R.id.ll_adapter_root));
        Intent started = shadowOf(list).getNextStartedActivity();
        assertEquals(ResponseActivity.class.getName(), started.getComponent().getClassName());
        // The row's request id travels to ResponseActivity as the rid extra.
        assertEquals(open, started.getStringExtra("rid"));
    }

    @Test
    public void answersShowPhotosAndHeadsAndTheBestTakesEightyPercent() {
        String mobile = App.newMobile();
        String[] poster = App.register(mobile, "secret");
        String rid = RequestsTest.post(poster, SOMEWHERE, 0, "10");
        String[] first = user();
        String[] second = user();
        answer(first, rid, "第一个");
        answer(second, rid, "第二个");
        Activity answers = answersScreen(mobile, 1);
        // Answers appear in the order they were given: the first row carries the header and the
        // second row holds the second answer's text.
        RecyclerView list = rows(answers, R.id.recycler_view_publish_detail, 2);
        assertTrue(list.getChildAt(0).findViewById(R.id.ll_response_root).isShown());
        assertEquals("第二个", ((TextView) list.getChildAt(1).findViewById(R.id.tv_result_title)).getText().toString());

        // Tapping the head opens the answerer's profile, and tapping the first photo opens the
        // image viewer, which is then closed again.
        click(list.getChildAt(0).findViewById(R.id.iv_result_head));
        next(answers, OtherInfoActivity.class);
        click(list.getChildAt(0).findViewById(R.id.iv_result_one));
        Activity image = next(answers, ShowImageActivity.class);
        image.finish();

        // Marking the second answer as best and confirming ends the request and closes the screen.
        click(list.getChildAt(1).findViewById(R.id.rb_result_best));
        clickInDialog(R.id.tv_content1);
        toast(R.string.end_success);
        waitUntil(answers::isFinishing);
        // With a bonus of 10 and two answers, the best gets 8.00, the other gets 2.00 and the
        // poster keeps 0.00.
        assertEquals("8.00", balance(second));
        assertEquals("2.00", balance(first));
        assertEquals("0.00", balance(new String[]{Common.userid, Common.token}));
    }

    @Test
    public void sharesForOneAndThreeAnswers() {
        String[] poster = App.register(App.newMobile(), "secret");
        String alone = RequestsTest.post(poster, SOMEWHERE, 0, "10");
        String[] only = user();
        // With a single answer, the best takes the whole bonus of 10.00.
        App.call("Request/setbest", "userid", poster[0], "token", poster[1], "requestid", alone,
                "answerid", answer(only, alone, "唯一"));
        assertEquals("10.00", balance(only));

        assertEquals("0.00", balance(poster));

        poster = user();
        String rid = RequestsTest.post(poster, SOMEWHERE, 0, "10");
        String[][] answerers = {user(), user(), user()};
        String best = null;
        for (String[] answerer : answerers) {
            // When the loop ends, best holds the third answer's id.
            best = answer(answerer, rid, "回答");
        }
        App.call("Request/setbest", "userid", poster[0], "token", poster[1], "requestid", rid, "answerid", best);
        // With three answers, each of the other two gets 2.00 and the best gets the remaining 6.00
        // of the 10.
        assertEquals("2.00", balance(answerers[0]));
        assertEquals("2.00", balance(answerers[1]));
        assertEquals("6.00", balance(answerers[2]));
        assertEquals("0.00", balance(poster));

        // poster[2] is the mobile returned by App.register, used here to log the poster in through
        // the UI.
        Activity answers = answersScreen(poster[2], 1);
        RecyclerView list = rows(answers, R.id.recycler_view_publish_detail, 3);
        // The rows show the same shares as the balances: row 0 is the first answer and row 2 is
        // the best.
        assertEquals("分红2.00元", share(list, 0));
        assertEquals("分红6.00元", share(list, 2));
    }

    @Test
    public void endingARequestReturnsTheBonusAndASecondEndIsRefused() {
        String mobile = App.newMobile();
        String[] poster = App.register(mobile, "secret");
        String rid = RequestsTest.post(poster, SOMEWHERE, 0, "4");
        Activity answers = answersScreen(mobile, 1);
        // A copy of the intent opens a second, stale screen for the same request while its end
        // button is still shown.
        Intent again = new Intent(answers.getIntent());
        waitUntil(() -> answers.findViewById(R.id.btn_publish_result_endreq).isShown());
        Activity stale = App.open(again);
        waitUntil(() -> stale.findViewById(R.id.btn_publish_result_endreq).isShown());

        // Ending the request from the first screen refunds the bonus of 4 to the poster.
        click(answers, R.id.btn_publish_result_endreq);
        clickInDialog(R.id.tv_content1);
        toast(R.string.end_success);
        assertEquals("4.00", balance(new String[]{Common.userid, Common.token}));

        // The stale screen still offers to end the request, but it is refused with has_ended and
        // the balance stays at 4.00.
        click(stale, R.id.btn_publish_result_endreq);
        clickInDialog(R.id.tv_content1);
        toast(R.string.has_ended);
        assertEquals("4.00", balance(new String[]{Common.userid, Common.token}));
        // The request is still first in the poster's list afterwards.
        assertEquals(rid, App.call("Request/myreq", "userid", Common.userid, "token", Common.token)
                .getAsJsonArray("requestlist").get(0).getAsJsonObject().get("rid").getAsString());
    }

    /** The device's camera: the feature, and an app that takes ACTION_IMAGE_CAPTURE. */
    private static void installCamera() {
        // The ResolveInfo lets the app's capture intent resolve to a camera app, and
        // MediaStoreProvider.install provides the gallery content used by later steps.
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        shadowOf(pm).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.android.camera";
        camera.activityInfo.name = "com.android.camera.Camera";
        shadowOf(pm).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        MediaStoreProvider.install();
    }

    static void writeJpeg(String path) throws IOException {
        // try-with-resources closes the stream even when writing fails.
        try (FileOutputStream out = new FileOutputStream(path)) {
            out.write(jpeg());
        }
    }

    @Test
    public void answeringWithPhotosFromTheCameraAndTheGallery() throws IOException {
        installCamera();
        // The device is placed first and the request posted at that spot, so it shows as the only
        // marker on the logged-in user's map.
        double[] here = RequestsTest.placeDevice();
        String[] poster = user();
        String rid = RequestsTest.post(poster, here, 20, "0");
        Activity main = App.logIn(App.newMobile());
        waitUntil(() -> RequestsTest.markers(main).size() == 1);
        click(RequestsTest.markers(main).get(0));
        Activity detail = next(main, PointDetailActivity.class);
        click(detail, R.id.btn_point_photo);
        Activity camera = next(detail, CameraActivity.class);

        click(camera, R.id.btn_camera_camera);
        // This is the capture intent the screen started for a result, and its EXTRA_OUTPUT is
        // where the app expects the photo.
        ShadowActivity.IntentForResult shot = App.forResult(camera);
        Uri output = shot.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The JPEG is written at that path before RESULT_OK is delivered, as a camera app would
        // write it.
        writeJpeg(output.getPath());
        shadowOf(camera).receiveResult(shot.intent, Activity.RESULT_OK, new Intent());

        String galleryFile = new File(Common.sdcardPath, "gallery.jpg").getPath();
        writeJpeg(galleryFile);
        click(camera, R.id.btn_camera_gallery);
        ShadowActivity.IntentForResult pick = App.forResult(camera);
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // The pick result carries a content Uri registered for the written file, which the screen
        // must load as the second photo.
        shadowOf(camera).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().setData(MediaStoreProvider.addToGallery(galleryFile)));
        ImageView second = (ImageView) camera.findViewById(R.id.iv_camera_photo_two);
        waitUntil(() -> second.getDrawable() != null);

        type(camera, R.id.et_camera_info, "拍好了");
        click(camera, R.id.btn_camera_upload);
        // A successful upload opens the user's answer detail for the same request.
        Activity mine = next(camera, MyResponseDetailActivity.class);
        assertEquals(rid, mine.getIntent().getStringExtra("rid"));
        JsonArray answers = App.call("Response/myreplyinfo", "userid", Common.userid, "token", Common.token,
                "requestid", rid).getAsJsonArray("anslist");
        // Both photos reached the backend along with the answer.
        assertEquals(2, answers.get(0).getAsJsonObject().getAsJsonArray("pictures").size());
        JsonArray told = App.call("User/message", "userid", poster[0], "token", poster[1]).getAsJsonArray("messagelist");
        // The poster receives a message whose mrequest names the answered request.
        assertEquals("测试地点", told.get(0).getAsJsonObject().get("mrequest").getAsString());
    }

    private static Activity cameraFor(String rid) {
        installCamera();
        // The requestid extra tells CameraActivity which request the answer belongs to.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CameraActivity.class).putExtra("requestid", rid);
        return App.open(intent);
    }

    /**
     * Takes a shot the same way as the camera test: click the button, write the JPEG at
     * EXTRA_OUTPUT, then deliver RESULT_OK.
     */
    private static void takePhoto(Activity camera) throws IOException {
        click(camera, R.id.btn_camera_camera);
        ShadowActivity.IntentForResult shot = App.forResult(camera);
        writeJpeg(((Uri) shot.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        shadowOf(camera).receiveResult(shot.intent, Activity.RESULT_OK, new Intent());
    }

    @Test
    public void answeringNeedsAPhotoAndATextOncePerUserAndAtMostThree() throws IOException {
        String[] poster = user();
        String rid = RequestsTest.post(poster, SOMEWHERE, 0, "0");
        String mobile = App.newMobile();
        App.logIn(mobile);
        Activity camera = cameraFor(rid);
        type(camera, R.id.et_camera_info, "拍好了");
        // Uploading is refused first without a photo, and then with a photo but empty text.
        click(camera, R.id.btn_camera_upload);
        toast("请先拍摄照片");
        takePhoto(camera);
        type(camera, R.id.et_camera_info, "");
        click(camera, R.id.btn_camera_upload);
        toast("说点儿什么吧");

        // The same user answers on the backend, so a second answer from the screen is refused.
        answer(new String[]{Common.userid, Common.token}, rid, "先答了");
        type(camera, R.id.et_camera_info, "再答");
        click(camera, R.id.btn_camera_upload);
        toast("不能重复作答");

        // Two more users bring the count to three answers, the most allowed, so the fourth user is
        // refused.
        answer(user(), rid, "二");
        answer(user(), rid, "三");
        App.logIn(App.newMobile());
        Activity fourth = cameraFor(rid);
        takePhoto(fourth);
        type(fourth, R.id.et_camera_info, "四");
        click(fourth, R.id.btn_camera_upload);
        toast("回答人数已达上限");
    }

    @Test
    public void aShotSurvivesARecreationAPickerPhotoIsTakenAndAFailedPhotoHidesTheNotice() throws Exception {
        String rid = RequestsTest.post(user(), SOMEWHERE, 0, "0");
        String mobile = App.newMobile();
        App.logIn(mobile);
        installCamera();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CameraActivity.class).putExtra("requestid", rid);
        // setup brings the activity to resumed. Once the capture intent has been started, the
        // activity is stopped, its state saved and the activity destroyed, as when the system
        // kills it while the camera app is open.
        ActivityController<CameraActivity> killed = Robolectric.buildActivity(CameraActivity.class, intent).setup();
        click(killed.get(), R.id.btn_camera_camera);
        ShadowActivity.IntentForResult shot = App.forResult(killed.get());
        Bundle state = new Bundle();
        killed.pause().stop().saveInstanceState(state).destroy();
        // A new instance is rebuilt from the saved state and receives the old instance's capture
        // result, and the shot must still be found.
        Activity camera = Robolectric.buildActivity(CameraActivity.class, intent).setup(state).get();
        writeJpeg(((Uri) shot.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        shadowOf(camera).receiveResult(shot.intent, Activity.RESULT_OK, new Intent());

        String picked = new File(Common.sdcardPath, "picked.jpg").getPath();
        writeJpeg(picked);
        click(camera, R.id.btn_camera_gallery);
        // This Uri uses the photo picker authority instead of a media store path, and the screen
        // must still take the photo.
        shadowOf(camera).receiveResult(App.forResult(camera).intent, Activity.RESULT_OK, new Intent().setData(MediaStoreProvider.addToGallery(
                Uri.parse("content://media/picker/0/com.android.providers.media.photopicker/media"), picked)));

        type(camera, R.id.et_camera_info, "拍好了");
        camera.findViewById(R.id.btn_camera_upload).performClick();
        // Polls Response/myreply at most 500 times, 20 ms apart (about 10 seconds), while its
        // status is still 1, so the upload has reached the server before the token is replaced.
        for (int wait = 0; wait < 500 && App.call("Response/myreply", "userid", Common.userid, "token", Common.token)
                .get("status").getAsString().equals("1"); wait++) {
            Thread.sleep(20);
        }
        // The backend login replaces the token, so the upload's later requests fail with
        // token_fail and the photo notice must be hidden.
        App.call("User/login", "mobile", mobile, "password", "secret");
        toast(R.string.token_fail);
        assertFalse(camera.findViewById(R.id.ll_photo_notice).isShown());
    }

    @Test
    public void recycledRowsShowOnlyTheirOwnHeaderAndPhotosAndAReloadedListCountsAfresh() {
        ViewGroup parent = new FrameLayout(RuntimeEnvironment.getApplication());
        Gson gson = new Gson();
        // The beans are built straight from JSON with Gson, so these adapters run without a server
        // or an activity.
        MyRequestBean request = gson.fromJson("{risend:'0',rbonus:'10',rposttime:'1700000000'}", MyRequestBean.class);
        List<AnswerListBean> answers = gson.fromJson("[{aisbest:'0',aposttime:'1700000000',pictures:[{plink:'a.jpg'},{plink:'b.jpg'}]},"
                + "{aisbest:'0',aposttime:'1700000000',pictures:[{plink:'c.jpg'}]}]", new TypeToken<List<AnswerListBean>>() {
        }.getType());
        ResponseAdapter mine = new ResponseAdapter();
        mine.setMyRequestBean(request);
        mine.setAnslist(answers);
        MyResponseDetailAdapter answered = new MyResponseDetailAdapter();
        answered.setMyRequestBean(request);
        answered.setAnslist(answers);
        RecyclerView.Adapter[] details = {mine, answered};
        int[][] headerAndSecondPhoto = {{R.id.ll_response_root, R.id.iv_result_two}, {R.id.ll_my_response_root, R.id.iv_my_response_two}};
        for (int i = 0; i < details.length; i++) {
            // One holder is bound to row 0 and then reused for row 1. Row 1 has a single picture
            // and is not the first row, so the header and the second photo must be hidden again.
            RecyclerView.ViewHolder recycled = details[i].createViewHolder(parent, 0);
            details[i].bindViewHolder(recycled, 0);
            details[i].bindViewHolder(recycled, 1);
            assertEquals(View.GONE, recycled.itemView.findViewById(headerAndSecondPhoto[i][0]).getVisibility());
            assertEquals(View.GONE, recycled.itemView.findViewById(headerAndSecondPhoto[i][1]).getVisibility());
            // A fresh holder bound to row 0 must show the header.
            RecyclerView.ViewHolder first = details[i].createViewHolder(parent, 0);
            details[i].bindViewHolder(first, 0);
            assertEquals(View.VISIBLE, first.itemView.findViewById(headerAndSecondPhoto[i][0]).getVisibility());
        }

        MyRequestBean open = gson.fromJson("{risend:'0',rposttime:'1700000000'}", MyRequestBean.class);
        MyRequestBean ended = gson.fromJson("{risend:'1',rposttime:'1700000000'}", MyRequestBean.class);
        // open compares equal to request, which differs from it only by having an rbonus.
        assertEquals(0, open.compareTo(request));
        PublishAdapter published = new PublishAdapter();
        MyResponseAdapter replied = new MyResponseAdapter();
        // Each list is set twice, as when it is reloaded. Row 1 must still get the finished
        // header, so the second load must not keep counts from the first.
        for (int load = 0; load < 2; load++) {
            published.setMyRequestBeanList(new ArrayList<>(Arrays.asList(ended, open)));
            replied.setMyRequestBeanList(new ArrayList<>(Arrays.asList(ended, open)));
        }
        RecyclerView.Adapter[] lists = {published, replied};
        int[] finishedHeader = {R.id.tv_adapter_publish_head1, R.id.tv_adapter_mytask_head1};
        for (int i = 0; i < lists.length; i++) {
            RecyclerView.ViewHolder row = lists[i].createViewHolder(parent, 0);
            lists[i].bindViewHolder(row, 1);
            assertEquals(View.VISIBLE, row.itemView.findViewById(finishedHeader[i]).getVisibility());
        }
    }

    @Test
    public void myAnswersListAndOneAnswersDetail() {
        String[] poster = user();
        String rid = RequestsTest.post(poster, SOMEWHERE, 0, "0");
        Activity main = App.logIn(App.newMobile());
        answer(new String[]{Common.userid, Common.token}, rid, "我的回答");
        click(main, R.id.tv_userfragment_mytask);
        Activity list = next(main, MyResponseListActivity.class);
        // The one answered request appears under the unfinished head2 header.
        RecyclerView rows = rows(list, R.id.recycler_view_response_list, 1);
        assertTrue(rows.getChildAt(0).findViewById(R.id.tv_adapter_mytask_head2).isShown());
        click(rows.getChildAt(0).findViewById(R.id.ll_adapter_mytask_root));
        Activity detail = next(list, MyResponseDetailActivity.class);
        RecyclerView answers = rows(detail, R.id.recycler_view_response_detail, 1);
        View row = answers.getChildAt(0);
        assertEquals("我的回答", ((TextView) row.findViewById(R.id.tv_my_response_content2)).getText().toString());
        // The detail shows both the answer's text and the request's text from RequestsTest.post.
        assertEquals("拍一张街景", ((TextView) row.findViewById(R.id.tv_my_response_content)).getText().toString());
        assertTrue(row.findViewById(R.id.iv_my_response_one).isShown());
    }

    @Test
    public void showImageClosesOnATapAndSavesOnALongPress() {
        String[] poster = user();
        String rid = RequestsTest.post(poster, SOMEWHERE, 0, "0");
        App.logIn(App.newMobile());
        String aid = answer(new String[]{Common.userid, Common.token}, rid, "看图");
        JsonObject picture = App.call("Response/myreplyinfo", "userid", Common.userid, "token", Common.token,
                "requestid", rid).getAsJsonArray("anslist").get(0).getAsJsonObject().getAsJsonArray("pictures")
                .get(0).getAsJsonObject();
        // Each picture record carries the aid of its answer and a pid.
        assertEquals(aid, picture.get("aid").getAsString());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShowImageActivity.class)
                .putExtra("pictureBeans", "[" + picture + "]").putExtra("index", "0");
        Activity show = App.open(intent);
        ImageView image = (ImageView) show.findViewById(R.id.iv_show_image);
        image.performLongClick();
        clickInDialog(R.id.tv_content1);
        toast("成功保存到" + FileUtils.SDPATH);
        // The saved file is named after the picture's pid plus .jpg, under FileUtils.SDPATH.
        assertTrue(new File(FileUtils.SDPATH, picture.get("pid").getAsString() + ".jpg").length() > 0);
        // A plain tap closes the viewer.
        click(image);
        assertTrue(show.isFinishing());
    }
}
