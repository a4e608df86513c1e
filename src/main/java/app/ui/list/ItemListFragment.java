/*
 * Shows the pickup locations as toggles grouped by city. On first creation the fragment shows a
 * new ItemLoader as its detail; after recreation it adds none. ItemLoader sorts the catalog's
 * locations, adds a city label whenever the city changes, then adds one toggle per location, and
 * finishes with a separator and a list refresh.
 */
package app.ui.list;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import app.agenda.model.ContentCatalog;
import app.base.BaseApplication;
import app.model.pickup.PickupLocation;
import app.navigation.BaseFragment;
import app.ui.fragment.base.RecyclerListFragment;

public final class ItemListFragment extends BaseFragment {

    /** Uses ItemLoader to fill the UI list. */
    @Override public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (savedInstanceState == null) {
            RecyclerListFragment loader = new ItemLoader();
            showDetail(loader);
        }
    }

    public static class ItemLoader extends RecyclerListFragment {
        @Override protected void loadEntries() {
            Context context = getContext();
            if (context == null) return;

            ContentCatalog contentCatalog = BaseApplication.from(context).getComponent().getDataset();
            Collection<PickupLocation> locations = contentCatalog.getLocations();
            List<PickupLocation> sortedLocations = new ArrayList<>(locations);
            Collections.sort(sortedLocations);

            String lastCity = null;
            for (final PickupLocation location : sortedLocations) {
                String city = location.getCity();
                // Only the previous city is compared, so each city gets a single label only if
                // sorting puts equal cities next to each other.
                if (!city.equals(lastCity)) {
                    addLabel(city);
                    lastCity = city;
                }
                // A toggle is on for an unselected location; the callback stores the inverse, so
                // switching a toggle on deselects the location.
                addToggleItem(location.getStreet(), location.getZip(), !location.isSelected(), new BooleanCallback() {
                    @Override public void onResult(boolean enabled) {
                        location.setSelected(!enabled);
                    }
                });
            }
            addSeparator();
            refreshList();
        }
    }

}
