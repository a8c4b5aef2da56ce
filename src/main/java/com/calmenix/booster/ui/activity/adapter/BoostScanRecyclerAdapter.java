/*
 * Lists scanned app processes with icon, name, memory size and a check box, one row per
 * AppProcessInfo. Each row's checked state lives in the item's enabled flag, not in the view, so a
 * recycled row is redrawn from its data. A tap on a row flips that flag and reports it to the
 * OnItemCheckedListener. setItems and clear replace the list and send range notifications, so the
 * RecyclerView can animate the change.
 */
package com.calmenix.booster.ui.activity.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calmenix.booster.R;
import com.calmenix.booster.utils.AppUtils;
import com.calmenix.booster.utils.memory.AppProcessInfo;
import com.calmenix.booster.utils.memory.MemoryFormatter;

import java.util.ArrayList;
import java.util.List;

public class BoostScanRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Owned by the adapter: the constructor and setItems copy the caller's list, so later changes
     * to that list are not seen here.
     */
    private List<AppProcessInfo> items =new ArrayList<>();
    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }
    private Context context;
    public BoostScanRecyclerAdapter(Context context,List<AppProcessInfo> items) {
        if (items != null && items.size() != 0) {
            this.items.addAll(items);
        }
        this.context = context;
    }

    @Override
    public long getItemId(int position) {
        return super.getItemId(position);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        final ScanItemViewHolder holder=(ScanItemViewHolder)viewHolder;
        final  AppProcessInfo info=items.get(position);
       // Looks up the icon on every bind, by package name, and does not cache it.
       Drawable drawable= AppUtils.getAppIcon(info.packageName);

        holder.icon.setImageDrawable(drawable);

        holder.titleText.setText(info.appName);

        Log.d("Xxxxxxxxx", "onBindViewHolder: "+info.enabled);
        // Both branches are needed because holders are reused. A row that showed a checked item
        // must be reset when it shows an unchecked one.
        if(info.enabled){
            holder.checkBox.setChecked(true);
        }else {
            holder.checkBox.setChecked(false);
        }
        holder.memoryText.setText(MemoryFormatter.formatSizeCompact(info.memorySize));
        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Records the state from before the toggle, which the listener receives as
                // originCheckStatus. For example, tapping a checked row passes false to the check
                // box, sets enabled to false, and reports true.
                boolean wasChecked=info.enabled;
                holder.checkBox.setChecked(!wasChecked);
                info.enabled=!info.enabled;
                if(listener!=null){
                    listener.onItemChecked(info,wasChecked);
                }

            }
        });
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {

        // Inflated with no parent, so layout parameters from the XML root are not applied to the
        // row.
        View view= View.inflate(context, R.layout.item_boost_scan_items,null);
        return new ScanItemViewHolder(view);
    }
    private OnItemCheckedListener listener;

    public void setOnItemCheckedListener(OnItemCheckedListener listener) {
        this.listener = listener;
    }

    /**
     * Removal is notified before the old rows are cleared, and insertion after the new ones are
     * added. For example, going from 5 rows to 3 sends remove(0, 5) and then insert(0, 3). An
     * empty or null new list stops after the removal and leaves the adapter empty.
     */
    public void setItems( List<AppProcessInfo> items) {
        if (this.items == null || this.items.size() == 0) {
            this.items = new ArrayList<>();
        } else {
            notifyItemRangeRemoved(0, this.items.size());
            this.items.clear();
        }
        if (items == null || items.size() == 0) {
            return;
        }
        this.items.addAll(items);

        notifyItemRangeInserted(0, this.items.size());

    }

    public void clear() {
        if (this.items != null) {
            notifyItemRangeRemoved(0, this.items.size());
            this.items.clear();
        }
    }

    /**
     * Clears the rows and drops the listener and context, so the adapter no longer holds the
     * activity.
     */
    public void release() {
        clear();
        listener = null;
        context = null;
    }


    /**
     * Holds the row's views, found once when the row is created so that binding does not search
     * the view tree again.
     */
    private static class ScanItemViewHolder extends  RecyclerView.ViewHolder{

      ImageView icon;
        TextView titleText;
      CheckBox checkBox;
        TextView memoryText;
        RelativeLayout container;
        public ScanItemViewHolder(View itemView) {
            super(itemView);
            container=(RelativeLayout)itemView.findViewById(R.id.item_container);
            icon=(ImageView)itemView.findViewById(R.id.app_icon);
            titleText=(TextView)itemView.findViewById(R.id.app_title) ;
            memoryText=(TextView)itemView.findViewById(R.id.memory_text_view) ;
            checkBox=(CheckBox) itemView.findViewById(R.id.scan_item_cb);
        }
    }
    public interface OnItemCheckedListener{
        /**
         * originCheckStatus is the item's enabled value from before the tap. The item passed in
         * already holds the new value.
         */
        void onItemChecked(AppProcessInfo processInfo, boolean originCheckStatus);
    }
}
