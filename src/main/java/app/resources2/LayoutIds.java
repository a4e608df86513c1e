/*
 * Holds one fixed layout resource ID and the appcompat actionBarSize attribute.
 */
package app.resources2;

/**
 * Resource ID constants.
 */
public final class LayoutIds {

    public static final int layoutId  = 2130903043;

    public static final int actionBarSize = androidx.appcompat.R.attr.actionBarSize;
}
