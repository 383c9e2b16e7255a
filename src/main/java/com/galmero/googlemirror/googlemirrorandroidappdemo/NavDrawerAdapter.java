/*
 * Binds the drawer list, where position 0 is a header holding the title field and the edit,
 * broadcast and security buttons, and every other position is a row for one ClientSession.
 * onCreateViewHolder inflates a layout by view type, and onBindViewHolder fills it and attaches
 * new click listener objects. Those listeners keep a reference to this adapter and route clicks to
 * the NavDrawerCallback held in listener. The broadcastOn and securityOn flags live here and are
 * flipped by the toggle listeners, and titleView keeps the header's EditText from the last header
 * bind.
 */
package com.galmero.googlemirror.googlemirrorandroidappdemo;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import java.util.ArrayList;

// NavDrawerAdapter is the adapter of the navigation drawer list

public final class NavDrawerAdapter extends RecyclerView.Adapter<NavViewHolder> {

    /**
     * May be null; each click listener checks it before calling.
     */
    public NavDrawerCallback listener;
    EditText titleView;
    /**
     * Both flags start true and are changed only by the toggle listeners.
     */
    boolean broadcastOn = true;
    boolean securityOn = true;
    private int selectedPosition = -1;
    private Context context = null;
    private int rowViewType = 1;
    private int headerViewType = 2;
    /**
     * Holds the caller's list itself, whose slot 0 stands for the header.
     */
    private ArrayList<ClientSession> items;

    public NavDrawerAdapter(ArrayList<ClientSession> connections, NavDrawerCallback callback, Context context) {
        this.items = connections;
        this.listener = callback;
        this.context = context;
    }

    // Position 0 is the header (type 0), all others are connection rows (type 1)
    @Override
    public int getItemViewType(int position) {
        // The header takes items slot 0, so items.get(0) is never read as a ClientSession.
        if (position == 0) {
            return 0;
        }
        return rowViewType;
    }

    // Binds a connection row or the header
    @Override
    public void onBindViewHolder(NavViewHolder holder, int position) {
        // holder.viewType was set by the holder from the type given to onCreateViewHolder, 1 for
        // rows.
        if (holder.viewType == rowViewType) {
            ClientSession client = items.get(position);
            if (client.audioOn) {
                holder.audioIcon.setImageResource(R.drawable.ic_volume_up_white_36dp);
            } else {
                holder.audioIcon.setImageResource(R.drawable.ic_volume_off_white_36dp);
            }
            holder.deviceName.setText(client.deviceName);
            holder.connectionId.setText(client.sessionId);
            holder.ejectButton.setImageResource(R.drawable.ic_eject_white_36dp);
            // Each listener captures the bind-time position, the same index used to read items.
            holder.audioIcon.setOnClickListener(new AudioIconListener(this, position));
            holder.ejectButton.setOnClickListener(new EjectListener(this, position));
        } else {
            holder.editButton.setOnClickListener(new TitleEditListener(this, holder));
            holder.broadcastButton.setOnClickListener(new BroadcastToggleListener(this, holder));
            holder.securityButton.setOnClickListener(new SecurityToggleListener(this, holder));
            // Updated on every header bind, so it refers to the latest header holder.
            titleView = holder.titleField;
        }
    }

    @Override
    public int getItemCount() {
        // The header is counted within the list size: with 3 items, positions 0–2 show the header
        // and rows for items 1 and 2.
        return items.size();
    }

    // Inflates the row or header layout for the view type
    @Override
    public NavViewHolder onCreateViewHolder(ViewGroup aViewGroup, int viewType) {
        if (viewType == rowViewType) {
            View v = LayoutInflater.from(aViewGroup.getContext())
                    .inflate(R.layout.nav_drawer_row_layout_list, aViewGroup, false);
            return new NavViewHolder(this, v, viewType);
        } else if (viewType == 0) {
            View v1 = LayoutInflater.from(aViewGroup.getContext()).inflate(R.layout.nav_drawer_header_row, aViewGroup, false);
            return new NavViewHolder(this, v1, viewType);
        }
        // getItemViewType yields only 0 and 1, so this line is reached only for some other type.
        return null;
    }
}
