package app.config;

import android.content.Context;
import android.os.AsyncTask;

import app.R;
import app.agenda.model.AppConfig;
import app.agenda.model.ContentCatalog;
import app.agenda.model.Node;
import app.agenda.model.PlistPathException;
import app.base.BaseApplication;
import app.locations.DeletedLocations;
import app.menu.item.ItemRegistry;
import app.menu.item.MenuItem2;
import app.model.pickup.NewsInfo;
import app.plist.ContentSource;
import app.plist.PlistException;
import app.plist.PlistReader;
import app.support.BroadcastAction;
import app.support.EventLog;
import app.support.Logger;
import app.support.Preferences;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.EnumSet;
import java.util.Random;

/**
 * The ConfigManager takes care of reading and writing to the file system, upgrading the conent database, and accessing
 * the parse result.
 */
public final class ConfigManager {

	/**
	 * store is created once and kept. dataset and news are replaced on each successful load.
	 */
	private final AppConfig store;
	private final ItemRegistry recordCache = new ItemRegistry();

	private ContentCatalog dataset;
	private NewsInfo news;
	private long lastUpdated;
	private long lastChecked;
	private long lastChanged;
	private long nextCheck;


	/**
	 * The cached store must load before loadDataset, which applies the local plist on top of it.
	 */
	private ConfigManager(Context context) {

		// The store is used in all cases and loads its cached state first.
		store = new AppConfig(context);
		store.loadCached(context);
		try {
			loadDataset(context);
			// if successful, set the timestamps of the last saved update and the last check
			lastUpdated = Preferences.getLong(context, "lastupdated", 0L);
			lastChecked = Preferences.getLong(context, "lastchecked", 0L);
		}
		catch (PlistPathException ppe) {
			// the local data source could not be loaded, so an empty dataset is used instead
			dataset = ContentCatalog.createEmpty();
		}

		nextCheck = Preferences.getLong(context, "nextcheck", 0L);

		// in case that the next check timestamp is not set, schedule it now
		if (nextCheck == 0L) {
			scheduleNextCheck(context);
		}
	}


	public static ConfigManager create(Context context) {
		return new ConfigManager(context);
	}


	/**
	 * Parse the configuration from the remote source and store the resulting new config file.
	 */
	private FetchResult fetchConfig(Context context) {

		// statuses may hold several codes. SUCCESS is checked first, so it wins over MAINTENANCE.
		UpdateChecker.UpdateResult updateResult = UpdateChecker.fetchStatus(context);
		if (updateResult.statuses.contains(UpdateChecker.ResultCode.SUCCESS)) {
			try {
				ContentSource plistDictionary = PlistReader.parse(updateResult.message);
				store.applyConfig(context, plistDictionary);
				EventLog.recordEvent(context, EventLog.EventKind.CONFIG_FETCHED);
			}
			catch (PlistException e) {
				// a malformed plist file is reported as an unreachable server
				return FetchResult.UNREACHABLE;
			}
			return FetchResult.SUCCESS;
		}
		// communicate maintenance result
		if (updateResult.statuses.contains(UpdateChecker.ResultCode.MAINTENANCE)) {
			return FetchResult.MAINTENANCE;
		}
		return FetchResult.UNREACHABLE;
	}


	/**
	 * Parse the contents of the local data source and apply the result to the dataset, the data source and the store.
	 */
	private void loadDataset(Context context) throws PlistPathException {

		// Everything is parsed into locals first, so a read or parse failure leaves dataset and
		// news unchanged.
		ContentCatalog data;
		NewsInfo news;

		try (InputStream dataSourceStream = openDataSource(context)) {
			ContentSource plistDictionary = PlistReader.read(dataSourceStream);
			data = ContentCatalog.load(context, plistDictionary);
			news = NewsInfo.fromDict(plistDictionary);
			store.applyConfig(context, plistDictionary);
		}
		catch (PlistException pe) {
			throw new PlistPathException("File does not contain a valid property list.", null);
		}
		// this exception is thrown if the data source could not be opened or read
		catch (IOException ioe) {
			throw new PlistPathException("Data source not readable from storage.", ioe);
		}

		dataset = data;
		this.news = news;
		// clear the record cache
		recordCache.clear();
		// apply current selection of locations from storage
		DeletedLocations.applyDeletedLocations(context, dataset);
		// update last change in preferences
		lastChanged = dataset.getLastChanged().getTime();
		Preferences.putLong(context, "lastchanged", lastChanged);

		// Listeners are notified only after all fields and the stored timestamp are updated.
		BroadcastAction.DATASOURCE_CHANGED.send(context);
		BroadcastAction.DATAVIEW_CHANGED.send(context);
	}


