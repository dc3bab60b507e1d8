/*
 * Robolectric tests of the wallet and invite screens, driven through the UI and checked both on
 * screen and with direct backend calls. wallet logs a new mobile in, credits a balance with charge
 * and waits until the wallet shows it to two decimals. account reads the account of whoever Common
 * holds as logged in, so it needs a prior login. takeCash taps the cash row, confirms the dialog
 * and expects a toast.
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

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;

import com.google.gson.JsonObject;
import com.pp4.www.worldshare.activity.mywallet.InviteActivity;
import com.pp4.www.worldshare.activity.mywallet.MyWalletActivity;
import com.pp4.www.worldshare.activity.mywallet.UpdateAlipayActivity;
import com.pp4.www.worldshare.util.Common;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WalletTest {
    private static JsonObject account() {
        return App.call("User/myaccount", "userid", Common.userid, "token", Common.token).getAsJsonObject("accountinfo");
    }

    /** Logs a user with that balance in and opens the wallet from the user panel. */
    private static Activity wallet(double balance) {
        String mobile = App.newMobile();
        Activity main = App.logIn(mobile);
        // Credited after login but before the wallet opens, so the wallet's first load already
        // includes it.
        App.server().charge(mobile, balance);
        click(main, R.id.tv_user_fragment_wallet);
        Activity wallet = next(main, MyWalletActivity.class);
        // 12.5 is expected as 12.50, and 12 as 12.00.
        String shown = String.format("%.2f", balance);
        waitUntil(() -> text(wallet, R.id.tv_wallet_balance).equals(shown));
        return wallet;
    }

    @Test
    public void walletShowsTheAccountAndEditsAlipayWechatAndRealName() {
        Activity wallet = wallet(12.5);
        assertEquals("未填写", text(wallet, R.id.tv_wallet_alipay));
        assertEquals(account().get("rank").getAsString(), text(wallet, R.id.tv_wallet_rank));
        int[] rows = {R.id.rl_wallet_alipay, R.id.rl_wallet_wechat, R.id.rl_wallet_realname};
        int[] shown = {R.id.tv_wallet_alipay, R.id.tv_wallet_wechat, R.id.tv_wallet_realname};
        String[] values = {"pay@example.com", "wx_friend", "张三"};
        // All three rows open the same UpdateAlipayActivity; returnResult feeds the edit screen's
        // result back to the wallet before the shown text is checked.
        for (int i = 0; i < rows.length; i++) {
            click(wallet, rows[i]);
            Activity edit = next(wallet, UpdateAlipayActivity.class);
            type(edit, R.id.et_update, values[i]);
            click(edit, R.id.tv_titleAty_save);
            App.returnResult(wallet, edit);
            assertEquals(values[i], text(wallet, shown[i]));
        }
        // The edits must reach both the backend account and the app's cached Common.myAccountBean.
        JsonObject account = account();
        assertEquals("pay@example.com", account.get("alipay").getAsString());
        assertEquals("wx_friend", account.get("wechat").getAsString());
        assertEquals("张三", account.get("truename").getAsString());
        assertEquals("pay@example.com", Common.myAccountBean.getAlipay());
        assertEquals("wx_friend", Common.myAccountBean.getWechat());
        assertEquals("张三", Common.myAccountBean.getTruename());
    }

    private static void takeCash(Activity wallet, String expected) {
        click(wallet, R.id.rl_wallet_takecash);
        clickInDialog(R.id.tv_content1);
        toast(expected);
    }

    @Test
    public void takeCashIsPaidOutFromTenWithAnAlipayAccount() {
        Activity wallet = wallet(12);
        // The Alipay account is set by a direct backend call rather than through the edit screen.
        App.call("User/editinfo", "userid", Common.userid, "token", Common.token, "type", "alipay", "editdata", "pay@example.com");
        takeCash(wallet, "申请已提交");
        // With 12 on hand and an account set, the balance drops to 0.00.
        assertEquals("0.00", account().get("balance").getAsString());
    }

    @Test
    public void takeCashRefusesNoAccountAndUnderTen() {
        Activity wallet = wallet(5);
        // With 5 on hand and no account, both checks fail, and the missing account is the one
        // reported.
        takeCash(wallet, "提现账号不存在");
        App.call("User/editinfo", "userid", Common.userid, "token", Common.token, "type", "alipay", "editdata", "pay@example.com");
        takeCash(wallet, "余额满10元才可提现");
        // Neither refusal touches the balance.
        assertEquals("5.00", account().get("balance").getAsString());
    }

    @Test
    public void inviteShowsAndCopiesMyCodeAndSendsAFriendsCode() {
        String[] friend = App.register(App.newMobile(), "secret");
        // The friend's code is read straight from the backend with the friend's own id and token,
        // not through Common.
        String friendCode = App.call("User/myaccount", "userid", friend[0], "token", friend[1])
                .getAsJsonObject("accountinfo").get("invitecode").getAsString();
        Activity main = App.logIn(App.newMobile());
        click(main, R.id.tv_userfragment_invite);
        Activity invite = next(main, InviteActivity.class);
        String mine = account().get("invitecode").getAsString();
        waitUntil(() -> text(invite, R.id.tv_invite_my_code).equals(mine));
        // The share button copies my code; the clipboard must then hold exactly that code.
        click(invite, R.id.tv_invite_share_email);
        toast("已复制到剪切板");
        ClipboardManager clipboard = (ClipboardManager) invite.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(mine, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        type(invite, R.id.et_invite_code, friendCode);
        click(invite, R.id.tv_invite_submit);
        toast("邀请成功");
    }

    @Test
    public void inviteRefusesAnEmptyAndAnUnknownCode() {
        Activity main = App.logIn(App.newMobile());
        click(main, R.id.tv_userfragment_invite);
        Activity invite = next(main, InviteActivity.class);
        // Submitting with the field left empty comes first, then a code that no user holds.
        click(invite, R.id.tv_invite_submit);
        toast("请正确填写邀请码");
        type(invite, R.id.et_invite_code, "no-such");
        click(invite, R.id.tv_invite_submit);
        toast("邀请码不存在");
    }
}
