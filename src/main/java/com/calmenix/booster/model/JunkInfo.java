/*
 * Child row of a junk category: one file or app entry with its type, name, path, package, size and
 * checked state, shown under a header through ISectionable. bindChildHolder fills a
 * ChildViewHolder, picks an icon by type, and passes checkbox changes to a
 * JunkFilesFlexibleAdapter's check listener together with the type and the bind-time position.
 * compareWith orders entries by size, with special handling for the system cache entry, and filter
 * matches the title against a search query. The children list lets one entry act as an aggregate
 * of others, which is how the scanner keeps its per-category totals.
 */
package com.calmenix.booster.model;

import android.animation.Animator;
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

import com.calmenix.booster.CustomApplication;
import com.calmenix.booster.R;
import com.calmenix.booster.ui.adapter.JunkFilesFlexibleAdapter;
import com.calmenix.booster.utils.AppUtils;
import com.calmenix.booster.utils.CommonUtils;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.helpers.AnimatorHelper;
import eu.davidea.flexibleadapter.items.IFilterable;
import eu.davidea.flexibleadapter.items.IHeader;
import eu.davidea.flexibleadapter.items.ISectionable;
import eu.davidea.viewholders.FlexibleViewHolder;

import java.util.ArrayList;
import java.util.List;

public class JunkInfo extends AbstractJunkItem implements ISectionable, Comparable, IFilterable {

    /**
     * Defaults to 6 only when the no-argument constructor is used.
     */
    public int type = 6;
    public String name;
    public String path;
    public String packageName;
    public long size;
    /**
     * The header this row sits under, set through setHeader.
     */
    IHeader header;
    public boolean checked = true;
    /**
     * Each instance gets its own empty list; it is filled only when the entry acts as an
     * aggregate.
     */
    public ArrayList<JunkInfo> children = new ArrayList<>();
    public boolean scanned = false;
    public boolean removable = true;

    /**
     * The id combines type and package; for example, type 1 with package a.b gives type_1_pkg_a.b.
     */
    public JunkInfo(int type, String packageName) {
        this.type = type;
        this.packageName = packageName;
        itemId = "type_" + this.type + "_pkg_" + this.packageName;
    }

    /**
     * Call this after name is set, so that several files sharing a type and package get distinct
     * ids. For example, type 3, a null package and the name x.log give type_3_pkg_null_name_x.log.
     */
    public void buildId() {
        itemId = "type_" + type + "_pkg_" + packageName+"_name_"+name;
    }

    /**
     * Leaves itemId null, so equals and hashCode throw until buildId runs.
     */
    public JunkInfo(int type) {
        this.type = type;
    }

    public JunkInfo() {

    }

    @Override
    public int compareTo(Object another) {
        // Throws ClassCastException for any argument that is not a JunkInfo.
        return compareWith((JunkInfo) another);
    }

    /**
     * The system cache entry ranks above all others, the rest are ordered by size.
     */
    public int compareWith(JunkInfo another) {

        // Trace: if this entry's name is the system cache label, the result is 1. Otherwise, if
        // the other entry's name is that label, the result is -1. Otherwise sizes decide, for
        // example 200 against 100 gives 1 and equal sizes give 0.
        int result = 1;
        // The label is read from resources on every comparison, so the match follows the current
        // locale's string.
        Context context = CustomApplication.getInstance();
        String sysCacheStr = context.getString(R.string.system_cache);

        if (name != null && name.equals(sysCacheStr)) {
            result = 1;
        } else if (another.name != null && another.name.equals(sysCacheStr)) {
            result = -1;
        } else {
            if (size > another.size) {
                result = 1;
            } else if (size < another.size) {
                result = -1;
            } else {
                result = 0;
            }
        }

        return result;
    }

    @Override
    public ChildViewHolder createViewHolder(FlexibleAdapter adapter, LayoutInflater inflater, ViewGroup parent) {
        return new ChildViewHolder(inflater.inflate(getLayoutRes(), parent, false), adapter);
    }

    @Override
    public void bindViewHolder(FlexibleAdapter adapter, RecyclerView.ViewHolder holder, int position, List payloads) {
        bindChildHolder(adapter, (ChildViewHolder) holder, position, payloads);
    }

    @Override
    public int getLayoutRes() {
        return R.layout.level1_item_list;
    }

    public void bindChildHolder(final FlexibleAdapter adapter, final ChildViewHolder holder, final int position, List payloads) {
        Context context = holder.nameView.getContext();
        holder.nameView.setText(name);
        holder.sizeView.setText(Formatter.formatShortFileSize(context, size));
        holder.checkBox.setChecked(checked);
        // The click listener below reports this bind-time position together with the type.
        holder.position = position;

        // app related types show the app icon, file types a fixed icon
        Drawable drawable = null;
        // Types 0, 1 and 4 show the icon of packageName, type 5 shows a big-file icon, and types 2
        // and 3 show a log icon. Any other type leaves the image from an earlier bind.
        if (type == 1 || type == 4 || type == 0) {
            drawable = AppUtils.getAppIcon(packageName);
            holder.iconView.setImageDrawable(drawable);
        } else if (type == 5) {
            drawable = android.support.v4.content.ContextCompat.getDrawable(context, R.drawable.icon_big_file);
            holder.iconView.setImageDrawable(drawable);
        } else if (type == 3 || type == 2) {
            drawable = android.support.v4.content.ContextCompat.getDrawable(context, R.drawable.junk_log_child_ic);
            holder.iconView.setImageDrawable(drawable);
        }

        holder.checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("JunkInfo", "onClick: ");
                // The checkbox has already toggled, so this stores the new state.
                checked = holder.checkBox.isChecked();
                if (adapter instanceof JunkFilesFlexibleAdapter) {
                    ((JunkFilesFlexibleAdapter) adapter).getCheckListener().onChildCheckedChange(type, position, checked);
                }
            }
        });


    }

    @Override
    public void setHeader(IHeader header) {
        this.header = header;
    }

    @Override
    public IHeader getHeader() {
        return header;
    }

    @Override
    public boolean filter(String query) {
        // Only the title is lower-cased and trimmed, not the query; for example, the title App.log
        // matches app but not App. A null title never matches.
        return getTitle() != null && getTitle().toLowerCase().trim().contains(query);
    }


    @Override
    public String toString() {
        return "SubItem[" + super.toString() + "]";
    }

    /**
     * Holds a child row's views and the position of its last bind.
     */
    public static final class ChildViewHolder extends FlexibleViewHolder {
        public TextView nameView;
        public TextView sizeView;
        public CheckBox checkBox;
        public ImageView iconView;

        public int position;

        public ChildViewHolder(View view, FlexibleAdapter adapter) {
            super(view, adapter);
            nameView = (TextView) view.findViewById(R.id.package_name);
            sizeView = (TextView) view.findViewById(R.id.size);
            checkBox = (CheckBox) view.findViewById(R.id.child_cb);
            iconView = (ImageView) view.findViewById(R.id.junk_child_icon);
        }

        @Override
        public float getActivationElevation() {
            // Raises an activated row by 4 dp, converted to pixels for the device's density.
            return CommonUtils.dpToPx(itemView.getContext(),4.f);
        }

        @Override
        public void scrollAnimators(List<Animator> animators, int position, boolean isForward) {
            // Rows fade in from alpha 0 while scrolling, in either direction.
            AnimatorHelper.alphaAnimator(animators, itemView, 0.0F);
        }
    }
}
