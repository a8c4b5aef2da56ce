// Stand-in for eu.davidea:flexible-adapter's FlexibleAdapter (its 5.0.0-rc surface): an expandable RecyclerView adapter.
package eu.davidea.flexibleadapter;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import eu.davidea.flexibleadapter.items.AbstractFlexibleItem;
import eu.davidea.flexibleadapter.items.IExpandable;
import eu.davidea.viewholders.FlexibleViewHolder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Shows the header items, each followed by the sub items of an expanded header. The view type of a
 * row is its item's layout, getLayoutRes().
 */
public class FlexibleAdapter<T extends AbstractFlexibleItem> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final List<T> headers;
    // the shown rows: headers, and after each expanded header its sub items
    private final List<AbstractFlexibleItem> items = new ArrayList<>();
    private boolean autoCollapseOnExpand;
    private boolean autoScrollOnExpand;
    private boolean animateOnScrolling;
    private int lastAnimatedPosition = -1;
    private RecyclerView recyclerView;
    protected Object listener;

    public FlexibleAdapter(List<T> headers) {
        this.headers = new ArrayList<>(headers);
        for (T header : this.headers) {
            items.add(header);
            if (isExpanded(header)) {
                items.addAll(subItems(header));
            }
        }
    }

    /**
     * The header items, expanded or not.
     */
    public List<T> getHeaderItems() {
        return headers;
    }

    /**
     * Whether expanding a header first collapses the others.
     */
    public FlexibleAdapter<T> setAutoCollapseOnExpand(boolean autoCollapseOnExpand) {
        this.autoCollapseOnExpand = autoCollapseOnExpand;
        return this;
    }

    /**
     * Whether expanding a header scrolls it to the top.
     */
    public FlexibleAdapter<T> setAutoScrollOnExpand(boolean autoScrollOnExpand) {
        this.autoScrollOnExpand = autoScrollOnExpand;
        return this;
    }

    /**
     * Whether a row plays its holder's animators the first time it is bound.
     */
    public FlexibleAdapter<T> setAnimationOnForwardScrolling(boolean animateOnScrolling) {
        this.animateOnScrolling = animateOnScrolling;
        return this;
    }

    /**
     * Keeps the listener; subclasses take the listener types they know from it.
     */
    public FlexibleAdapter<T> addListener(Object listener) {
        // A second call replaces the first, while the library keeps one listener of each kind it
        // recognises.
        this.listener = listener;
        return this;
    }

    public boolean isExpanded(int position) {
        return isExpanded(items.get(position));
    }

    /**
     * Expands the header at this position, showing its sub items below it. Headers without sub
     * items stay collapsed.
     */
    public void expand(int position) {
        AbstractFlexibleItem item = items.get(position);
        if (!(item instanceof IExpandable) || isExpanded(item) || subItems(item).isEmpty()) {
            return;
        }
        if (autoCollapseOnExpand) {
            collapseAll();
            position = indexOf(items, item);
        }
        List<AbstractFlexibleItem> subItems = subItems(item);
        items.addAll(position + 1, subItems);
        ((IExpandable) item).setExpanded(true);
        notifyItemRangeInserted(position + 1, subItems.size());
        if (autoScrollOnExpand && recyclerView != null) {
            recyclerView.smoothScrollToPosition(position);
        }
    }

    /**
     * Collapses the header at this position, removing its shown sub items.
     */
    public void collapse(int position) {
        AbstractFlexibleItem item = items.get(position);
        if (!isExpanded(item)) {
            return;
        }
        int count = shownSubItems(position);
        items.subList(position + 1, position + 1 + count).clear();
        ((IExpandable) item).setExpanded(false);
        notifyItemRangeRemoved(position + 1, count);
    }

    /**
     * Collapses every expanded header.
     */
    public void collapseAll() {
        for (int position = items.size() - 1; position >= 0; position--) {
            collapse(position);
        }
    }

    /**
     * Removes the row at this position; a header goes together with its shown sub items.
     */
    public void removeItem(int position) {
        int header = indexOf(headers, items.get(position));
        int count = header >= 0 ? 1 + shownSubItems(position) : 1;
        if (header >= 0) {
            headers.remove(header);
        }
        items.subList(position, position + count).clear();
        notifyItemRangeRemoved(position, count);
    }

    /**
     * Removes all rows.
     */
    public void clear() {
        int count = items.size();
        items.clear();
        headers.clear();
        notifyItemRangeRemoved(0, count);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position).getLayoutRes();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        for (AbstractFlexibleItem item : items) {
            if (item.getLayoutRes() == viewType) {
                return item.createViewHolder(this, LayoutInflater.from(parent.getContext()), parent);
            }
        }
        throw new IllegalStateException("No item with layout " + viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        onBindViewHolder(holder, position, Collections.emptyList());
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List<Object> payloads) {
        items.get(position).bindViewHolder(this, holder, position, payloads);
        if (animateOnScrolling && position > lastAnimatedPosition && holder instanceof FlexibleViewHolder) {
            lastAnimatedPosition = position;
            List<Animator> animators = new ArrayList<>();
            ((FlexibleViewHolder) holder).scrollAnimators(animators, position, true);
            AnimatorSet set = new AnimatorSet();
            set.playTogether(animators);
            set.setDuration(300L);
            set.start();
        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    private static boolean isExpanded(AbstractFlexibleItem item) {
        return item instanceof IExpandable && ((IExpandable) item).isExpanded();
    }

    private static List<AbstractFlexibleItem> subItems(AbstractFlexibleItem item) {
        List<AbstractFlexibleItem> subItems = ((IExpandable) item).getSubItems();
        return subItems == null ? Collections.<AbstractFlexibleItem>emptyList() : subItems;
    }

    // rows after the header at this position, up to the next header
    private int shownSubItems(int position) {
        int count = 0;
        while (position + 1 + count < items.size() && indexOf(headers, items.get(position + 1 + count)) < 0) {
            count++;
        }
        return count;
    }

    // by identity, since items may define equals on ids that are not set yet
    private static int indexOf(List<?> list, Object item) {
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i) == item) {
                return i;
            }
        }
        return -1;
    }
}
