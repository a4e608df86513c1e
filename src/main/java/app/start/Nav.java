package app.start;

import app.ui.list2.VideoPlayer;

/**
 * Hosts the navigation lists.
 */
public class Nav extends VideoPlayer {
}
