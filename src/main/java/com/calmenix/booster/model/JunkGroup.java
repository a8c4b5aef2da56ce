/*
 * Expandable header row for one junk category in a FlexibleAdapter list, holding the category's
 * total size, loading state, checked flag and its JunkInfo children. Scanners fill items and size
 * and set loadingState to 1; the adapter then binds the row through bindHeader, which copies these
 * values into an ExpandableHeaderViewHolder. Tapping the checkbox writes the new state back into
 * checked and, under a JunkFilesFlexibleAdapter, forwards it with the group type to that adapter's
 * check listener. copy and clone return a shallow copy that shares the same items list.
 */
package com.calmenix.booster.model;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.text.format.Formatter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.github.ybq.android.spinkit.SpinKitView;
import com.calmenix.booster.R;
import com.calmenix.booster.ui.adapter.JunkFilesFlexibleAdapter;
import com.calmenix.booster.utils.JunkDataManager;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.IExpandable;
import eu.davidea.flexibleadapter.items.IHeader;
import eu.davidea.viewholders.ExpandableViewHolder;

import java.util.ArrayList;
import java.util.List;

public class JunkGroup extends AbstractJunkItem implements IExpandable, IHeader, Cloneable {

    /**
     * Used to build itemId, to look up the header icon and to identify the group in check
     * callbacks.
     */
    public int type = 6;
    public String name;
    public long size;
    /**
     * 0 while loading; bindHeader reacts only to 1.
     */
    public int loadingState = 0;
    public boolean checked = true;
    public boolean hidden = false;
    /**
     * Not created by this class; getSubItems() returns it unchanged, including when it is null.
     */
    public ArrayList<JunkInfo> items;
    private boolean expanded = false;

    /**
     * itemId depends only on type, so two groups of the same type are equal and hash alike. For
     * example, type 3 gives the id header_3.
     */
    public JunkGroup(int type) {
        itemId = "header_" + type;
        title = "Expand H:" + type;
        this.type = type;
        setDraggable(false);
        setHidden(false);
        setExpanded(false);
        setSelectable(false);
    }

    @Override
    public int getLayoutRes() {
        return R.layout.junk_file_group_list;
    }

    @Override
    public ExpandableHeaderViewHolder createViewHolder(FlexibleAdapter adapter, LayoutInflater inflater, ViewGroup parent) {
        return new ExpandableHeaderViewHolder(inflater.inflate(getLayoutRes(), parent, false), adapter);
    }

    @Override
    public void bindViewHolder(FlexibleAdapter adapter, RecyclerView.ViewHolder holder, int position, List payloads) {
        bindHeader(adapter, (ExpandableHeaderViewHolder) holder, position, payloads);
    }

    public void bindHeader(final FlexibleAdapter adapter, final ExpandableHeaderViewHolder holder, final int position, List payloads) {
        Context context = holder.nameView.getContext();
        holder.nameView.setText(name);
        holder.sizeView.setText(Formatter.formatShortFileSize(context, size));
        // The type and size are copied onto the holder so that code holding only the view holder
        // can read them.
        holder.size = size;
        holder.type = type;

        Log.d("JunkGroup", "bindViewHolder: loading status"+loadingState+" name:"+name);
        // 1 means loading has finished
        if (loadingState == 1) {
            holder.loadingView.setVisibility(View.GONE);
            holder.checkBox.setVisibility(View.VISIBLE);
            holder.sizeView.setVisibility(View.VISIBLE);
        }

        // A null icon leaves the image that is already shown.
        Drawable drawable = JunkDataManager.getHeaderIcon(context, type);
        if (drawable != null) {
            holder.iconView.setImageDrawable(drawable);
        }

        holder.checkBox.setChecked(checked);
        // A new listener replaces the old one on every bind. The group reports its type, not the
        // position captured at bind time: rows move when a group above opens without a new bind.
        holder.checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("JunkGroup", "onClick: ");
                // The checkbox has already toggled when onClick runs, so isChecked returns the new
                // state.
                checked = holder.checkBox.isChecked();
                if (adapter instanceof JunkFilesFlexibleAdapter) {
                    Log.d("JunkGroup", "onClick: ");
                    ((JunkFilesFlexibleAdapter) adapter).getCheckListener().onHeaderCheckedChange(type, checked);
                }
            }
        });

    }

    @Override
    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    @Override
    public boolean isExpanded() {
        return expanded;
    }

    @Override
    public int getExpansionLevel() {
        // Groups sit at the top level of the list.
        return 0;
    }

    @Override
    public List<JunkInfo> getSubItems() {
        return items;
    }

    @Override
    public String toString() {
        return "ExpandableHeaderItem[" + super.toString() + "//SubItems" + items + "]";
    }

    /**
     * Object.clone copies fields one by one, so the copy shares items and every other referenced
     * object with this group. The catch leaves null as the result if cloning is refused.
     */
    public JunkGroup copy() {
        JunkGroup o = null;
        try {
            o = (JunkGroup) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return o;
    }

    public Object clone() {
        return copy();
    }

    /**
     * Holds the header row's views plus the type and size from the last bind.
     */
    public static class ExpandableHeaderViewHolder extends ExpandableViewHolder {

        public TextView nameView;
        public TextView sizeView;
        public CheckBox checkBox;
        public ImageView iconView;
        public SpinKitView loadingView;
        public int type;
        public long size;


        /**
         * These ids must exist in the layout returned by getLayoutRes(); otherwise findViewById
         * returns null and the field stays null.
         */
        ExpandableHeaderViewHolder(View view, FlexibleAdapter adapter) {
            // The true flag is the library's sticky-header option for this holder.
            super(view, adapter, true);
            nameView = (TextView) view.findViewById(R.id.group_name);
            sizeView = (TextView) view.findViewById(R.id.group_size);
            iconView = (ImageView) view.findViewById(R.id.junk_header_icon);
            checkBox = (CheckBox) view.findViewById(R.id.group_cb);
            loadingView = (SpinKitView)view.findViewById(R.id.loading_cir);
        }

        /**
         * A single click both expands and collapses the group, and a long click also collapses it.
         */
        @Override
        protected boolean isViewExpandableOnClick() {
            return true;
        }

        @Override
        protected boolean isViewCollapsibleOnClick() {
            return true;
        }

        @Override
        protected boolean isViewCollapsibleOnLongClick() {
            return true;
        }

        @Override
        protected void toggleExpansion() {
            super.toggleExpansion();
        }

        @Override
        protected void expandView(int position) {
            super.expandView(position);
            Log.d("JunkGroup", "expandView: ");
        }

        @Override
        protected void collapseView(int position) {
            super.collapseView(position);
            Log.d("JunkGroup", "collapseView: ");
        }

    }
}
