// Stand-in for eu.davidea:flexible-adapter's FlexibleViewHolder: a row that knows its adapter.
package eu.davidea.viewholders;

import android.animation.Animator;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import eu.davidea.flexibleadapter.FlexibleAdapter;

import java.util.List;

public class FlexibleViewHolder extends RecyclerView.ViewHolder {

    protected final FlexibleAdapter adapter;

    public FlexibleViewHolder(View view, FlexibleAdapter adapter) {
        // Sets no click listeners on the row, unlike the library's holder, which passes clicks to
        // the adapter.
        super(view);
        this.adapter = adapter;
    }

    /**
     * Elevation of the row while it is activated; none by default.
     */
    public float getActivationElevation() {
        return 0f;
    }

    /**
     * Adds the animators the row plays when it is first bound while scrolling; none by default.
     */
    public void scrollAnimators(List<Animator> animators, int position, boolean isForward) {
    }
}
