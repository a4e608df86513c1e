/*
 * Lists every stored reminder in a RecyclerView and reloads whenever a REMINDER_RESET broadcast
 * arrives. ReminderAdapter reads the shared reminders list for its count, rows and clicks, and a
 * click hands the entry to selectItem. After each load the list is refreshed on the UI thread and
 * scrolled near the first reminder whose last-created time isn't past. The receiver is registered
 * on attach and dropped on detach.
 */
package app.ui.diagnostics;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.navigation.ContentPresenter;
import app.reminder.core.ReminderEntry;
import app.reminder.core.ReminderJobs;
import app.resources2.Ids;
import app.resources2.Layouts;
import app.support.BroadcastAction;
import app.ui.adapter.RecyclerAdapterBase;

import java.util.ArrayList;
import java.util.List;

public final class ReminderListFragment extends ContentPresenter<ReminderEntry> {

    /**
     * Holds no data of its own: every call reads the fragment's current reminders list, so
     * replacing that list and notifying is enough to update it.
     */
    private class ReminderAdapter extends RecyclerAdapterBase {

        @Override
        protected void onItemClicked(int position) {
            selectItem(reminders.get(position));
        }

        @Override
        protected void bindRow(int position, TextView tvRowIndex, TextView tvRowText, TextView tvRowTitle) {
            bindReminderRow(position, tvRowIndex, tvRowText, tvRowTitle);
        }

        @Override
        public int getItemCount() {
            return reminders.size();
        }
    }

    private BroadcastAction.ActionReceiver refreshReceiver;

    private RecyclerView recyclerView;

    /**
     * Starts empty so the adapter reports zero rows before the first load; loadReminders replaces
     * the whole list rather than editing it.
     */
    private List<ReminderEntry> reminders = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(Layouts.reminder_list, container, false);
        recyclerView = (RecyclerView) root.findViewById(Ids.recycler_view);
        recyclerView.setAdapter(new ReminderAdapter());
        // The adapter is set before loading, so refreshOrScroll finds it when it notifies.
        loadReminders();
        return root;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Prevents a second receiver if attach runs again before detach has cleared the field.
        if (refreshReceiver == null) {
            refreshReceiver = BroadcastAction.REMINDER_RESET.registerReceiver(getContext(), new BroadcastAction.ActionReceiver() {
                @Override
                public void onIntent(Intent intent) {
                    loadReminders();
                }
            });
        }
    }

    // Stops listening for reminder resets.
    @Override
    public void onDetach() {
        super.onDetach();
        BroadcastAction.unregisterReceiver(getContext(), refreshReceiver);
        refreshReceiver = null;
    }

    private void bindReminderRow(int position, TextView tvRowIndex, TextView tvRowText, TextView tvRowTitle) {
        Context context = getContext();
        ReminderEntry entry = reminders.get(position);

        // Shows the zero-based list position, e.g. "#0" for the first row, not an id of the
        // reminder.
        tvRowIndex.setText("#" + position);

        // false asks for the short display form; the detail page uses true.
        ReminderEntry.ReminderDisplay display = entry.toDisplay(context, false);
        tvRowTitle.setText(display.title);
        tvRowText.setText(display.text);
        tvRowTitle.setTextColor(display.color);
    }

    private void loadReminders() {
        Context context = getContext();
        if (context == null) {
            return;
        }
        reminders = ReminderJobs.loadAllReminders(context);
        refreshOrScroll();
    }

    private void refreshOrScroll() {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Scrolls to the entry just before the first one whose last-created time is now or
                // later, 100 pixels from the top. For example, past, past, future gives
                // pastEntries 2, decremented to 1, so position 1 is shown. If the first entry is
                // not past, or no entry lies ahead, the list isn't scrolled.
                long now = System.currentTimeMillis();
                recyclerView.getAdapter().notifyDataSetChanged();
                int pastEntries = 0;
                for (ReminderEntry entry : reminders) {
                    long age = now - entry.getLastCreated();
                    if (age > 0) {
                        pastEntries++;
                    } else {
                        LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                        if (pastEntries > 0) {
                            pastEntries--;
                            layoutManager.scrollToPositionWithOffset(pastEntries, 100);
                        }
                        break;
                    }
                }
            }
        });
    }
}
