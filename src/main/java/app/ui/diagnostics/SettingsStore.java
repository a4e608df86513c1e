/*
 * Abstract DetailActivity that only overrides usesSimpleLayout to return true.
 */
package app.ui.diagnostics;

import app.navigation.DetailActivity;

public abstract class SettingsStore extends DetailActivity {

    @Override
    protected boolean usesSimpleLayout() {
        return true;
    }
}
