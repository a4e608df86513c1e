/*
 * Holds four fixed drawable resource IDs, plus one read from the generated R class, which
 * therefore follows resource changes.
 */
package app.resources2;

import app.R;

public final class DrawableIds {

    public static final int firstDrawableId   = 2131165282;
    public static final int secondDrawableId  = 2131165316;
    public static final int thirdDrawableId   = 2131165321;
    public static final int fourthDrawableId  = 2131165361;
    public static final int default_item_icon = R.drawable.default_item_icon;
}
