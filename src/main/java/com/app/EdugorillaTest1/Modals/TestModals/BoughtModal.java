/*
 * Immutable row data for one bought package: the constructor sets title, price and days once, and
 * they are only read afterwards.
 */
package com.app.EdugorillaTest1.Modals.TestModals;

/** A bought package as its row shows it. */
public class BoughtModal {
    private String title;
    private int price;
    private int days;

    public BoughtModal(String title, int price, int days) {
        this.title = title;
        this.price = price;
        this.days = days;
    }

    public String getTitle() {
        return title;
    }

    public int getPrice() {
        return price;
    }

    public int getDays() {
        return days;
    }
}
