/*
 * Shows one page of pickups for a period type and day offset taken from the fragment arguments, as
 * a label per distinct pickup time followed by one card per pickup, with card clicks passed to the
 * host activity when it implements LapSelectionListener. loadEntries rebuilds the whole list and
 * refills lapIndexByTime, which scrollToNearestLap then reads to jump to the first group that is
 * not in the past. Two broadcast receivers, registered in onAttach and removed in onDetach, drive
 * reloads: a config change reloads only week pages whose week-start flag changed, and a data-view
 * change reloads and scrolls again. Pulling down asks ReminderJobs for an update and hides the
 * spinner after a fixed delay.
 */
package app.ui.lap2;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.agenda.model.EventPeriod;
import app.base.BaseApplication;
import app.model.pickup.Pickup;
import app.reminder.core.ReminderJobs;
import app.support.BroadcastAction;
import app.ui.fragment.base.RecyclerListFragment;
import app.util.DateUtils;

import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LapListFragment extends RecyclerListFragment {

    /**
     * Set in onCreateView and set to null in onDestroy, so any user of it has to allow for null.
     */
    private SwipeRefreshLayout refreshLayout;
    /**
     * Baseline for the week-start flag; onSettingChanged reloads only when the stored flag differs
     * from this value.
     */
    private boolean lastSetting;
    private BroadcastAction.ActionReceiver configReceiver;
    private BroadcastAction.ActionReceiver dataReceiver;

    /**
     * Maps each group's pickup time to the list position of that group's label. Only loadEntries
     * writes it, and only scrollToNearestLap reads it.
     */
    private final Map<Long, Integer> lapIndexByTime = new HashMap<>();

    private void stopRefreshing() {
        if (refreshLayout == null) {
            return;
        }
        refreshLayout.setRefreshing(false);
    }

    /**
     * Only week pages depend on the week-start flag, so other period types, missing arguments and
     * a detached fragment return early. A flip from false to true updates the baseline first and
     * then reloads, so a repeated broadcast with the same value does nothing.
     */
    private void onSettingChanged() {
        Context context = getContext();
        Pair<EventPeriod, Integer> args = getLapArgs();
        if ((context == null) || (args == null) || (args.first == null) || (args.first.getType() != EventPeriod.PeriodType.WEEK)) {
            return;
        }
        boolean newSetting = BaseApplication.from(context).getComponent().getStore().isWeekStartsWithSunday();
        if (lastSetting != newSetting) {
            lastSetting = newSetting;
            loadEntries();
        }
    }

    /**
     * Hosts that don't implement the listener get no callback, so the click has no effect for
     * them.
     */
    private void notifyLapSelected(final Pickup lap) {
        FragmentActivity activity = getActivity();
        if (activity instanceof LapSelectionListener) {
            ((LapSelectionListener) activity).onLapSelected(lap);
        }
    }

    /**
     * Does nothing when the fragment has no context.
     */
    private void requestSync() {
        Context context = getContext();
        if (context == null) {
            return;
        }
        ReminderJobs.requestUpdate(context, true);
        
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (savedInstanceState == null) {
            // The scroll reads lapIndexByTime, so it finds a group only if entries are already
            // loaded; with an empty map it scrolls to position 0. On a restore the call is
            // skipped.
            scrollToNearestLap();
        }
    }

    @Override
    protected void loadEntries() {

        Context context = getContext();
        if (context == null) {
            return;
        }

        clearEntries();

        lapIndexByTime.clear();

        Pair<EventPeriod, Integer> args = getLapArgs();
        EventPeriod lapAspect = args.first;

        List<Pickup> laps;
        // A missing period type gives an empty list, and the empty branch then adds no header
        // either.
        if (lapAspect == null) {
            laps = Collections.emptyList();
        } else {
            int dayOffset = args.second;
            laps = lapAspect.getEvents(getContext(), dayOffset);
        }

        // An empty page shows only the period's description as a header, with no trailing spacer
        // or separator.
        if (laps.size() == 0) {
            if (lapAspect != null) {
                addHeader(lapAspect.getDescription(context));
            }
        } else {
            // With more than one location, each card's subtitle starts with the pickup's location
            // name so that cards in the same group can be told apart.
            boolean detailedView = BaseApplication.from(context).getComponent().getDataset().hasMultipleLocations();
            // 0 means no group yet, so the spacer is added only between groups and never before
            // the first label.
            long lastTime = 0L;
            for (final Pickup lap : laps) {
                long time = lap.getPickupTime();
                // start a new labelled group whenever the pickup time changes
                if (lastTime != time) {
                    if (lastTime > 0) {
                        addSpacer();
                    }
                    addLabel(lap.getFormattedDate());
                    // The label was just appended, so it is the last entry. With label 0, cards 1
                    // and 2 and spacer 3, the next group's label gets index 4.
                    int index = getEntryCount() - 1;
                    lapIndexByTime.put(time, index);
                    lastTime = time;
                }
                final String title = lap.getCategory().getName();
                // A category without a subtitle gives no badge.
                final String badge = lap.getCategory().hasSubtitle() ?
                        lap.getCategory().getSubtitle() : null;
                String localDescription;
                // The detailed form is the location name, then a newline and the category
                // description when there is one.
                if (detailedView) {
                    localDescription = lap.getLocation().getDisplayName();
                    if (lap.getCategory().hasDescription()) {
                        localDescription += "\n" + lap.getCategory().getDescriptionText();
                    }
                } else {
                    localDescription = lap.getCategory().getDescriptionText();
                }
                final String description;
                // The trim happens inside the condition. Whitespace-only text becomes null, other
                // text is kept in trimmed form, and null stays null.
                if (localDescription != null && (localDescription = localDescription.trim()).length() == 0) {
                    description = null;
                } else {
                    description = localDescription;
                }
                // Title, subtitle and badge are fixed now through final locals, while the icon is
                // read from the pickup's category each time it is asked for.
                addCardItem(new RecyclerListFragment.ClickableImageTextCard() {
                    @Override
                    protected boolean isClickable() {
                        return true;
                    }

                    @Override
                    protected boolean isSelectable() {
                        return true;
                    }

                    @Override
                    protected String getTitle() {
                        return title;
                    }

                    @Override
                    protected String getSubtitle() {
                        return description;
                    }

                    @Override
                    protected String getBadge() {
                        return badge;
                    }

                    @Override
                    protected Drawable getIcon() {
                        return lap.getCategory().getIcon();
                    }

                    @Override
                    protected void onClick() {
                        notifyLapSelected(lap);
                    }
                });

            }
            // Closes the last group; the empty-page branch skips this.
            addSpacer();
            addSeparator();
        }

        refreshList();

    }

    /**
     * Returns null when getArguments() is null. A missing offset key reads as 0. The keys must match those
     * LapPagerFragment writes.
     */
    protected Pair<EventPeriod, Integer> getLapArgs() {
        if (getArguments() != null) {
            int dayOffset = getArguments().getInt("lap_aspect_interval_offset");
            EventPeriod lapAspect = EventPeriod.ofType(EventPeriod.PeriodType.fromKey(getArguments().getString("lap_aspect_type")));
            return new Pair<>(lapAspect, dayOffset);
        } else {
            return null;
        }
    }


    /**
     * Read once in onCreateView to enable or disable pull-to-refresh; a subclass can return false
     * to turn it off.
     */
    protected boolean isRefreshEnabled() {
        return true;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The null checks stop a second registration on reattach. onDetach() unregisters the receivers
        // and clears them.
        if (configReceiver == null) {
            configReceiver = BroadcastAction.CONFIG_CHANGED.registerReceiver(context, new BroadcastAction.ActionReceiver() {
                @Override
                public void onIntent(Intent event) {
                    // Receivers stay registered until onDetach, so a broadcast that arrives while
                    // the fragment is detached is ignored here.
                    if (isDetached()) {
                        return;
                    }
                    onSettingChanged();
                }
            });
        }
        // Taken again on every attach, so a flag that changed while the fragment was detached is
        // not seen as a change later.
        lastSetting = BaseApplication.from(context).getComponent().getStore().isWeekStartsWithSunday();

        if (dataReceiver == null) {
            dataReceiver = BroadcastAction.DATAVIEW_CHANGED.registerReceiver(context,
                    new BroadcastAction.ActionReceiver() {

                        @Override
                        public void onIntent(Intent event) {
                            // Must come before the scroll, because scrollToNearestLap reads the
                            // index map that loadEntries rebuilds.
                            loadEntries();
                            scrollToNearestLap();
                        }

                    });
        }
    }

    // scrolls to the first group that is not in the past
    void scrollToNearestLap() {
        // Picks the smallest non-negative distance from the start of today, so today's group counts
        // as upcoming. With groups yesterday (index 0), today (index 3) and tomorrow (index 9), it
        // scrolls to 3. If no group is upcoming, index stays 0.
        long current = DateUtils.getStartOfToday();
        long minDiff = Long.MAX_VALUE;
        int index = 0;
        // A group dated earlier than today gives a negative difference and is skipped.
        for (long time : lapIndexByTime.keySet()) {
            long diff = DateUtils.toMillis(new Date(time)) - current;
            if ((diff >= 0) && (diff < minDiff)) {
                minDiff = diff;
                index = lapIndexByTime.get(time);
            }
        }
        scrollToPosition(index);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {
        // Uses the container's context, so inflation needs a non-null container.
        Context context = container.getContext();

        // The list view from the superclass is placed inside a SwipeRefreshLayout built in code,
        // and that layout becomes this fragment's root view.
        View contentView = super.onCreateView(inflater, container, savedInstanceState);


        // Both colours come from the app's stored theme: the screen background behind the spinner
        // and the base start colour for the spinner itself.
        int background = BaseApplication.from(context).getComponent().getStore().getContentScreenBackgroundColor();
        int accent = BaseApplication.from(context).getComponent().getStore().getBaseStartColor();

        refreshLayout = new SwipeRefreshLayout(context);
        refreshLayout.setProgressBackgroundColorSchemeColor(background);
        refreshLayout.addView(contentView);
        refreshLayout.setColorSchemeColors(accent);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                // Nothing in this listener waits for the update to finish, so the spinner's end
                // depends only on the timer below.
                requestSync();
                // the indicator is stopped after a fixed delay
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Does nothing if onDestroy() already dropped the layout before the 1500 ms delay
                        // ran out.
                        stopRefreshing();
                    }
                },1500);
            }
        });
        // Enabled state is fixed when the view is created; a later change to isRefreshEnabled
        // takes effect only with a new view.
        refreshLayout.setEnabled(isRefreshEnabled());
        return refreshLayout;

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        refreshLayout = null;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        BroadcastAction.unregisterReceiver(getContext(), configReceiver);
        configReceiver = null;
        BroadcastAction.unregisterReceiver(getContext(), dataReceiver);
        dataReceiver = null;
    }

    /**
     * Implemented by the host activity to receive a pickup whose card was tapped; the check is
     * made on each click, not at attach time.
     */
    public interface LapSelectionListener {
        void onLapSelected(Pickup lap);
    }

}
