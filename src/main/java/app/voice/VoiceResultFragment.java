/*
 * Shows the outcome of a voice query: a title or error line in a text view, and below it a child
 * list fragment that loads entries for the parsed filter. showResult and showError store the
 * filter, or null, and push it to the child found by tag. If the child is told to load before it
 * has a filter, it asks the parent for it.
 */
package app.voice;

import android.os.Bundle;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.resources2.Ids;
import app.resources2.Layouts;
import app.agenda.model.EventPeriod;
import app.model.filter.PickupFilter;
import app.ui.fragment.base.BaseMenuFragment;
import app.ui.lap2.LapListFragment;

public class VoiceResultFragment extends BaseMenuFragment {

    private PickupFilter queryResult;
    private TextView resultView;

    /**
     * Before the view is created no child is found, and only the stored filter is kept.
     */
    private void updateAspectFragment() {
        Fragment fragment = getChildFragmentManager().findFragmentByTag("lap_aspect_fragment");
        if(fragment instanceof ResultAspectFragment) {
            ((ResultAspectFragment) fragment).setChoice(queryResult);
        }
    }

    protected void showResult(PickupFilter result) {
        if(resultView != null && result != null) {
            resultView.setText(result.getTitle(getContext()));
        }
        queryResult = result;
        updateAspectFragment();
    }

    protected void showError(String desc) {
        if(resultView != null) {
            resultView.setText(desc);
        }
        queryResult = null;
        updateAspectFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View v = inflater.inflate(Layouts.fragment_voice_result, container, false);
        resultView = v.findViewById(Ids.voice_result_text);

        if (savedInstanceState == null) {
            FragmentManager childFragmentManager = getChildFragmentManager();
            FragmentTransaction fragmentTransaction = childFragmentManager.beginTransaction();
            Fragment fragment = new ResultAspectFragment();
            fragmentTransaction.add(Ids.voice_aspect_container, fragment, "lap_aspect_fragment");
            fragmentTransaction.commit();
            // Runs the add now so updateAspectFragment can find the child by tag right away; on a
            // restored state the fragment manager brings the child back itself.
            childFragmentManager.executePendingTransactions();
        }

        return v;
    }

    public static class ResultAspectFragment extends LapListFragment {

        private EventPeriod choice;

        /**
         * Only a non-null choice triggers loading, which also ends the exchange with loadEntries
         * when the parent holds no filter.
         */
        private void setChoice(EventPeriod period) {
            choice = period;
            if(choice != null) loadEntries();
        }

        @Override
        protected void loadEntries() {
            // With no choice yet, the parent pushes its stored filter through setChoice, which
            // calls back here with it set; if the parent has none, nothing loads.
            if(choice == null) {
                Fragment parent = getParentFragment();
                if(parent instanceof VoiceResultFragment) {
                    ((VoiceResultFragment)parent).updateAspectFragment();
                }
            } else super.loadEntries();
        }

        @Override
        protected Pair<EventPeriod, Integer> getLapArgs() {
            return new Pair<>(choice, 0);
        }

        @Override
        protected boolean isRefreshEnabled() {
            return false;
        }

    }
}
