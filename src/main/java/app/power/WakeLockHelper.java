package app.power;

import android.content.Context;
import android.os.PowerManager;

public final class WakeLockHelper {


	/**
	 * A maxAwakeTime of zero holds the lock until the task returns. Any other value lets the lock
	 * expire after that many milliseconds and never releases it here.
	 */
	public static void runWithWakeLock(Context context, int maxAwakeTime, String name, Runnable task) {
		
		PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
		PowerManager.WakeLock wakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, name);
		
		if (maxAwakeTime == 0) {
			wakeLock.acquire();
			try {
				task.run();
			} finally {
				wakeLock.release();
			}
		}
		else {
			wakeLock.acquire(maxAwakeTime);
			task.run();
		}
		
	}


	public static void runWithPartialWakeLock(Context context, int maxAwakeTime, String tag, Runnable task) {

		PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
		PowerManager.WakeLock wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, tag);

		if (maxAwakeTime == 0) {
			//without a timeout the lock has to be acquired and released to keep a reference counter
			wakeLock.acquire();
			try {
				task.run();
			} finally {
				wakeLock.release();
			}
		}
		else {
			//with a timeout the lock does not need to be released and reference counting can be disabled
			wakeLock.setReferenceCounted(false);
			wakeLock.acquire(maxAwakeTime);
			task.run();
		}

	}


	/**
	 * Zero means no timeout, so the lock is held only while the task runs.
	 */
	public static void runWithPartialWakeLockUntilDone(Context context, String tag, Runnable task) {
		runWithPartialWakeLock(context, 0, tag, task);
	}


}
