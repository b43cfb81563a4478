/*
 * Mutable bean for the one package in the cart: title, url, a final and a strike price as
 * whole-number ints, days, id, and two boolean flags, each named for a way to pay.
 */
package com.app.EdugorillaTest1.Modals.TestModals;

/** The package in the cart. */
public class CartItemModal {
    private String title;
    private String url;
    private int price_final;
    private int price_strike;
    private int days;
    private int id;
    /**
     * Both flags stay false until set, and nothing ties them together, so both, either or neither
     * may be on.
     */
    private boolean razorpay;
    private boolean paytm;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getPrice_final() {
        return price_final;
    }

    public void setPrice_final(int price_final) {
        this.price_final = price_final;
    }

    public int getPrice_strike() {
        return price_strike;
    }

    public void setPrice_strike(int price_strike) {
        this.price_strike = price_strike;
    }

    public int getDays() {
        return days;
    }

    public void setDays(int days) {
        this.days = days;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public boolean isRazorpay() {
        return razorpay;
    }

    public void setRazorpay(boolean razorpay) {
        this.razorpay = razorpay;
    }

    public boolean isPaytm() {
        return paytm;
    }

    public void setPaytm(boolean paytm) {
        this.paytm = paytm;
    }
}
