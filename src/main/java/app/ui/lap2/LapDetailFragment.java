/*
 * Detail screen for one pickup. On first view creation the outer fragment adds a LapDetailContent
 * child carrying its detail key under "lap_detail_key_key". The child looks that key up in the app
 * component and builds a list: category card, date, then location and description when present,
 * and finally refreshes the list. An unknown key yields a single not-found header.
 */
package app.ui.lap2;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import app.resources2.Strings;
import app.base.BaseApplication;
import app.model.pickup.Pickup;
import app.webview.Navigator;
import app.ui.fragment.base.RecyclerListFragment;
import app.navigation.BaseFragment;

public final class LapDetailFragment extends BaseFragment {

    public static final class LapDetailContent extends RecyclerListFragment {

        @Override
        protected void loadEntries() {
            final Context context = getContext();
            if (context == null) return;

            // Arguments must be set, as LapDetailFragment does; the key is null if absent.
            String detailKey = getArguments().getString("lap_detail_key_key", null);
            // The item found for the key must be a Pickup for this cast to hold; a null result
            // leaves only the not-found header.
            final Pickup pickup = (Pickup) BaseApplication.from(getContext()).getComponent().findItem(detailKey);
            if (pickup == null) {
                addHeader(context.getString(Strings.pickupNotFound));
                return;
            }

            String label = BaseApplication.from(context).getComponent().getStore().getDateDetailsCategoryLabel();
            // A category label from the store wins over the default string.
            if (label == null) label = context.getString(Strings.defaultCategoryLabel);
            addLabel(label);
            addCardItem(new ImageTextCard() {
                @Override
                protected Drawable getDrawable() { return pickup.getCategory().getIcon(); }

                @Override
                protected String getTitle() { return pickup.getCategory().getName(); }

                @Override
                protected String getSubtitle() { return pickup.getCategory().getSubtitle(); }

                protected String getDescription() { return pickup.getCategory().getDescriptionText(); }
            });

            addLabel(context.getString(Strings.dateLabel));
            addTextItem(pickup.getFormattedDate());

            if (!pickup.isLocationHidden()) {
                addLabel(context.getString(Strings.locationLabel));
                addTextItemWithSubtitle(
                        pickup.getLocation().getDisplayName(),
                        pickup.getLocation().getZip()
                );
            }

            if (pickup.hasDescription()) {
                addLabel(context.getString(Strings.descriptionLabel));
                addWebItem(
                        null,
                        pickup.getDisplayDescription(),
                        new Navigator.HostProvider() {
                            @Override
                            protected Activity getActivity() {
                                return LapDetailContent.this.getActivity();
                            }

                            @Override
                            protected Fragment getFragment() {
                                return LapDetailContent.this.getParentFragment();
                            }
                        }
                );
            }
            // Runs once, after every item has been added.
            refreshList();
        }

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Only on first creation; after a restore the fragment manager brings back the earlier
        // child.
        if (savedInstanceState == null) {
            LapDetailContent hostFragment = new LapDetailContent();
            Bundle params = new Bundle();
            params.putString("lap_detail_key_key", getDetailKey());
            hostFragment.setArguments(params);
            showDetail(hostFragment);
        }
    }

}
