/*
 * Holds one offer's fields, which OfferView reads to decide what a tap does: offer_type 1 follows
 * target_url, and any other type carries the coupon and package id to the cart. It is Serializable
 * so that it can travel in an Intent or Bundle.
 */
package com.app.EdugorillaTest1.Modals;

import java.io.Serializable;

/** An offer as the slider shows it and hands on. */
public class Offer_Pack_Details implements Serializable {
    private String image_url;
    /**
     * OfferView treats an empty value, or the text "null" in any case, as no link.
     */
    private String target_url;
    private String coupan_code;
    private String package_id;
    /**
     * Defaults to 0 when never set, and OfferView treats that as a coupon offer rather than a
     * link.
     */
    private int offer_type;

    public String getImage_url() {
        return image_url;
    }

    public void setImage_url(String image_url) {
        this.image_url = image_url;
    }

    public String getTarget_url() {
        return target_url;
    }

    public void setTarget_url(String target_url) {
        this.target_url = target_url;
    }

    public String getCoupan_code() {
        return coupan_code;
    }

    public void setCoupan_code(String coupan_code) {
        this.coupan_code = coupan_code;
    }

    public String getPackage_id() {
        return package_id;
    }

    public void setPackage_id(String package_id) {
        this.package_id = package_id;
    }

    public int getOffer_type() {
        return offer_type;
    }

    public void setOffer_type(int offer_type) {
        this.offer_type = offer_type;
    }
}
