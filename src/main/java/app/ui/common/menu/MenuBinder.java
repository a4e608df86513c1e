package app.ui.common.menu;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.Menu;
import android.view.MenuItem;

import androidx.fragment.app.FragmentActivity;

/**
 * Binds a fragment's options menu to its host with the theme's menu colour: every item icon is
 * tinted in that colour.
 */
public final class MenuBinder {

    private final Menu menu;
    private int color;
    private boolean themed;

    private MenuBinder(Menu menu) {
        this.menu = menu;
    }

    public static MenuBinder bind(Menu menu) {
        return new MenuBinder(menu);
    }

    public MenuBinder withTheme(int color) {
        this.color = color;
        this.themed = true;
        return this;
    }

    /**
     * Applies the theme to the menu items. Without a host the menu is left as it is.
     */
    public void attachTo(FragmentActivity host) {
        if (host == null || !themed) {
            return;
        }
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            Drawable icon = item.getIcon();
            if (icon != null) {
                icon = icon.mutate();
                icon.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
                item.setIcon(icon);
            }
        }
    }
}
