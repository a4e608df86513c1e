package app.ui.list;

import app.locations.DeletedLocations;
import app.navigation.DetailActivity;

/**
 * Simple list activity allowing to select some items.
 */
public class ItemListActivity extends DetailActivity {

    @Override protected void onStop() {
        super.onStop();
        // Runs only when the activity is closing for good, not when it merely goes to the
        // background.
        if (isFinishing()) {
            DeletedLocations.updateLocationSelection(this);
        }
    }

}
