package com.galmero.googlemirror.googlemirrorandroidappdemo;

import android.view.View;

/*
    SecurityToggleListener notifies the callback and switches the lock icon
*/
final class SecurityToggleListener implements View.OnClickListener {
    private NavDrawerAdapter adapter;
    private NavViewHolder holder;

    SecurityToggleListener(NavDrawerAdapter adapter, NavViewHolder holder) {
        this.adapter = adapter;
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        // The callback runs first and sees the old securityOn. When securityOn was true, the
        // locked icon is set and the flag becomes false.
        if (adapter.listener != null) adapter.listener.onSecurityToggle();
        if (adapter.securityOn) {
            holder.securityButton.setImageResource(R.drawable.security_locked);
            adapter.securityOn = false;
        } else {
            holder.securityButton.setImageResource(R.drawable.security_unlocked);
            adapter.securityOn = true;
        }
    }
}
