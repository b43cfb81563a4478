/*
 * Robolectric tests for the cart's payment paths: Razorpay, Paytm, Play billing, and a free unlock
 * through a coupon. Razorpay's checkout intent is inspected, and its result callbacks are then
 * called directly on the cart. Paytm and Play outcomes are chosen through the static
 * PaytmPGService.testResponse and BillingClient.testPurchaseState fields, which keep their values
 * across carts. A settled payment shows up as an entry in backend.bought, and each outcome is read
 * from the dialog that resultDialog waits for.
 */
package com.app.EdugorillaTest1.Views;

import static com.app.EdugorillaTest1.Views.CartActivityTest.openCart;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.app.EdugorillaTest1.AppTestSupport;
import com.app.EdugorillaTest1.R;
import com.app.EdugorillaTest1.SharedPreferences;
import com.paytm.pgsdk.PaytmPGService;
import com.razorpay.PaymentData;

import java.lang.reflect.Method;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PaymentTest extends AppTestSupport {

    /** The result dialog (success, pending or failed) once it shows. */
    private static Dialog resultDialog() {
        // The btn_action check tells the result dialog apart from any other dialog that happens to
        // be the latest.
        waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.btn_action) != null);
        return ShadowDialog.getLatestDialog();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /** What Razorpay hands the activity after its screen. */
    private static PaymentData razorpayOutcome(String orderId) throws Exception {
        PaymentData data = new PaymentData();
        // The PaymentData setters are not public, so reflection sets the order id, payment id and
        // signature. The order id has to be one the backend issued, as the order_99 case shows.
        for (String[] field : new String[][]{{"setOrderId", orderId}, {"setPaymentId", "pay_1"}, {"setSignature", "sig"}}) {
            Method setter = PaymentData.class.getDeclaredMethod(field[0], String.class);
            setter.setAccessible(true);
            setter.invoke(data, field[1]);
        }
        // The data object is given an empty JSON object as well.
        Method setData = PaymentData.class.getDeclaredMethod("setData", JSONObject.class);
        setData.setAccessible(true);
        setData.invoke(data, new JSONObject());
        return data;
    }

    @Test
    public void razorpayPaymentIsSettledAndTheSuccessButtonShowsTheBoughtPackages() throws Exception {
        // The backend is given the same number that the cart stores locally.
        backend.phone = "9876543210";
        CartActivity cart = openCart("1", "", "9876543210");
        cart.findViewById(R.id.btn_razorPay).performClick();
        // Checkout starts only after the cart's request returns, hence the wait for a started
        // activity.
        waitUntil(() -> shadowOf(cart).peekNextStartedActivityForResult() != null);
        Intent checkout = shadowOf(cart).getNextStartedActivityForResult().intent;
        assertEquals("com.razorpay.CheckoutActivity", checkout.getComponent().getClassName());
        JSONObject options = new JSONObject(checkout.getStringExtra("OPTIONS"));
        // Razorpay amounts are in the smallest currency unit: ₹499 becomes 49900 paise.
        assertEquals(49900, options.getInt("amount"));
        assertEquals("9876543210", options.getJSONObject("prefill").getString("contact"));

        // Calling the callback directly replaces Razorpay's screen returning, and passes the order
        // id the cart sent to checkout.
        cart.onPaymentSuccess("pay_1", razorpayOutcome(options.getString("order_id")));
        Dialog success = resultDialog();
        assertEquals(1, backend.bought.get(0)[0]);
        success.findViewById(R.id.btn_action).performClick();
        // The success button opens MainDashboard with show_bought_packages set, which
        // MyPackagesTest shows opening on the bought packages.
        Intent dashboard = shadowOf(cart).getNextStartedActivity();
        assertEquals(MainDashboard.class.getName(), dashboard.getComponent().getClassName());
        assertTrue(dashboard.getBooleanExtra("show_bought_packages", false));
        assertTrue(cart.isFinishing());
    }

    @Test
    public void razorpayErrorAndARefusedSettlementShowTheFailedDialog() throws Exception {
        CartActivity cart = openCart("1", "", "9876543210");
        // An error callback shows the failed dialog, and closing it leaves nothing recorded.
        cart.onPaymentError(0, "cancelled", null);
        Dialog failed = resultDialog();
        failed.findViewById(R.id.btn_action).performClick();
        assertTrue(backend.bought.isEmpty());

        // An order id the backend never issued is refused, and the message starts with "Order not
        // found".
        cart.onPaymentSuccess("pay_1", razorpayOutcome("order_99"));
        assertTrue(text(resultDialog(), R.id.message).startsWith("Order not found"));
        assertTrue(backend.bought.isEmpty());
    }

    @Test
    public void paytmSuccessIsSettledAndACancelOrFailureFails() {
        Bundle response = new Bundle();
        response.putString("STATUS", "TXN_SUCCESS");
        // testResponse supplies the bundle the cart receives from Paytm, here a success status.
        PaytmPGService.testResponse = response;
        CartActivity cart = openCart("1", "", "9876543210");
        cart.findViewById(R.id.btn_payTm).performClick();
        Dialog success = resultDialog();
        assertEquals("View my packages", text(success, R.id.btn_action));
        assertEquals(1, backend.bought.size());

        CartActivity again = openCart("1", "", "9876543210");
        // testResponse is not set again before this click, and this cart reports a cancel.
        again.findViewById(R.id.btn_payTm).performClick();
        assertTrue(text(resultDialog(), R.id.message).startsWith("Payment cancelled"));
        // The same bundle is reused with a failure status, and RESPMSG becomes the start of the
        // failure message.
        response.putString("STATUS", "TXN_FAILURE");
        response.putString("RESPMSG", "Insufficient balance");
        PaytmPGService.testResponse = response;
        openCart("1", "", "9876543210").findViewById(R.id.btn_payTm).performClick();
        assertTrue(text(resultDialog(), R.id.message).startsWith("Insufficient balance"));
        // The count stays 1, so only the first Paytm payment was settled.
        assertEquals(1, backend.bought.size());
    }

    @Test
    public void playPurchaseIsSettledConsumedAndForgotten() {
        backend.data.addProperty("in_app_billing", true);
        BillingClient.testPurchaseState = Purchase.PurchaseState.PURCHASED;
        CartActivity cart = openCart("1", "", "9876543210");
        cart.findViewById(R.id.ll_google_in_app).performClick();
        Dialog success = resultDialog();
        assertEquals("Payment successful", text(success, R.id.tv_payment_title));
        assertEquals(1, backend.bought.get(0)[0]);
        // Once settled, the stored purchase record is empty again and the purchase was consumed
        // exactly once.
        assertTrue(SharedPreferences.getsharedPrefInstance(cart).getPurchaseData().isEmpty());
        assertEquals(1, cart.billingClient.consumed.size());
    }

    @Test
    public void playCancelIsDeclinedAndPendingIsKeptUntilItSettles() {
        backend.data.addProperty("in_app_billing", true);
        CartActivity cart = openCart("1", "", "9876543210");
        // No purchase state is set yet in this test, and this click ends with a "Payment declined"
        // toast and nothing stored.
        cart.findViewById(R.id.ll_google_in_app).performClick();
        waitUntil(() -> "Payment declined".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(SharedPreferences.getsharedPrefInstance(cart).getPurchaseData().isEmpty());

        // A pending purchase shows the pending dialog and keeps one stored purchase record.
        BillingClient.testPurchaseState = Purchase.PurchaseState.PENDING;
        cart.findViewById(R.id.ll_google_in_app).performClick();
        assertEquals("Payment pending", text(resultDialog(), R.id.tv_payment_title));
        assertEquals(1, SharedPreferences.getsharedPrefInstance(cart).getPurchaseData().size());

        CartActivity again = openCart("1", "", "9876543210");
        BillingClient.testPurchaseState = Purchase.PurchaseState.PURCHASED;
        // Even with the state now PURCHASED, a new cart still reports pending, and the backend
        // records nothing.
        again.findViewById(R.id.ll_google_in_app).performClick();
        assertEquals("Payment pending", text(resultDialog(), R.id.tv_payment_title));
        assertEquals(Integer.valueOf(Purchase.PurchaseState.PURCHASED), BillingClient.testPurchaseState);
        // Resetting the static field keeps this state from reaching other tests.
        BillingClient.testPurchaseState = null;
        assertTrue(backend.bought.isEmpty());
    }

    @Test
    public void aCouponExtraThatMakesTheTotalFreeOffersOnlyTheUnlockWhichUnlocksThePackage() {
        CartActivity cart = openCart("2", "MAINSFREE", "9876543210");
        // The coupon extra is applied after loading, so the wait is for the unlock option to
        // appear.
        waitUntil(() -> cart.findViewById(R.id.ll_unlock_package).isShown());
        // MAINSFREE brings package 2's payable total to ₹0, and the paid options are hidden.
        assertEquals("₹0", CartActivityTest.text(cart, R.id.tv_total_amount_payable));
        assertEquals(View.GONE, cart.findViewById(R.id.ll_other_payment_visibility).getVisibility());
        assertEquals(View.GONE, cart.findViewById(R.id.ll_paytm).getVisibility());
        cart.findViewById(R.id.ll_unlock_package).performClick();
        resultDialog();
        assertEquals(2, backend.bought.get(0)[0]);
        // The unlock is recorded as package 2 at price 0.
        assertEquals(0, backend.bought.get(0)[1]);
    }

    @Test
    public void theServerRefusesAnUnlockThatIsNoLongerFree() {
        CartActivity cart = openCart("2", "MAINSFREE", "9876543210");
        waitUntil(() -> cart.findViewById(R.id.ll_unlock_package).isShown());
        // Raising the second coupon's discount after the cart has shown the free unlock makes the
        // server's own check refuse the package as not free.
        backend.data.getAsJsonArray("coupons").get(1).getAsJsonObject().addProperty("discount", 100);
        cart.findViewById(R.id.ll_unlock_package).performClick();
        waitUntil(() -> "Response : This package is not free".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(backend.bought.isEmpty());
    }
}
