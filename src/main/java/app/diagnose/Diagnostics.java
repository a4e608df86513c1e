/*
 * Gathers diagnostic data into up to four property-list texts, packs them into an in-memory zip
 * and uploads the zip to the maintenance endpoint. Builder methods turn app, device, config,
 * event-log, incident-database and reminder data into string maps. Converter methods render those
 * maps as plist text and return null on failure, so that file is simply left out of the archive.
 * sendDiagnostics loads reminders on the calling thread, then builds, zips and uploads inside an
 * AsyncTask and reports the outcome through the callback.
 */
package app.diagnose;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Pair;

import app.base.BaseApplication;
import app.config.ConfigManager;
import app.config.ImageUploader;
import app.reminder.core.ReminderEntry;
import app.reminder.core.ReminderJobs;
import app.support.ClientInfo;
import app.support.EventDatabase;
import app.support.EventLog;
import app.support.Logger;
import app.support.ServerUrls;
import app.util.files.LogFiles;
import app.plist.ContentSource;
import app.plist.PlistArray;
import app.plist.PlistException;
import app.plist.PlistWriter;
import app.util.DateUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class Diagnostics {

    /**
     * onComplete is called from the AsyncTask's background thread, not the main thread, so an
     * implementation that touches the UI must switch threads itself.
     */
    public interface DiagnosticsCallback {

        void onComplete(boolean success);

    }

    /**
     * The syslog entry sits in the app's data directory, which is the parent of the files
     * directory.
     */
    public static void deleteSyslog(Context context) {

        File filesDir = context.getFilesDir();
        File dirParent = filesDir.getParentFile();

        File syslog = new File(dirParent, "syslog");
        LogFiles.delete(syslog);

    }

    /**
     * Returns null when the map cannot become a content source and also when writing fails; a
     * write failure is only logged.
     */
    private static String toPlist(Map<String, String> p) {

        ContentSource m = ContentSource.fromMap(p);

        if (m != null) {

            try {

                StringBuffer buf = new StringBuffer();

                PlistWriter.writeDict(m, buf);

                return buf.toString();

            } catch (PlistException x) {

                Logger.logThrowable(x);

            }

        }

        return null;

    }

    /**
     * Maps that fromMap rejects are skipped, so the array can hold fewer items than the input
     * list; an empty input still gives an empty array.
     */
    private static String remindersToPlist(List<Map<String, String>> pp) {

        List mm = new ArrayList<>();

        for (Map<String, String> p : pp) {

            ContentSource m = ContentSource.fromMap(p);
            if (m != null) mm.add(m);

        }

        PlistArray a = new PlistArray(mm);

        try {

            StringBuffer buf = new StringBuffer();

            PlistWriter.writeArray(a, buf);

            return buf.toString();

        } catch (PlistException x) {

            Logger.logThrowable(x);

        }

        return null;

    }

    private static String incidentsToPlist(Map<String, List<Map<String, String>>> pp) {

        // Sorted by log type tag, and each key holds an array of that type's entries as
        // dictionaries.
        Map arrays = new TreeMap<>();

        for (Map.Entry<String, List<Map<String, String>>> e : pp.entrySet()) {

            List mm = new ArrayList<>();

            for (Map<String, String> p : e.getValue()) {

                ContentSource m = ContentSource.fromMap(p);
                if (m != null) mm.add(m);

            }

            PlistArray a = new PlistArray(mm);

            arrays.put(e.getKey(), a);

        }

        ContentSource m = new ContentSource(arrays);

        try {

            StringBuffer buf = new StringBuffer();

            PlistWriter.writeDict(m, buf);

            return buf.toString();

        } catch (PlistException x) {

            Logger.logThrowable(x);

        }

        return null;

    }

    private static Map<String, String> buildEventsMap(Context context) {

        Map<String, String> m = new TreeMap<>();

        for (EventLog.EventKind k : EventLog.EventKind.values()) {

            long t = EventLog.getEventTime(context, k);
            // A stored time of zero means the event was never recorded, and it is shown as "-".
            String ts = (t == 0) ? "-" : DateUtils.format(context, t);
            String kd = k.description + " (" + k.code + ")";

            String ms = EventLog.getEventMeta(context, k);
            // Metadata is appended only when it is non-empty, so metadata "x" shows as the
            // formatted time followed by " / x".
            if (ms != null && ms.length() > 0) ts += " / " + ms;

            m.put(kd, ts);

        }

        return m;

    }

    private static Map<String, List<Map<String, String>>> buildIncidentsMap(Context context) {

        Map<String, List<Map<String, String>>> m = new TreeMap<>();

        for (EventDatabase.LogType lt : EventDatabase.LogType.values()) {

            List<EventDatabase.Entry> ee = EventDatabase.loadEntries(context, lt);

            // loadEntries returns null on a database error, and that log type is then left out; an
            // empty list still gives an empty array under its tag.
            if (ee != null) {

                List<Map<String, String>> lmm = new ArrayList<>();

                for (EventDatabase.Entry e : ee) {

                    // The raw millisecond value is kept in parentheses beside the formatted date,
                    // so the exact time survives the formatting.
                    String ets = DateUtils.format(context, e.time) + " (" + e.time + ")";
                    String ems = e.meta;

                    Map<String, String> mm = new TreeMap<>();

                    mm.put("time", ets);
                    mm.put("meta", ems);

                    lmm.add(mm);

                }

                m.put(lt.tag, lmm);

            }

        }

        return m;

    }

    private static List<Map<String, String>> buildRemindersList(Context context, List<ReminderEntry> list) {

        List<Map<String, String>> lmm = new ArrayList<>();

        if (list != null) {

            for (ReminderEntry entry : list) {

                ReminderEntry.ReminderDisplay reminderDisplay = entry.toDisplay(context, true);

                Map<String, String> mm = new TreeMap<>();
                // Put in before the details, so a detail pair keyed "Status" replaces this value;
                // a null list gives an empty result.
                mm.put("Status", reminderDisplay.text);

                for (Pair<String, String> ps : reminderDisplay.details) {

                    mm.put(ps.first, ps.second);

                }

                lmm.add(mm);

            }

        }

        return lmm;

    }

    private static Map<String,String> buildSystemInfo(Context context) {

        Map<String, String> m = new TreeMap<>();

        BaseApplication baseApplication = BaseApplication.from(context);

        m.put("App Version", baseApplication.getVersionName());
        m.put("App Release", baseApplication.getVersionName());
        m.put("App Name", baseApplication.getAppLabel());
        m.put("App Id", baseApplication.getPackageName());

        ConfigManager c = baseApplication.getComponent();

        // Each ConfigManager timestamp is treated as milliseconds since the epoch and printed with
        // Date.toString in the default time zone.
        Date cl = new Date(c.getLastChecked());
        Date cn = new Date(c.getNextCheck());
        Date cc = new Date(c.getLastChanged());
        Date cu = new Date(c.getLastUpdated());

        m.put("DB Last Checked", cl.toString());
        m.put("DB Next Check", cn.toString());
        m.put("DB Last Changed", cc.toString());
        m.put("DB Last Updated", cu.toString());

        m.put("Client", ClientInfo.getClient(context));
        m.put("Country", DeviceInfo.getCountry());
        m.put("Language", DeviceInfo.getLanguage());
        m.put("Time", DeviceInfo.getTime());
        m.put("Timezone", DeviceInfo.getTimezone());
        m.put("Uptime", DeviceInfo.getUptime());
        m.put("Device Model", DeviceInfo.getModel());
        m.put("Device Name", DeviceInfo.getHardware());
        m.put("Device Product", DeviceInfo.getProduct());
        m.put("System Name", DeviceInfo.getBrand());
        m.put("System Version", DeviceInfo.getSystemVersion());
        m.put("Device Type", DeviceInfo.getDevice());

        return m;

    }

    // Collects the diagnostic plists, zips them and uploads the archive in the background.
    public static void sendDiagnostics(Context context, String description, DiagnosticsCallback callback) {

        // With no callback, nothing is collected or sent.
        if (callback == null) return;

        // Reminders are loaded on the calling thread before the background task starts, and the
        // task captures this list.
        List<ReminderEntry> reminders = ReminderJobs.loadAllReminders(context);

        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... params) {

                Map<String, String> m = new TreeMap<>();

                String sys = toPlist(buildSystemInfo(context));

                // Each plist is added only if rendering succeeded, so the archive can hold
                // anywhere from zero to four files.
                if (sys != null) m.put("system.plist", sys);

                String ev = toPlist(buildEventsMap(context));

                if (ev != null) m.put("events.plist", ev);

                String in = incidentsToPlist(buildIncidentsMap(context));

                if (in != null) m.put("incidents.plist", in);

                String rem = remindersToPlist(buildRemindersList(context, reminders));

                if (rem != null) m.put("reminders.plist", rem);

                boolean success = false;

                try {

                    byte[] zip = zipEntries(m);

                    String url = ServerUrls.getUrl(ServerUrls.UrlType.MAINTENANCE_URL);

                    // The optional description is sent as the URL-encoded mcode query parameter; a
                    // null description sends the plain maintenance URL.
                    if (description != null) {

                        url += "?mcode=" + URLEncoder.encode(description, "UTF-8");

                    }

                    int response = ImageUploader.uploadBytes(context, zip, "diagnose.zip", url);

                    // Only HTTP 200 counts as success; any other status, or an IOException from
                    // zipping, encoding or uploading, reports false.
                    success = (response == HttpURLConnection.HTTP_OK);

                } catch (IOException x) {

                    success = false;

                }

                callback.onComplete(success);

                return null;

            }

        }.execute();

    }

    /**
     * Writes one zip entry per map entry in the map's iteration order, and each value is encoded
     * with the platform default charset. An empty map gives a valid archive with no entries.
     */
    public static byte[] zipEntries(Map<String, String> m) throws IOException {

        ByteArrayOutputStream baos = new ByteArrayOutputStream();

        ZipOutputStream zos = new ZipOutputStream(baos);

        for (Map.Entry<String, String> e : m.entrySet()) {

            ZipEntry ze = new ZipEntry(e.getKey());
            zos.putNextEntry(ze);
            zos.write(e.getValue().getBytes());

        }

        // Closing writes the archive's closing records, so it must come before the bytes are read.
        zos.close();

        return baos.toByteArray();

    }

}
