/*
 * A node of a menu tree with final fields: each item has an id, an optional list of child items,
 * an expanded flag and optional display details. The title, subtitle, image and badge getters
 * forward to the details and return null when an item was built without them.
 */
package app.menu.screen;

import android.content.Context;

import java.util.List;

public final class MenuItem2
{

    private final ItemDetails content;

    private final String id;

    private final List<MenuItem2> children;

    private final boolean expanded;

    public MenuItem2(List<MenuItem2> children, String id, ItemDetails content, boolean expanded)
    {
        super();
        this.children = children;
        this.id = id;
        this.content = content;
        this.expanded = expanded;
    }

    /**
     * Builds an item without details, so every detail getter on it returns null.
     */
    public MenuItem2(List<MenuItem2> children, String id, boolean expanded)
    {
        super();
        this.children = children;
        this.id = id;
        this.content = null;
        this.expanded = expanded;
    }

    public String getBadgeText(Context context)
    {
        if (content == null) {
            return null;
        }
        return content.getBadgeText(context);
    }

    public String getImageUrl()
    {
        if (content == null) {
            return null;
        }
        return content.getImageUrl();
    }

    public MenuItem2.ItemDetails getContent()
    {
        return content;
    }

    public String getSubtitle()
    {
        if (content == null) {
            return null;
        }
        return content.getSubtitle();
    }

    public String getId()
    {
        return id;
    }

    public List<MenuItem2> getChildren()
    {
        return children;
    }

    public String getTitle()
    {
        if (content == null) {
            return null;
        }
        return content.getTitle();
    }

    public boolean isExpanded()
    {
        return expanded;
    }

    /**
     * False for both a null and an empty child list, so callers can test this before calling
     * getChildren.
     */
    public boolean hasChildren()
    {
        if (children != null && children.size() > 0) {
            return true;
        }
        return false;
    }

    /**
     * Supplies the display data; getBadgeText is the only accessor that receives a Context.
     */
    public interface ItemDetails
    {
        String getBadgeText(Context c);

        String getImageUrl();

        String getSubtitle();

        String getTitle();
    }

}
