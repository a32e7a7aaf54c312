/*
 * Caches the two image views of one RecyclerView row, looked up once when the holder is built so
 * that rebinding needs no further view lookups.
 */
package com.cylanor.wximagepicker;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

class SelectedPicViewHolder extends RecyclerView.ViewHolder {

    ImageView iv_img;
    ImageView image_cancel;

    public SelectedPicViewHolder(View itemView) {
        super(itemView);
        iv_img = itemView.findViewById(R.id.iv_img);
        image_cancel = itemView.findViewById(R.id.image_cancel);
    }
}
