/*
 * Robolectric tests for CartActivity. openCart starts the cart with pack_id and coupon extras,
 * stores the user's mobile number unless it is null, and waits until either the package has loaded
 * or the server's "Package not found" text shows. The tests check the price breakdown and which
 * payment options appear (which depends on the backend's in_app_billing flag). They also cover the
 * warning for an already bought package, the phone-number dialog that is checked by the server,
 * applying and removing a coupon, the description dialog, and the analytics recorded on opening.
 * openCart, text and shown are package-visible statics that PaymentTest reuses.
 */
package com.app.EdugorillaTest1.Views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.app.EdugorillaTest1.AppTestSupport;
import com.app.EdugorillaTest1.Application.AppController;
import com.app.EdugorillaTest1.R;
import com.google.android.gms.analytics.Tracker;
import com.moe.pushlibrary.MoEHelper;
import com.pixplicity.easyprefs.library.Prefs;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CartActivityTest extends AppTestSupport {

    /** Starts the cart as the app does, for a user whose mobile number is stored unless phone is null. */
    static CartActivity openCart(String packId, String coupon, String phone) {
        // With null nothing is stored, and the cart then opens the phone-number dialog, as the two
        // phone tests rely on.
        if (phone != null) Prefs.putString("mobile", phone);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CartActivity.class).putExtra("pack_id", packId).putExtra("coupon", coupon);
        CartActivity cart = Robolectric.buildActivity(CartActivity.class, intent).setup().get();
        // A known package makes main_container visible, while an unknown one shows the server's
        // message with the container hidden. Waiting for either lets both kinds of test share this
        // helper.
        waitUntil(() -> cart.findViewById(R.id.main_container).getVisibility() == View.VISIBLE || texts(cart.getWindow().getDecorView()).contains("Package not found"));
        settle();
        return cart;
    }

    static String text(CartActivity cart, int id) {
        return ((TextView) cart.findViewById(id)).getText().toString();
    }

    static int shown(CartActivity cart, int id) {
        return cart.findViewById(id).getVisibility();
    }

    @Test
    public void openingFillsThePackageAndRecordsTheAnalytics() {
        CartActivity cart = openCart("1", "", "9876543210");
        assertEquals("Prelims + Mains Complete Pack", text(cart, R.id.tv_title));
        assertEquals("365 days", text(cart, R.id.tv_validity_day));
        assertEquals("₹499", text(cart, R.id.price_final));
        assertEquals("₹999", text(cart, R.id.price_strike));
        // Worked numbers: strike price 999 minus final price 499 gives the 500 discount. With no
        // coupon, the payable total equals the final price, 499.
        assertEquals("- ₹500", text(cart, R.id.tv_offer_discount));
        assertEquals("₹499", text(cart, R.id.tv_total_amount_payable));
        assertEquals("You are saving ₹500 with this purchase", text(cart, R.id.tv_saving_msg));
        assertEquals(View.VISIBLE, shown(cart, R.id.ll_other_payment_visibility));
        assertEquals(View.VISIBLE, shown(cart, R.id.ll_for_promo_visibility));
        // Without in_app_billing, the Play option is hidden and ll_payU is hidden as well.
        assertEquals(View.GONE, shown(cart, R.id.ll_google_in_app));
        assertEquals(View.GONE, shown(cart, R.id.ll_payU));

        // The Tracker and MoEHelper used here expose what they recorded as hits and events lists,
        // so only the newest entries are read.
        Tracker tracker = ((AppController) cart.getApplication()).getDefaultTracker();
        List<Map<String, String>> hits = tracker.hits;
        // "&pa" is the Analytics product-action parameter: opening records a "detail" hit and then
        // an "add" hit, in that order. "&pr1nm" holds the first product's name.
        assertEquals("detail", hits.get(hits.size() - 2).get("&pa"));
        assertEquals("add", hits.get(hits.size() - 1).get("&pa"));
        assertEquals("Prelims + Mains Complete Pack", hits.get(hits.size() - 1).get("&pr1nm"));
        List<String> events = MoEHelper.getInstance(cart).events;
        assertEquals("add_to_cart", events.get(events.size() - 1));
    }

    @Test
    public void inAppBillingShowsOnlyThePlayOption() {
        // Turning in_app_billing on reverses the options: Play is shown, while the other payments
        // and the promo section are hidden.
        backend.data.addProperty("in_app_billing", true);
        CartActivity cart = openCart("1", "", "9876543210");
        assertEquals(View.VISIBLE, shown(cart, R.id.ll_google_in_app));
        assertEquals(View.GONE, shown(cart, R.id.ll_other_payment_visibility));
        assertEquals(View.GONE, shown(cart, R.id.ll_for_promo_visibility));
    }

    @Test
    public void aBoughtPackageWarnsAndAnUnknownOneShowsTheServersMessage() {
        // Package 2 is already bought for this user, so opening it has to raise the warning
        // dialog.
        backend.bought.add(new int[]{2, 299});
        openCart("2", "", "9876543210");
        AlertDialog warning = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Warning", shadowOf(warning).getTitle().toString());
        assertTrue(warning.isShowing());
        assertEquals("You have already bought this package", shadowOf(warning).getMessage().toString());

        // Package 77 is unknown, so main_container stays GONE and the server's message is shown.
        CartActivity unknown = openCart("77", "", "9876543210");
        assertTrue(texts(unknown.getWindow().getDecorView()).contains("Package not found"));
        assertEquals(View.GONE, shown(unknown, R.id.main_container));
    }

    @Test
    public void aMissingPhoneNumberAsksForOneAndTheServerChecksIt() {
        CartActivity cart = openCart("1", "", null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        EditText number = dialog.findViewById(R.id.et_mobile);
        Button save = dialog.findViewById(R.id.save_mobile);
        // Save stays disabled until the field holds at least 4 characters: "123" keeps it off and
        // "1234" turns it on.
        assertFalse(save.isEnabled());
        number.setText("123");
        assertFalse(save.isEnabled());
        number.setText("1234");
        assertTrue(save.isEnabled());
        // The client lets a 4-digit number through. Rejecting it is left to the server's reply,
        // and the dialog stays open with that message.
        save.performClick();
        waitUntil(() -> texts(dialog.getWindow().getDecorView()).contains("Please enter a valid 10 digit mobile number"));
        assertTrue(dialog.isShowing());

        number.setText("9876543210");
        save.performClick();
        waitUntil(() -> !dialog.isShowing());
        // A valid number ends up both in Prefs and on the backend, and the dialog closes.
        assertEquals("9876543210", Prefs.getString("mobile", ""));
        assertEquals("9876543210", backend.phone);
        assertEquals("Mobile number saved", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void backOnThePhoneDialogClosesTheCart() {
        CartActivity cart = openCart("1", "", null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // An ACTION_UP back key on the dialog has to finish the whole cart, not just dismiss the
        // dialog.
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(cart.isFinishing());
    }

    @Test
    public void couponIsAppliedRefusedAndRemoved() {
        CartActivity cart = openCart("1", "", "9876543210");
        // The promo-code field stays hidden until the "have a coupon" text is tapped.
        cart.findViewById(R.id.tv_have_coupon_code).performClick();
        assertEquals(View.VISIBLE, shown(cart, R.id.ll_promo_code));
        // An empty code is refused with a toast.
        cart.findViewById(R.id.btn_apply).performClick();
        assertEquals("Please enter a coupon code", ShadowToast.getTextOfLatestToast());

        ((EditText) cart.findViewById(R.id.et_promocode)).setText("MAINSFREE");
        cart.findViewById(R.id.btn_apply).performClick();
        waitUntil(() -> texts(cart.getWindow().getDecorView()).contains("Invalid coupon code"));
        // A refused code leaves the coupon status hidden.
        assertEquals(View.GONE, shown(cart, R.id.coupon_status));

        ((EditText) cart.findViewById(R.id.et_promocode)).setText("SAVE100");
        cart.findViewById(R.id.btn_apply).performClick();
        waitUntil(() -> shown(cart, R.id.coupon_status) == View.VISIBLE);
        // Worked numbers: 499 minus the 100 coupon gives 399 payable, and the saving grows from
        // 500 to 600.
        assertEquals("- ₹100", text(cart, R.id.tv_coupon_discount));
        assertEquals("₹399", text(cart, R.id.tv_total_amount_payable));
        assertEquals("You are saving ₹600 with this purchase", text(cart, R.id.tv_saving_msg));
        assertEquals("SAVE100 applied", text(cart, R.id.coupon_status));
        // The same button now reads Remove, and the next click on it removes the coupon.
        assertEquals("Remove", text(cart, R.id.btn_apply));

        // The assertions follow the click with no wait, so removal restores the totals at once:
        // 499 payable and 500 saved.
        cart.findViewById(R.id.btn_apply).performClick();
        assertEquals("₹499", text(cart, R.id.tv_total_amount_payable));
        assertEquals("You are saving ₹500 with this purchase", text(cart, R.id.tv_saving_msg));
        assertEquals(View.GONE, shown(cart, R.id.ll_coupon_discount));
        assertEquals("Apply", text(cart, R.id.btn_apply));
    }

    @Test
    public void theDescriptionListsThePackagesPartsAndCloseFinishes() {
        CartActivity cart = openCart("1", "", "9876543210");
        cart.findViewById(R.id.tv_description).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        RecyclerView parts = dialog.findViewById(R.id.rv_exams);
        settle();
        // The package has two parts, Prelims (with "3 full mock tests") and Mains.
        assertEquals(2, parts.getAdapter().getItemCount());
        assertTrue(texts(parts).containsAll(List.of("Prelims", "3 full mock tests", "Mains")));

        // The close icon finishes the cart activity.
        cart.findViewById(R.id.iv_close).performClick();
        assertTrue(cart.isFinishing());
    }
}
