/*
 * Checks the deposit screen's payment flow against a MockWebServer backend. It covers choosing an
 * amount, confirming it in a dialog, the sign request sent to the backend, and what is stored and
 * started once payment answers. setUp starts the server and points the app's backend setting at it
 * before the activity exists. tearDown resets the paid answer so it cannot leak into the next
 * test. The pay helper performs the shared tap sequence and returns the decoded sign request body.
 */
package com.jaltelor.limitphonetime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.jaltelor.limitphonetime.Application.GlobalApplication;
import com.jaltelor.limitphonetime.activity.MonitorModeActivity;
import com.jaltelor.limitphonetime.activity.SetDepositActivity;
import com.jaltelor.limitphonetime.activity.ShadesActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.URLDecoder;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

@RunWith(RobolectricTestRunner.class)
public class SetDepositActivityTest {
    /**
     * JUnit makes a new instance per test, so each test gets its own server. Responses must be
     * enqueued in the order the app sends its requests.
     */
    private final MockWebServer server = new MockWebServer();
    private SetDepositActivity activity;

    @Before
    public void setUp() throws Exception {
        server.start();
        // This runs before the activity is created, so every request the activity makes goes to
        // this server.
        TestSupport.useBackend(server);
        activity = Robolectric.setupActivity(SetDepositActivity.class);
    }

    @After
    public void tearDown() throws Exception {
        // The paid answer lives outside this instance; resetting it stops a test that set it to
        // true from affecting later tests.
        PayTask.setNextAnswerPaid(false);
        server.shutdown();
    }

    @Test
    public void anAmountMustBeChosenAndAnUnpaidOrderStoresNothing() throws Exception {
        // Confirming with nothing selected only shows a toast; no dialog or request follows.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.deposit_choose_layout).getVisibility());
        activity.findViewById(R.id.set_money_confirm_button).performClick();
        assertEquals("未选择金额", ShadowToast.getTextOfLatestToast());

        // Only the sign response is queued, because an unpaid answer leads to no second request.
        server.enqueue(new MockResponse().setBody("c2lnbg%3D%3D"));
        // item3 is shown as "1.0 元" in the dialog but sent as "1.00": the order amount always
        // carries two decimals.
        String bizContent = pay(R.id.item3, "1.0 元");
        assertTrue(bizContent, bizContent.contains("\"total_amount\":\"1.00\""));
        // The failure toast appears after work off the main thread, so the main looper is run
        // until it shows.
        TestSupport.await(() -> "支付失败".equals(ShadowToast.getTextOfLatestToast()));
        // An unpaid order leaves the bill number unset and starts no screen.
        assertNull(GlobalApplication.getInstance().getSp().getString("BILL_NUM", null));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void aPaidOrderIsStoredRecordedAndStartsASupervisedSession() throws Exception {
        // Two responses in request order: the sign request first, then the success record.
        server.enqueue(new MockResponse().setBody("c2lnbg%3D%3D"));
        server.enqueue(new MockResponse().setBody("ok"));
        PayTask.setNextAnswerPaid(true);
        String bizContent = pay(R.id.item1, "0.1 元");

        SharedPreferences sp = GlobalApplication.getInstance().getSp();
        // The order values are stored asynchronously, so the test waits for the bill number before
        // reading them.
        TestSupport.await(() -> sp.contains("BILL_NUM"));
        String outTradeNo = sp.getString("OUT_TRADE_NO", "");
        // The stored out_trade_no must be the same one the signed biz_content carried.
        assertTrue(bizContent.contains("\"out_trade_no\":\"" + outTradeNo + "\""));
        // item1 means 0.1, stored for the refund as "0.10".
        assertEquals("0.10", sp.getString("REFUND_AMOUNT", ""));

        // The sign request was already taken inside pay, so this is the second request: the
        // success record.
        RecordedRequest record = server.takeRequest(10, TimeUnit.SECONDS);
        assertEquals("/day0901/PaySuccessRecord", record.getPath());
        // The form body carries trade number, out trade number and refund amount in this order,
        // unencoded.
        assertEquals("trade_no=" + sp.getString("BILL_NUM", "") + "&out_trade_no=" + outTradeNo + "&refund_amount=0.10",
                record.getBody().readUtf8());
        // Finishing and starting ShadesActivity happen after the record request, so the test waits
        // for the finish.
        TestSupport.await(() -> activity.isFinishing());
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShadesActivity.class.getName(), started.getComponent().getClassName());
        // The supervised session is marked by isPay true.
        assertTrue(started.getBooleanExtra("isPay", false));
    }

    @Test
    public void backReturnsToTheModeChoice() {
        // Back goes to MonitorModeActivity.
        activity.findViewById(R.id.menu_back_button).performClick();
        assertEquals(MonitorModeActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    /** Taps the amount, confirms it and pays; returns the biz_content the sign request carried. */
    private String pay(int itemId, String shownAmount) throws Exception {
        // Choosing one amount must leave the other unselected. When item1 is tapped, item2 is
        // checked; otherwise item1 is.
        activity.findViewById(itemId).performClick();
        assertTrue(activity.findViewById(itemId).isSelected());
        assertFalse(activity.findViewById(itemId == R.id.item1 ? R.id.item2 : R.id.item1).isSelected());
        activity.findViewById(R.id.set_money_confirm_button).performClick();
        // Confirming opens a dialog that repeats the chosen amount before any request is sent.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(shownAmount, ((TextView) dialog.findViewById(R.id.pay_text)).getText().toString());
        dialog.findViewById(R.id.confirm_pay_button).performClick();

        // takeRequest waits up to 10 s for the first request, which must be the sign request.
        RecordedRequest sign = server.takeRequest(10, TimeUnit.SECONDS);
        assertEquals("/day0901/EncryptAndSign", sign.getPath());
        // The body is URL-decoded so the JSON can be searched for plain substrings. Its value
        // begins with the sign string, app_id first.
        String body = URLDecoder.decode(sign.getBody().readUtf8(), "UTF-8");
        assertTrue(body, body.startsWith("biz_content=app_id=YOUR_ALIPAY_APP_ID&biz_content={"));
        return body;
    }
}
