/*
 * Abstract DetailActivity subclass whose only change is that isPendingCheckEnabled answers true.
 */
package app.ui.lap2;

import app.navigation.DetailActivity;

public abstract class AbstractScreenFragment extends DetailActivity {

    @Override
    protected boolean isPendingCheckEnabled() { return true; }

}
