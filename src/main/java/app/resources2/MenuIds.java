/*
 * Holds two fixed integer resource IDs for menus.
 */
package app.resources2;

public final class MenuIds {

    public static final int firstMenuId  = 2131099809;
    public static final int secondMenuId = 2131099810;
}
