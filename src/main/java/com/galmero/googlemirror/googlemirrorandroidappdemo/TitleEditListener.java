package com.galmero.googlemirror.googlemirrorandroidappdemo;

import android.view.View;

/* TitleEditListener passes the header's title field to the callback for editing */
final class TitleEditListener implements View.OnClickListener {
    /**
     * Hands over the header's title field as it is at click time.
     */
    private NavDrawerAdapter adapter;
    private NavViewHolder holder;

    TitleEditListener(NavDrawerAdapter adapter, NavViewHolder holder) {
        this.adapter = adapter;
        this.holder = holder;
    }

    @Override
    public void onClick(View view) {
        if (adapter.listener != null) adapter.listener.onTitleEdit(holder.titleField);
    }
}
