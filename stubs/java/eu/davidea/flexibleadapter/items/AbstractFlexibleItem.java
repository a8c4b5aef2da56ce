// Stand-in for eu.davidea:flexible-adapter's AbstractFlexibleItem: an item that makes and binds its own view holder.
package eu.davidea.flexibleadapter.items;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import eu.davidea.flexibleadapter.FlexibleAdapter;

import java.util.List;

public abstract class AbstractFlexibleItem<VH extends RecyclerView.ViewHolder> {

    protected boolean hidden;
    protected boolean selectable = true;
    protected boolean draggable;

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    public void setSelectable(boolean selectable) {
        this.selectable = selectable;
    }

    public void setDraggable(boolean draggable) {
        this.draggable = draggable;
    }

    /**
     * Layout of the row, also used as its view type.
     */
    public abstract int getLayoutRes();

    public abstract VH createViewHolder(FlexibleAdapter adapter, LayoutInflater inflater, ViewGroup parent);

    public abstract void bindViewHolder(FlexibleAdapter adapter, VH holder, int position, List payloads);
}
