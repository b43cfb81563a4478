package com.app.EdugorillaTest1.Adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.app.EdugorillaTest1.Modals.Offer_Pack_Details;
import com.app.EdugorillaTest1.R;
import com.app.EdugorillaTest1.Views.AppWebView;
import com.app.EdugorillaTest1.Views.CartActivity;
import com.bumptech.glide.Glide;
import com.moe.pushlibrary.MoEHelper;
import com.moengage.core.Properties;

import java.util.ArrayList;

/**
 * The offer carousel's items. A tap does what the home screen's single offer card does: type 1 opens
 * its target url in the web view (unless empty or "null"), any other type opens the cart with the
 * offer's coupon and package and records "banner_click".
 */
public class OfferView extends RecyclerView.Adapter<OfferView.Holder> {
    private final Context context;
    private final ArrayList<Offer_Pack_Details> offers;

    /** @param isDetail kept for the callers; the home screen passes false and it changes nothing here. */
    public OfferView(Context context, ArrayList<Offer_Pack_Details> offers, boolean isDetail) {
        this.context = context;
        this.offers = offers;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.item_offer, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        Offer_Pack_Details offer = offers.get(position);
        Glide.with(context).load(context.getString(R.string.BASE_URL) + offer.getImage_url()).into(holder.image);
        holder.image.setOnClickListener(v -> {
            if (offer.getOffer_type() == 1) {
                if (!offer.getTarget_url().equalsIgnoreCase("null") && !offer.getTarget_url().equalsIgnoreCase("")) {
                    context.startActivity(new Intent(context, AppWebView.class).putExtra("url", offer.getTarget_url()).putExtra("title", "Welcome"));
                }
            } else {
                Properties properties = new Properties();
                properties.addAttribute("pack_id", offer.getPackage_id());
                properties.addAttribute("offer_image", offer.getImage_url());
                properties.addAttribute("coupon", offer.getCoupan_code());
                properties.addAttribute("app_name", context.getString(R.string.app_name));
                properties.addAttribute("app_package", context.getPackageName());
                MoEHelper.getInstance(context.getApplicationContext()).trackEvent("banner_click", properties);
                context.startActivity(new Intent(context, CartActivity.class).putExtra("coupon", offer.getCoupan_code()).putExtra("pack_id", offer.getPackage_id()));
            }
        });
    }

    @Override
    public int getItemCount() {
        return offers.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final ImageView image;

        Holder(View view) {
            super(view);
            image = (ImageView) view;
        }
    }
}
