/*
 * Abstract DetailActivity whose only change is to request the simple layout.
 */
package app.ui.diagnostics;

import app.navigation.DetailActivity;

public abstract class BaseDiagnosticsFragment extends DetailActivity {

    @Override
    protected boolean usesSimpleLayout() {
        return true;
    }
}
