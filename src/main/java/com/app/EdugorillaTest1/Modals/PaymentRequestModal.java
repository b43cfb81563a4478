/*
 * Holds the fields of a payment request through setters only; with no getters, the values can
 * leave the object only by field access such as reflection-based JSON serialization.
 */
package com.app.EdugorillaTest1.Modals;

/** A PayU payment request. PayU is hidden in this app; the cart only fills it. */
public class PaymentRequestModal {
    private String phone;
    private String service_provider;
    private String payu_gateway_url;
    /**
     * A double holds most decimal prices only approximately, and Java prints a whole amount such
     * as 499 as 499.0.
     */
    private double amount;
    private String email;
    private String product_info;
    private String surl;
    private String firstname;
    /**
     * Stored as given; nothing here computes the hash or checks it against the other fields.
     */
    private String hash;
    private String key;
    private String furl;
    /**
     * txnid, surl and furl are plain strings, stored without any validation.
     */
    private String txnid;


    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setService_provider(String service_provider) {
        this.service_provider = service_provider;
    }

    public void setPayu_gateway_url(String payu_gateway_url) {
        this.payu_gateway_url = payu_gateway_url;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setProduct_info(String product_info) {
        this.product_info = product_info;
    }

    public void setSurl(String surl) {
        this.surl = surl;
    }

    public void setFirstname(String firstname) {
        this.firstname = firstname;
    }

    public void setHash(String hash) {
        this.hash = hash;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setFurl(String furl) {
        this.furl = furl;
    }

    public void setTxnid(String txnid) {
        this.txnid = txnid;
    }
}
