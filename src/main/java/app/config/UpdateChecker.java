package app.config;

import android.content.Context;

import app.plist.ContentSource;
import app.plist.PlistException;
import app.plist.PlistReader;
import app.plist.PlistValue;
import app.plist.XmlText;
import app.support.EventLog;
import app.util.DateUtils;

import java.util.Date;
import java.util.EnumSet;

/**
 * Fetches the config, and the data when the server's version is newer than the local one, and
 * folds RemoteApi's result codes into the ones ConfigManager reports.
 */
public final class UpdateChecker {

    public enum ResultCode {
        SUCCESS,
        UPDATED,
        MAINTENANCE,
        CONFIGURATION_INVALID,
        DATA_PROCESSING_FAILURE,
        NO_INTERNET,
        SERVER_UNREACHABLE,
        SERVER_ERROR
    }

    public enum CheckOption {
        /**
         * Asks the server for a fresh version ("renew=1") and downloads the data whatever its
         * version.
         */
        USE_RENEW_FLAG
    }

    public static final class UpdateResult {

        public final EnumSet<ResultCode> statuses;
        /**
         * The fetched text on success: the config, the data when UPDATED, else the version
         * document.
         */
        public final String message;

        private UpdateResult(EnumSet<ResultCode> statuses, String message) {
            this.statuses = statuses;
            this.message = message;
        }
    }

    private UpdateChecker() {
    }

    /**
     * Fetches config.xml.
     */
    public static UpdateResult fetchStatus(Context context) {
        RemoteApi.ApiResponse response = RemoteApi.fetchConfig(context);
        return new UpdateResult(EnumSet.of(toResultCode(response.status)), response.payload);
    }

    /**
     * Fetches version.xml and, when its "lastchanged" is later than lastChanged, when nothing was
     * loaded yet (either time 0), or when the renew option is set, the data (struktur.xml.zip).
     * Server errors are recorded as VERSION_SERVER_ERROR or UPDATE_SERVER_ERROR.
     */
    public static UpdateResult upgradeIfAvailable(Context context, EnumSet<CheckOption> options, long lastUpdated, long lastChanged) {
        boolean renew = options != null && options.contains(CheckOption.USE_RENEW_FLAG);

        RemoteApi.ApiResponse version = RemoteApi.fetchVersion(context, renew);
        if (version.status != RemoteApi.ResultCode.OK) {
            recordError(context, EventLog.EventKind.VERSION_SERVER_ERROR, version);
            return new UpdateResult(EnumSet.of(toResultCode(version.status)), null);
        }

        Date serverChanged;
        try {
            serverChanged = (version.payload == null) ? null : getDate(PlistReader.parse(version.payload), "lastchanged");
        } catch (PlistException e) {
            EventLog.recordEventWithMeta(context, EventLog.EventKind.VERSION_SERVER_ERROR, e.getMessage());
            return new UpdateResult(EnumSet.of(ResultCode.DATA_PROCESSING_FAILURE), null);
        }

        boolean newer = renew || lastUpdated == 0L || lastChanged == 0L
                || serverChanged == null || serverChanged.getTime() > lastChanged;
        if (!newer) {
            return new UpdateResult(EnumSet.of(ResultCode.SUCCESS), version.payload);
        }

        RemoteApi.ApiResponse update = RemoteApi.fetchUpdate(context);
        if (update.status != RemoteApi.ResultCode.OK) {
            recordError(context, EventLog.EventKind.UPDATE_SERVER_ERROR, update);
            return new UpdateResult(EnumSet.of(toResultCode(update.status)), null);
        }
        return new UpdateResult(EnumSet.of(ResultCode.SUCCESS, ResultCode.UPDATED), update.payload);
    }

    /**
     * The date text under key, or null when it is missing or unreadable.
     */
    private static Date getDate(ContentSource dict, String key) {
        PlistValue value = dict.get(key);
        return (value instanceof XmlText) ? DateUtils.parse(((XmlText) value).getValue()) : null;
    }

    /**
     * Being offline is no server error and is not recorded.
     */
    private static void recordError(Context context, EventLog.EventKind kind, RemoteApi.ApiResponse response) {
        if (response.status == RemoteApi.ResultCode.ERROR_INTERNET) {
            return;
        }
        String meta = response.status.name() + (response.errorDetail != null ? ": " + response.errorDetail : "");
        EventLog.recordEventWithMeta(context, kind, meta);
    }

    static ResultCode toResultCode(RemoteApi.ResultCode code) {
        switch (code) {
            case OK:
                return ResultCode.SUCCESS;
            case INVALID_URL:
                return ResultCode.CONFIGURATION_INVALID;
            case ERROR_INTERNET:
                return ResultCode.NO_INTERNET;
            case ERROR_UNREACHABLE:
                return ResultCode.SERVER_UNREACHABLE;
            case MAINTENANCE:
                return ResultCode.MAINTENANCE;
            case ERROR_CONTENTLENGTH:
                return ResultCode.DATA_PROCESSING_FAILURE;
            default:
                return ResultCode.SERVER_ERROR;
        }
    }

}
