/*
 * Lists apps as an icon, a name and one action button. In this class a tap removes the app from
 * the whitelist; a subclass changes the button text and the action through actionText and
 * applyAction. The adapter keeps its own copy of the rows. A tap removes the row from that copy
 * and notifies only that position, and the caller's list is left as it was.
 */
package com.calmenix.booster.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.calmenix.booster.R;
import com.calmenix.booster.model.AppInfo;
import com.calmenix.booster.whitelist.WhitelistManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of the ignore list; the button takes the app off the whitelist and drops its row.
 */
public class IgnoreListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Private copy of the rows, changed only by setItems and by button taps.
     */
    private List<AppInfo> items = new ArrayList<>();
    /**
     * Protected so that subclasses can reach WhitelistManager with it.
     */
    protected Context context;

    public IgnoreListAdapter(Context context, List<AppInfo> items) {
        this.context = context;
        setItems(items);
    }

    /**
     * The activity passes the very list it refills, so the rows are copied, never cleared in place.
     */
    public void setItems(List<AppInfo> items) {
        this.items = items == null ? new ArrayList<AppInfo>() : new ArrayList<>(items);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Inflated against the list so the row keeps its match_parent width.
        View view = LayoutInflater.from(context).inflate(R.layout.item_ignore_list, viewGroup, false);
        return new AppItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        final AppItemViewHolder holder = (AppItemViewHolder) viewHolder;
        final AppInfo info = items.get(position);
        holder.icon.setImageDrawable(info.icon);
        holder.titleText.setText(info.appName);
        holder.actionButton.setText(actionText());
        holder.actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is looked up at tap time rather than taken from the bind, because
                // earlier removals shift the rows below them.
                int index = items.indexOf(info);
                // A second tap while the row is leaving finds nothing.
                if (index < 0) return;
                applyAction(info.packageName);
                items.remove(index);
                // notifyItemRemoved, rather than a full refresh, lets the item animator play the
                // removal of just this row.
                notifyItemRemoved(index);
            }
        });
    }

    /**
     * Resource id of the button label; a subclass overrides it together with applyAction.
     */
    protected int actionText() {
        return R.string.ignore_list_remove;
    }

    protected void applyAction(String packageName) {
        WhitelistManager.getInstance(context).removePackage(packageName);
    }

    /**
     * Row of item_ignore_list, shared with IgnoreListAddAdapter.
     */
    static class AppItemViewHolder extends RecyclerView.ViewHolder {
        ImageView icon;
        TextView titleText;
        Button actionButton;

        AppItemViewHolder(View itemView) {
            super(itemView);
            icon = (ImageView) itemView.findViewById(R.id.app_icon);
            titleText = (TextView) itemView.findViewById(R.id.app_title);
            actionButton = (Button) itemView.findViewById(R.id.ignore_action_btn);
        }
    }
}
