/*
 * Builds a fixed diagnostic page of label/value rows about the background service, alarms, app and
 * device lifecycle, data source checks and cloud messaging, followed by one row per logged
 * service-run incident. Most rows come from addEventRow, which reads a recorded time and an
 * optional note for an event kind from EventLog. Rows appear in the order they are added, and
 * refreshDetails runs after all of them.
 */
package app.ui.diagnostics;

import android.content.Context;
import android.os.SystemClock;

import app.config.CloudMessaging;
import app.navigation.ContentDetailFragment;
import app.power.SamsungManagerDetector;
import app.support.EventDatabase;
import app.support.EventLog;
import app.support.EventLog.EventKind;
import app.ui.fragment.base.BaseMenuFragment;
import app.ui.fragment.base.DetailListFragment;
import app.util.DateUtils;

import java.util.List;

public final class StatusFragment extends ContentDetailFragment {

    @Override
    protected BaseMenuFragment getContent() {
        return new StatusDetailFragment();
    }

    public static class StatusDetailFragment extends DetailListFragment {

        /**
         * Each row shows the formatted event time, with the stored note on a second line when it
         * is non-empty; a null or empty note leaves just the timestamp.
         */
        private void addEventRow(String label, EventKind kind) {
            Context context = getContext();
            long time = EventLog.getEventTime(context, kind);
            String value = EventLog.getEventMeta(context, kind);
            String timestamp = DateUtils.formatDateTime(context, time);
            String data = (value != null && value.length() > 0 ? timestamp + "\n" + value : timestamp);
            addDetailRow(label, data);
        }

        @Override
        protected void fillItems(String entityKey) {
            Context context = getContext();

            addDetailRow("Samsung Smart Manager installiert?", SamsungManagerDetector.isInstalled(context) ? "Ja" : "Nein");
            addEventRow("Letzte Dienstaktivität", EventKind.SERVICE_CYCLE_RUN);
            addEventRow("Wiederaufnahme der Dienstaktivität", EventKind.SERVICE_CYCLE_RECOVERY);
            addEventRow("Absturz Dienstaktivität festgestellt", EventKind.SERVICE_CYCLE_CRASH_DETECTED);
            addEventRow("Dienstneustart", EventKind.SERVICE_START);
            addEventRow("Dienstabbruch durch Gerät", EventKind.SERVICE_DESTROY);
            addEventRow("Letztes Aufwecken", EventKind.ALARM_RECEIVED);
            addEventRow("Nächstes Aufwecken (geplant)", EventKind.NEXT_ALARM_EXPECTED);
            addEventRow("Planungszeitpunkt für Aufwecken", EventKind.ALARM_RESET);
            addEventRow("Anwendungsstart", EventKind.APP_LAUNCH);
            addEventRow("Anwendungsbeendigung durch Gerät", EventKind.APP_TERMINATE);
            addEventRow("Konfiguration empfangen", EventKind.CONFIG_FETCHED);
            addEventRow("Datenquelle aktualisiert", EventKind.DATASOURCE_UPDATED);
            addEventRow("Version letzte Abfrage", EventKind.DATASOURCE_LAST_CHECKED);
            addEventRow("Version nächste Abfrage", EventKind.DATASOURCE_NEXT_CHECK);
            // Boot time is wall-clock now minus milliseconds since boot: now 10,000,000 with
            // 4,000,000 elapsed gives 6,000,000.
            addDetailRow("Geräteneustart (Device Boot)", DateUtils.formatDateTime(context, System.currentTimeMillis() -
                    SystemClock.elapsedRealtime()));
            addEventRow("Geräteneustart (seit Installation)", EventKind.DEVICE_REBOOT);
            addEventRow("Geräteabschaltung", EventKind.DEVICE_SHUTDOWN);
            addEventRow("Anwendungsaktualisierung", EventKind.PACKAGE_UPGRADED);
            addEventRow("Änderung der Systemzeit", EventKind.TIME_CHANGED);
            // Cloud messaging availability, registration time and registration id are listed
            // together; a missing id shows "-".
            addDetailRow("FCM Status", CloudMessaging.isAvailable(context) ? "verfügbar" : "nicht verfügbar");
            addEventRow("FCM Registrierung", EventKind.FCM_REGISTERED);
            String fcmId = CloudMessaging.getRegistrationId(context);
            addDetailRow("FCM ID", fcmId != null ? fcmId : "-");
            addEventRow("Serverfehler VERSION", EventKind.VERSION_SERVER_ERROR);
            addEventRow("Serverfehler UPDATE", EventKind.UPDATE_SERVER_ERROR);
            // Empty row that separates the status rows from the incident list below.
            addDetailRow("", "");
            // Incidents are service-run log entries, each with its formatted time as the label and
            // its stored note as the value; a null list adds no rows.
            List<EventDatabase.Entry> incidents = EventDatabase.loadEntries(context, EventDatabase.LogType.SERVICE_RUN);
            if (incidents != null) {
                for (EventDatabase.Entry incident : incidents) {
                    addDetailRow("INC: " + DateUtils.formatDateTime(context, incident.time), incident.meta);
                }
            }
            // Called once after every row is added, so the list is redrawn in full.
            refreshDetails();
        }
    }
}
