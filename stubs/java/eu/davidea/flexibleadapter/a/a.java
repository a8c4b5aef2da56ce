// Stand-in for eu.davidea:flexible-adapter's AbstractFlexibleItem (obfuscated as a.a): an item that makes and binds its own view holder.
package eu.davidea.flexibleadapter.a;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import eu.davidea.flexibleadapter.FlexibleAdapter;

import java.util.List;

public abstract class a<VH extends RecyclerView.ViewHolder> {

    protected boolean enabled = true;
    protected boolean hidden;
    protected boolean selectable = true;
    protected boolean draggable;

    public void a(boolean enabled) {
        this.enabled = enabled;
    }

    public void b(boolean hidden) {
        this.hidden = hidden;
    }

    public void c(boolean selectable) {
        this.selectable = selectable;
    }

    public void d(boolean draggable) {
        this.draggable = draggable;
    }

    /**
     * Layout of the row, also used as its view type.
     */
    public abstract int f();

    public abstract VH b(FlexibleAdapter adapter, LayoutInflater inflater, ViewGroup parent);

    public abstract void a(FlexibleAdapter adapter, VH holder, int position, List payloads);
}
