// Stand-in for eu.davidea:flexible-adapter's ExpandableViewHolder (obfuscated members): the row of an expandable header.
package eu.davidea.viewholders;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import eu.davidea.flexibleadapter.FlexibleAdapter;

public class ExpandableViewHolder extends FlexibleViewHolder {

    /**
     * With toggleOnClick, a click on the row expands or collapses it and a long click collapses it.
     */
    public ExpandableViewHolder(View view, FlexibleAdapter adapter, boolean toggleOnClick) {
        super(view, adapter);
        if (toggleOnClick) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    d();
                }
            });
            view.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    int position = getAdapterPosition();
                    if (position == RecyclerView.NO_POSITION || !a_() || !adapter.isExpanded(position)) {
                        return false;
                    }
                    b(position);
                    return true;
                }
            });
        }
    }

    /**
     * Whether a click expands the row.
     */
    protected boolean b() {
        return true;
    }

    /**
     * Whether a click collapses the row.
     */
    protected boolean c() {
        return true;
    }

    /**
     * Whether a long click collapses the row.
     */
    protected boolean a_() {
        return true;
    }

    /**
     * Expands or collapses the row, as b() and c() allow.
     */
    protected void d() {
        int position = getAdapterPosition();
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        if (adapter.isExpanded(position)) {
            if (c()) {
                b(position);
            }
        } else if (b()) {
            a(position);
        }
    }

    protected void a(int position) {
        adapter.expand(position);
    }

    protected void b(int position) {
        adapter.collapse(position);
    }
}