	/**
	 * Open the local content database and return an InputStream on it. The database is located in internal storage.
	 */
	private InputStream openDataSource(Context context) throws IOException {
		// Test builds read a bundled asset, so a downloaded source.db is not used there.
		if (BaseApplication.isTestBuild()) {
			return context.getAssets().open("test8.plist");
		} else {
			return context.openFileInput("source.db");
		}
	}


	/**
	 * Delete the local content database from internal storage.
	 */
	private void deleteDataSource(Context context) {
		context.deleteFile("source.db");
	}


	/**
	 * Save a given string to internal storage using the predefined source database filename. This overwrites any
	 * existing save files using that name.
	 */
	private boolean saveDataSource(Context context, String saveContent) {
		// open a new or overwrite an existing file
		// MODE_PRIVATE replaces any existing content of the file.
		try (FileOutputStream ds = context.openFileOutput("source.db", Context.MODE_PRIVATE)) {
			ds.write(saveContent.getBytes());
		}
		catch (IOException ioe) {
			Logger.logThrowable(ioe);
			// Returning false makes update() report SUCCESS_UNMODIFIED without reloading.
			return false;
		}
		return true;
	}


	/**
	 * Reset configuration to factory defaults: the dataset, the stored timestamps, the store and the local data source
	 * are cleared.
	 *
	 * @return a result with status {@link UpdateResult#SUCCESS_MODIFIED}.
	 */
	public Result reset(Context context) {
		// news and the record cache are left as they are.
		dataset = ContentCatalog.createEmpty();

		lastChanged = 0L;
		Preferences.putLong(context, "lastchanged", 0L);

		lastUpdated = 0L;
		Preferences.putLong(context, "lastupdated", 0L);

		lastChecked = 0L;
		Preferences.putLong(context, "lastchecked", 0L);

		nextCheck = 0L;
		Preferences.putLong(context, "nextcheck", 0L);

		store.clear(context);

		// Outside test builds, the next constructor then falls back to an empty dataset.
		deleteDataSource(context);
		return new Result(UpdateResult.SUCCESS_MODIFIED);
	}


	/**
	 * Returns the cached record for parent. cardType and isGroup are used only when a new record
	 * is created.
	 */
	public MenuItem2 getRecord(String parent, String cardType, boolean isGroup) {
		MenuItem2 record = recordCache.getItem(parent);
		if (record == null) {
			record = recordCache.addItem(parent, cardType, isGroup);
		}
		return record;
	}


	/**
	 * Receives the result of an asynchronous configuration fetch.
	 */
	public interface Callback {
		void onResult(FetchResult result);
	}


