/*
 * Drives the membership shop screen OpenMemberAcitivity against StandInServer, after registering
 * and logging in a fresh user. The test reads the two plan prices and the pay modes the server
 * supplies, picks a plan, and orders first without a pay mode and then with one, confirming the
 * paid prompt. The saved ismember setting changes only after StandInServer.markPaid. It then tries
 * the activation dialog with an empty code and with an unknown one. The helpers text, nextView,
 * pay and activate wrap view lookup, capture of started intents and the dialog steps.
 */
package com.ixbefen.luokedownload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixbefen.luokedownload.activity.OpenMemberAcitivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

/** Plans and pay modes from the shop stand-in, paying stays unpaid until the test marks it, activation codes. */
@RunWith(RobolectricTestRunner.class)
public class MembershipTest extends ServerTestBase {

    /**
     * Reads a TextView's text under the given root. The cast fails if the id names another kind of
     * view.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Searches from the activity's decor view.
     */
    private static String text(OpenMemberAcitivity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    @Test
    public void shopPaysUnpaidUntilMarkedAndRefusesUnknownCodes() {
        // A new user per run, registered and logged in so the shop's calls carry its token.
        String token = loggedInUser("carol" + System.nanoTime());
        OpenMemberAcitivity activity = Robolectric.buildActivity(OpenMemberAcitivity.class).setup().get();
        RecyclerView modes = activity.findViewById(R.id.member_pay_recycler);
        // Waits until the pay-mode list has an adapter and two laid-out rows.
        waitFor(() -> modes.getAdapter() != null && modes.getChildCount() == 2);
        assertEquals("30.00", text(activity, R.id.member_money1));
        assertEquals("68.00", text(activity, R.id.member_money2));
        // The amount to pay starts at the first plan's price, and tapping the second plan switches
        // it to 68.00.
        assertEquals("30.00", text(activity, R.id.shifu_text2));
        assertEquals("支付宝", text(modes.getChildAt(0), R.id.member_pay_name));
        activity.findViewById(R.id.select_money2).performClick();
        assertEquals("68.00", text(activity, R.id.shifu_text2));

        // Without a pay mode the order is refused and the plan's card link opens.
        activity.findViewById(R.id.pay_now).performClick();
        assertEquals("http://app.vip-shop.example/faka/2", nextView(activity).getDataString());

        // With one: the order's pay page opens, "paid?" asks the shop, which still says 普通会员.
        pay(activity, "0");
        assertEquals("普通会员", text(activity, R.id.open_member_text3));
        assertEquals("0", setting("ismember"));

        // From here on, the server reports this token's user as paid at the given level, so the
        // next paid check sets ismember to 1.
        StandInServer.markPaid(token, "年费会员");
        pay(activity, "1");
        assertEquals("你已是年费会员", text(activity, R.id.open_member_text3));
        assertEquals("1", setting("ismember"));

        // Activation: empty → toast; a code the shop never issued → its message, membership unchanged.
        assertEquals("请输入激活码", activate(activity, ""));
        assertEquals("激活码无效", activate(activity, "NOT-ISSUED"));
        // The refused code leaves the stored membership at 1.
        assertEquals("1", setting("ismember"));
    }

    /**
     * Waits for the next started activity and checks that it is a VIEW intent, whose data string
     * is the opened link.
     */
    private Intent nextView(OpenMemberAcitivity activity) {
        Intent[] next = {null};
        // getNextStartedActivity takes the intent off the queue, so successive calls see the
        // started activities in order.
        waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_VIEW, next[0].getAction());
        return next[0];
    }

    private void pay(OpenMemberAcitivity activity, String member) {
        // The activity's own membership answer clears the chosen mode, so it is chosen each time.
        RecyclerView modes = activity.findViewById(R.id.member_pay_recycler);
        // Row 1 is the second pay mode. Tapping it selects that mode before ordering.
        modes.getChildAt(1).performClick();
        activity.findViewById(R.id.pay_now).performClick();
        assertTrue(nextView(activity).getDataString().startsWith("http://app.vip-shop.example/pay/"));
        // The activity sets the pay dialog as a static popup after the order page has opened.
        waitFor(() -> OpenMemberAcitivity.mPopupPay != null && OpenMemberAcitivity.mPopupPay.isShow());
        assertEquals("是否支付完？", text(OpenMemberAcitivity.mPopupPay, android.R.id.message));
        // button1 is the dialog's positive button. It asks the server for membership, and the wait
        // ends once the saved flag matches the expected value.
        OpenMemberAcitivity.mPopupPay.findViewById(android.R.id.button1).performClick();
        waitFor(() -> setting("ismember").equals(member));
    }

    private String activate(OpenMemberAcitivity activity, String code) {
        // Clears earlier toasts so the wait only sees one raised by this activation.
        ShadowToast.reset();
        activity.findViewById(R.id.activation_code).performClick();
        View root = activity.getWindow().getDecorView();
        ((EditText) find(root, android.R.id.edit)).setText(code);
        find(root, android.R.id.button1).performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }
}
