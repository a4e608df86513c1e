package app.start;

import app.ui.lap.BaseListFragment;

/**
 * Hosts the classification (A-Z) lists.
 */
public class ListScreen extends BaseListFragment {
}
