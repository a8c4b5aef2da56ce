// Stand-in for eu.davidea:flexible-adapter's ExpandableViewHolder: the row of an expandable header.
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
            // Clicks only toggle expansion; the library's holder also passes them on to the
            // adapter's item click listener.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggleExpansion();
                }
            });
            view.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    int position = getAdapterPosition();
                    if (position == RecyclerView.NO_POSITION || !isViewCollapsibleOnLongClick()
                            || !adapter.isExpanded(position)) {
                        return false;
                    }
                    collapseView(position);
                    return true;
                }
            });
        }
    }

    /**
     * Whether a click expands the row.
     */
    protected boolean isViewExpandableOnClick() {
        return true;
    }

    /**
     * Whether a click collapses the row.
     */
    protected boolean isViewCollapsibleOnClick() {
        return true;
    }

    /**
     * Whether a long click collapses the row.
     */
    protected boolean isViewCollapsibleOnLongClick() {
        return true;
    }

    /**
     * Expands or collapses the row, as isViewExpandableOnClick() and isViewCollapsibleOnClick()
     * allow.
     */
    protected void toggleExpansion() {
        int position = getAdapterPosition();
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        if (adapter.isExpanded(position)) {
            if (isViewCollapsibleOnClick()) {
                collapseView(position);
            }
        } else if (isViewExpandableOnClick()) {
            expandView(position);
        }
    }

    protected void expandView(int position) {
        adapter.expand(position);
    }

    protected void collapseView(int position) {
        adapter.collapse(position);
    }
}
