/*
 * A StateListDrawable that shows the same base drawable in every state and recolours it with a
 * colour filter picked by state. The first entry in stateSets that matches the current state
 * supplies the colour at the same index in stateColors, applied with SRC_ATOP.
 */
package app.ui.widget;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.StateSet;

public class TintStateListDrawable extends StateListDrawable {

    private final int[][] stateSets;
    private final int[] stateColors;

    public TintStateListDrawable(Drawable base, int[][] stateSets, int[] stateColors) {
        // Mutated so that a filter applied to it doesn't reach other drawables loaded from the
        // same resource.
        base.mutate();

        this.stateSets = stateSets;
        this.stateColors = stateColors;

        for (int[] stateSet: stateSets) {
            addState(stateSet, base);
        }
    }

    @Override
    public boolean isStateful() {
        return true;
    }

    @Override
    protected boolean onStateChange(int[] state) {
        // The fields are unset until the constructor assigns them, so a state change that arrives
        // earlier skips tinting.
        if (stateSets != null) {
            for (int i = 0; i < stateSets.length; ++i) {
                if (StateSet.stateSetMatches(stateSets[i], state)) {
                    super.setColorFilter(stateColors[i], PorterDuff.Mode.SRC_ATOP);
                    return super.onStateChange(state);
                }
            }
            // Reached only when no set matches; a wildcard entry makes every state match.
            super.clearColorFilter();
        }
        return super.onStateChange(state);
    }
}
