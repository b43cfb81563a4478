package com.app.EdugorillaTest1.Adapter;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

/** A row or card of one or two texts (android.R.id.text1 and text2). */
class TextHolder extends RecyclerView.ViewHolder {
    final TextView text1;
    final TextView text2;

    TextHolder(View view) {
        super(view);
        text1 = view.findViewById(android.R.id.text1);
        text2 = view.findViewById(android.R.id.text2);
    }
}
