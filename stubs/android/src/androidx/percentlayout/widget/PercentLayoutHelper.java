// Stands in for androidx.percentlayout (no registry serves it): only the members the app uses,
// the percentage layout info that PercentFrameLayout applies to its children.
package androidx.percentlayout.widget;

public class PercentLayoutHelper {

    /**
     * Percentages of the parent's size; a negative value leaves the child's margin as it is.
     */
    public static class PercentLayoutInfo {
        /** The left margin as a fraction of the parent's width. */
        public float leftMarginPercent = -1f;
        /** The top margin as a fraction of the parent's height. */
        public float topMarginPercent = -1f;
    }
}