	/**
	 * callback.onResult runs on the background thread, not the main thread.
	 */
	public void fetchAsync(final Context context, final Callback callback) {
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... voids) {
				callback.onResult(fetchConfig(context));
				return null;
			}
		}.execute();
	}


	// associated getter methods

	public AppConfig getStore() {
		return store;
	}


	public ContentCatalog getDataset() {
		return dataset;
	}


	public long getLastChanged() {
		return lastChanged;
	}


	public long getLastChecked() {
		return lastChecked;
	}


	public long getLastUpdated() {
		return lastUpdated;
	}


	/**
	 * Provide access to the news page of the database.
	 *
	 * @return the news page, or null when the data has none
	 */
	public NewsInfo getNews() {
		return news;
	}


	public long getNextCheck() {
		return nextCheck;
	}


	/**
	 * Return a node by path from either the ContentCatalog or the record cache. ContentCatalog supersedes the record
	 * cache. But if the record cache does not contain an entity with that path, the data stored in the plist source
	 * may be returned for the application data record.
	 */
	public Node findItem(String path) {

		// A null path returns null without searching.
		if (path == null) {
			return null;
		}

		Node item = dataset.getNodeByPath(path);
		if (item == null) {
			item = recordCache.getNodeByPath(path);
		}
		if (item == null && news != null && path.equals(news.getPath())) {
			item = news;
		}

		return item;
	}


	/**
	 * Return a message describing the result of the most recent update attempt.
	 *
	 * @param unreachable
	 *  Should be set to {@code true} if the network connectivity as such was lost. In this case the update result is not considered.
	 */
	public String getMessage(Context context, UpdateResult updateResult, boolean unreachable) {

		if (unreachable) {
			return context.getString(R.string.message_data_update_offline);
        }
		
		String updateMessage = store.getUpdateMessage();

		switch (updateResult) {
		case SUCCESS_MODIFIED:
			return context.getString(R.string.message_data_update_modified, updateMessage);
		case SUCCESS_UNMODIFIED:
			return context.getString(R.string.message_data_update_unmodified, updateMessage);
		// ERROR_UNMODIFIED and ERROR_UNAVAILABLE share the error message.
		default:
			return context.getString(R.string.message_data_update_errors, updateMessage);
		}
	}


	/**
	 * Update the content database if and only if a newer source file is available.
	 * 
	 * @return a {@link Result} which contains the overall {@link UpdateResult} and a descriptive message.
	 */
	public Result update(Context context, boolean forceUpdate, boolean mobileWarning) {

		// schedule the next check 24 to 36 hours from now
		scheduleNextCheck(context);

		String message;
		String errorMessages = null;
		boolean errorRecoverable = false;
		boolean errorMaintenance = false;

		// pre-execution check for network availability
		NetworkUtil.NetworkType networkType = NetworkUtil.getNetworkType(context);
		// With mobileWarning set, mobile data counts as no network. The next check was already
		// rescheduled above, even on this early return.
		if (networkType == NetworkUtil.NetworkType.NONE || (mobileWarning && networkType == NetworkUtil.NetworkType.MOBILE_DATA)) {
			UpdateResult updateResult = UpdateResult.ERROR_UNMODIFIED;
			errorMessages = context.getString(R.string.message_data_update_nonetwork);
			message = context.getString(R.string.message_data_update_nonetwork_error);
			return new Result(updateResult, message, errorMessages, false, false);
		}

		// Request a newer data source file from the remote data source if any is available and store to local file
		// if one found. This replaces the database for all future purposes.
		EnumSet<UpdateChecker.CheckOption> checkOptions = null;
		// Without forceUpdate, checkOptions stays null rather than an empty set.
		if (forceUpdate) {
			checkOptions = EnumSet.of(UpdateChecker.CheckOption.USE_RENEW_FLAG);
		}

		UpdateChecker.UpdateResult updateResult = UpdateChecker.upgradeIfAvailable(context, checkOptions, lastUpdated, lastChanged);
		EnumSet<UpdateChecker.ResultCode> checkResults = updateResult.statuses;

		try {
			if (checkResults.contains(UpdateChecker.ResultCode.SUCCESS)) {

				// after a successful check the date of the last check has changed, and if a local file was
				// successfully updated, the last update time is changed as well
				NewsInfo news = NewsInfo.fromXml(updateResult.message);
				// A null parse result keeps the previous news.
				if (news != null) {
					this.news = news;
				}
				// update the last check time
				lastChecked = System.currentTimeMillis();
				Preferences.putLong(context, "lastchecked", lastChecked);
				EventLog.recordEventTime(context, EventLog.EventKind.DATASOURCE_LAST_CHECKED, lastChecked);

				// lastUpdated moves only when the file was reported UPDATED and also saved. A
				// failed save yields SUCCESS_UNMODIFIED.
				if (checkResults.contains(UpdateChecker.ResultCode.UPDATED) && saveDataSource(context, updateResult.message)) {
					// update the last saved update
                    lastUpdated = System.currentTimeMillis();
					Preferences.putLong(context, "lastupdated", lastUpdated);

					// now reload the db
					loadDataset(context);
					EventLog.recordEvent(context, EventLog.EventKind.DATASOURCE_UPDATED);
					return new Result(UpdateResult.SUCCESS_MODIFIED);
				}

				return new Result(UpdateResult.SUCCESS_UNMODIFIED);
			}
			// the following provides more specific information about the actual reason for an update error
			else if (checkResults.contains(UpdateChecker.ResultCode.CONFIGURATION_INVALID)) {
				errorMessages = context.getString(R.string.message_data_update_invalid);
				message = context.getString(R.string.message_data_update_invalid_error);
			}
			else if (checkResults.contains(UpdateChecker.ResultCode.DATA_PROCESSING_FAILURE)) {
				errorMessages = context.getString(R.string.message_data_update_failure);
				message = context.getString(R.string.message_data_update_failure_error);
			}
			else if (checkResults.contains(UpdateChecker.ResultCode.NO_INTERNET)) {
				errorMessages = context.getString(R.string.message_data_update_nonetwork);
				message = context.getString(R.string.message_data_update_nonetwork_error);
			}
			else if (checkResults.contains(UpdateChecker.ResultCode.SERVER_UNREACHABLE)) {
				errorMessages = context.getString(R.string.message_data_update_unreachable);
				message = context.getString(R.string.message_data_update_unreachable_error);
			}
			// set maintenance flag if we are in maintenance mode
			else if (checkResults.contains(UpdateChecker.ResultCode.MAINTENANCE)) {
				errorMessages = context.getString(R.string.message_data_update_maintenance);
				message = context.getString(R.string.message_data_update_unreachable_error);
				errorMaintenance = true;
			}
			else if (checkResults.contains(UpdateChecker.ResultCode.SERVER_ERROR)) {
				errorMessages = context.getString(R.string.message_data_update_server_error);
				message = context.getString(R.string.message_data_update_server_error_error);
				errorRecoverable = true;
			}
			else {
				// No recognised code: message and errorMessages both stay null.
				message = null;
			}
		}
		catch (PlistPathException e) {
			message = context.getString(R.string.message_data_update_failure_error);
			errorMessages = context.getString(R.string.message_data_update_format_error);
			// Only internal builds append the failing path and the exception message.
			if (BaseApplication.isInternalBuild()) {
				errorMessages += "\n\n[" + e.describePath() + "]: " + e.getMessage();
			}
		}

		// return error: only unmodifed dataset if previously loaded dataset exists
		UpdateResult resultCode;
		if (getLastChanged() != 0L) {
			resultCode = UpdateResult.ERROR_UNMODIFIED;
		}
		else {
			resultCode = UpdateResult.ERROR_UNAVAILABLE;
		}

		return new Result(resultCode, message, errorMessages, errorRecoverable, errorMaintenance);
	}


	/**
	 * Schedule the next check/update 24 to 36 hours from now and record the time.
	 */
	public void scheduleNextCheck(Context context) {
		Random generator = new Random();
		// 86400 to 129599 seconds: nextInt 0 gives exactly 24 hours, and 43199 gives just under 36
		// hours. The 1000L makes the product a long.
		nextCheck = System.currentTimeMillis() + (86400 + generator.nextInt(43200)) * 1000L;
		Preferences.putLong(context, "nextcheck", nextCheck);
		EventLog.recordEventTime(context, EventLog.EventKind.DATASOURCE_NEXT_CHECK, nextCheck);
	}


	/**
	 * Enum UpdateResult indicates success or failure of the most recent update check.
	 */
	public enum UpdateResult {

		SUCCESS_MODIFIED,
		SUCCESS_UNMODIFIED,
		ERROR_UNMODIFIED,
		ERROR_UNAVAILABLE

	}

    public enum FetchResult {

        SUCCESS,
        UNREACHABLE,
        MAINTENANCE

    }


	/**
	 * Class Result provides all the information that are relevant for the most recent UPDATE operation.
	 */
	public static class Result {

		public final UpdateResult status;
		public final String message;
		public final String detail;
		public final boolean retryable;
		public final boolean showMaintenance;

		/**
		 * Success results carry no messages and are never retryable or in maintenance.
		 */
		private Result(UpdateResult status) {
			this.status = status;
            this.message = null;
            this.detail = null;
            this.retryable = false;
            this.showMaintenance = false;
		}

		private Result(UpdateResult status, String errorMessage, String detailedMessage, boolean retryable, boolean maintenance) {
			this.status = status;
			this.message = errorMessage;
			this.detail = detailedMessage;
			this.retryable = retryable;
			this.showMaintenance = maintenance;
		}

	}


}
