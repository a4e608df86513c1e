package app.start;

import app.tabbar.StackActivity;

/**
 * The home screen with the menu and its tab strip.
 */
public class Home extends StackActivity {
}
