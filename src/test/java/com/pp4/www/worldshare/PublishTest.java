/*
 * Drives publishing end to end. A new user is logged in and charged a balance on the backend, then
 * picks a bonus from a dialog and an address through SearchActivity. The search screen's result is
 * handed back by returnResult, then text is typed and the request submitted. Outcomes are checked
 * through toasts, the next screen and direct backend calls with the logged-in session. Further
 * tests cover how search suggestions follow the city set at launch, and the pay screen's copy and
 * picture save.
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
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.google.gson.JsonObject;
import com.pp4.www.worldshare.activity.pay.TwoDimensionActivity;
import com.pp4.www.worldshare.activity.publish.PublishActivity;
import com.pp4.www.worldshare.activity.publish.PublishListActivity;
import com.pp4.www.worldshare.activity.publish.SearchActivity;
import com.pp4.www.worldshare.util.Common;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class PublishTest {
    /** Types the keyword and waits for the suggestion list. */
    private static RecyclerView search(Activity search, String keyword, int expected) {
        type(search, R.id.sv_search_search, keyword);
        RecyclerView list = (RecyclerView) search.findViewById(R.id.recycler_view_search);
        waitUntil(() -> list.getAdapter().getItemCount() == expected && list.getChildCount() == expected);
        return list;
    }

    /**
     * The charge comes after logIn because logIn registers the mobile on the backend.
     */
    private static Activity publishScreen(String mobile, double balance) {
        Activity main = App.logIn(mobile);
        App.server().charge(mobile, balance);
        click(main, R.id.tv_mainAty_publish);
        return next(main, PublishActivity.class);
    }

    /**
     * "天安门" gives two suggestions; the first is picked and saved, and the address then reads
     * "天安门(北京)".
     */
    private static void pickAddress(Activity publish) {
        click(publish, R.id.rl_publish_address);
        Activity search = next(publish, SearchActivity.class);
        RecyclerView list = search(search, "天安门", 2);
        click(list.getChildAt(0).findViewById(R.id.tv_adpater_publish));
        click(search, R.id.tv_titleAty_save);
        returnResult(publish, search);
    }

    /**
     * The choice is a view id in the bonus dialog; tv_content4 shows as "5元".
     */
    private static void pickBonus(Activity publish, int choice) {
        click(publish, R.id.rl_publish_bonus);
        clickInDialog(choice);
    }

    private static JsonObject account() {
        return App.call("User/myaccount", "userid", Common.userid, "token", Common.token).getAsJsonObject("accountinfo");
    }

    @Test
    public void publishTakesTheBonusAndOpensMyRequests() {
        // Balance 10 minus the 5 bonus leaves "5.00" on the account once the request is published.
        Activity publish = publishScreen(App.newMobile(), 10);
        pickBonus(publish, R.id.tv_content4);
        assertEquals("5元", text(publish, R.id.tv_publish_bonus));
        pickAddress(publish);
        assertEquals("天安门(北京)", text(publish, R.id.tv_publish_address));
        type(publish, R.id.et_publish_info, "拍升旗");
        click(publish, R.id.btn_publish_submit);
        Activity list = next(publish, PublishListActivity.class);
        toast(R.string.submit_request_success);
        assertEquals("5.00", account().get("balance").getAsString());
        JsonObject request = App.call("Request/myreq", "userid", Common.userid, "token", Common.token)
                .getAsJsonArray("requestlist").get(0).getAsJsonObject();
        assertEquals("天安门(北京)", request.get("rlocation").getAsString());
        assertEquals("拍升旗", request.get("rinfo").getAsString());
        RecyclerView rows = (RecyclerView) list.findViewById(R.id.recycler_view_publish_list);
        // My requests should list just the one request just made.
        waitUntil(() -> rows.getChildCount() == 1);
    }

    @Test
    public void publishNeedsAnAddressAndAText() {
        // Balance 0 with no bonus picked. The submits are refused first for the missing address,
        // then, with the address picked and the text cleared, for the empty text. myreq's status
        // is expected as "1" afterwards.
        Activity publish = publishScreen(App.newMobile(), 0);
        type(publish, R.id.et_publish_info, "拍升旗");
        click(publish, R.id.btn_publish_submit);
        toast("请输入地址");
        pickAddress(publish);
        type(publish, R.id.et_publish_info, "");
        click(publish, R.id.btn_publish_submit);
        toast(R.string.not_null_request_info);
        assertEquals("1", App.call("Request/myreq", "userid", Common.userid, "token", Common.token).get("status").getAsString());
    }

    @Test
    public void aBonusAboveTheBalanceOpensTheChargeDialogAndItsAlipayChoiceThePayScreen() {
        // Balance 3 is below the 5 bonus, so the submit gives not_enough_money, the balance stays
        // "3.00", and the charge dialog's tv_content1 opens the pay screen.
        Activity publish = publishScreen(App.newMobile(), 3);
        pickBonus(publish, R.id.tv_content4);
        pickAddress(publish);
        type(publish, R.id.et_publish_info, "拍升旗");
        click(publish, R.id.btn_publish_submit);
        toast(R.string.not_enough_money);
        assertEquals("3.00", account().get("balance").getAsString());
        clickInDialog(R.id.tv_content1);
        next(publish, TwoDimensionActivity.class);
    }

    @Test
    public void searchListsPlacesOfTheTypedTextAndReturnsThePickedOne() {
        // Runs the launcher first, which sets Common.city, the value the second half waits on.
        App.launch();
        Activity search = App.open(SearchActivity.class);
        RecyclerView list = search(search, "北京", 3);
        // Each row reads "<place> <city>". Picking the third row returns a "point" bundle with
        // location as "<place>(<city>)" and the coordinates as strings.
        assertEquals("北京大学 北京", ((android.widget.TextView) list.getChildAt(0).findViewById(R.id.tv_adpater_publish)).getText().toString());
        click(list.getChildAt(2).findViewById(R.id.tv_adpater_publish));
        click(search, R.id.tv_titleAty_save);
        Bundle point = shadowOf(search).getResultIntent().getBundleExtra("point");
        assertEquals("北京南站(北京)", point.getString("location"));
        assertEquals("116.3786", point.getString("rjing"));
        assertEquals("39.8652", point.getString("rwei"));

        // With this property set, the relaunch moves Common.city to Shanghai, and "南站" then gives
        // one row. It is cleared in finally so other tests keep the default location.
        System.setProperty("location.address", "上海市黄浦区中山东一路");
        try {
            App.launch();
            waitUntil(() -> Common.city.startsWith("上海"));
            Activity inShanghai = App.open(SearchActivity.class);
            RecyclerView stations = search(inShanghai, "南站", 1);
            assertEquals("上海南站 上海", ((android.widget.TextView) stations.getChildAt(0).findViewById(R.id.tv_adpater_publish)).getText().toString());
        } finally {
            System.clearProperty("location.address");
        }
    }

    @Test
    public void payScreenCopiesTheAccountAndSavesTheQrPictureOnALongPress() {
        // Opened without logging in.
        Activity pay = App.open(TwoDimensionActivity.class);
        click(pay, R.id.iv_pay_accouunt);
        toast("已复制到剪切板");
        ClipboardManager clipboard = (ClipboardManager) pay.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("pay@worldshare.example", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // Deleted first, so existence afterwards reflects this test's save only.
        File saved = new File(Common.sdcardPath, "quickPay.jpg");
        saved.delete();
        View qr = pay.findViewById(R.id.iv_dimension_quick_pay);
        // The long press opens a dialog: tv_content2 leaves the file unsaved, while tv_content1
        // saves quickPay.jpg and shows a toast with the folder. App.open disallows invalid image
        // data, so a non-null decode needs a real picture.
        assertTrue(qr.performLongClick());
        clickInDialog(R.id.tv_content2);
        assertFalse(saved.exists());
        assertTrue(qr.performLongClick());
        clickInDialog(R.id.tv_content1);
        toast("成功保存到" + Common.sdcardPath);
        assertNotNull(BitmapFactory.decodeFile(saved.getPath()));
    }
}
