/*
 * Holds one fixed integer resource ID for a style.
 */
package app.resources2;

public final class StyleIds {

    public static final int styleId  = 2131820774;
}
