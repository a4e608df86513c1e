/*
 * Stores the chosen location identifiers in preferences and syncs them with the selected flags of
 * the dataset's pickup locations: stored identifiers are applied to a loaded dataset, and the
 * current selection is written back and broadcast.
 */
package app.locations;

import android.content.Context;

import app.agenda.model.ContentCatalog;
import app.base.BaseApplication;
import app.model.pickup.PickupLocation;
import app.support.BroadcastAction;
import app.support.Preferences;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;

public final class DeletedLocations {
	
	
	public static Set<String> getDeletedLocations(Context context) {
		return Preferences.getStringSet(context, "DEL_LOCATIONS");
	}


	/**
	 * Mark every location whose identifier is stored as "selected" and all others as not selected.
	 */
	public static void applyDeletedLocations(Context context, ContentCatalog dataset) {
		Set<String> identifiers = getDeletedLocations(context);
		for (PickupLocation location : dataset.getLocations()) {
			// Identifiers absent from the stored set deselect their location, so an empty set
			// selects none.
			location.setSelected(identifiers.contains(location.getLocationId()));
		}
	}


	public static void updateLocationSelection(Context context) {
		Collection<PickupLocation> locations = BaseApplication.from(context).getComponent().getDataset().getLocations();
		List<String> identifiers = new ArrayList<>();
		for (PickupLocation location : locations) {
			if (location.isSelected()) {
				identifiers.add(location.getLocationId());
			}
		}
		// clear all selections if all items are selected (this also clears the stored record)
		if (identifiers.size() == locations.size()) {
			// Having every location selected is saved as an empty list; e.g. 3 of 3 selected
			// stores nothing and clears all flags.
			identifiers.clear();
			for (PickupLocation location : locations) {
				location.setSelected(false);
			}
		}
		Preferences.putStringList(context, "DEL_LOCATIONS", identifiers);
		BroadcastAction.LOCATION_SELECTION_CHANGED.send(context);
		BroadcastAction.DATAVIEW_CHANGED.send(context);
	}


}
