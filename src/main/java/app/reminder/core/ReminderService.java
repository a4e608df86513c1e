/*
 * Runs a background thread that hands triggers to a ReminderRunner. Each start command reads a
 * trigger from the intent's "type" extra and posts it under a wake lock. The thread delivers that
 * trigger, then delivers SUPERVISOR after each hour without a new post, until onDestroy shuts it
 * down. Start and stop are logged, and internal builds also post debug notifications.
 */
package app.reminder.core;

import android.app.Service;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Binder;
import android.os.IBinder;

import app.base.BaseApplication;
import app.reminder.core.ReminderJobs.JobTrigger;
import app.power.WakeLockHelper;
import app.support.DeviceInfo;
import app.support.EventLog;
import app.support.Logger;

public abstract class ReminderService extends Service {
    private final ReminderBinder binder = new ReminderBinder();
    private ReminderRunner runner;
    private ReminderWorker worker;

    private interface ReminderCallback {
        void deliver(JobTrigger trigger);
    }

    /**
     * A null intent, which a sticky restart passes, or a missing extra gives DEFAULT; otherwise
     * fromCode decides.
     */
    private ReminderJobs.JobTrigger parseTrigger(Intent intent) {
        JobTrigger jobTrigger = JobTrigger.DEFAULT;
        if (intent != null) {
            String code = intent.getStringExtra("type");
            return code != null ? JobTrigger.fromCode(code) : jobTrigger;
        }
        return jobTrigger;
    }

    @Override
    public final IBinder onBind(Intent intent) {
        return this.binder;
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
    }

    @Override
    public final void onCreate() {
        super.onCreate();
        this.runner = new ReminderRunner(this);
        // 3600 seconds becomes a wait of 3,600,000 ms between supervisor runs.
        this.worker = new ReminderWorker(3600L, new ReminderCallback() {
            @Override
            public void deliver(JobTrigger trigger) {
                ReminderService.this.runner.onTrigger(trigger);
            }
        });
        this.worker.start();
        EventLog.recordEvent(this, EventLog.EventKind.SERVICE_START);
        if (BaseApplication.isInternalBuild()) {
            if (DeviceInfo.isDebugDevice()) {
                ReminderScheduler.notify(this, 0, "DBG: Neustart Erinnerungsdienst");
            }
            Logger.logInfo("TASK CREATED #################################### BEGIN");
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        this.worker.shutdown();
        EventLog.recordEvent(this, EventLog.EventKind.SERVICE_DESTROY);
        if (BaseApplication.isInternalBuild()) {
            ReminderScheduler.notify(this, -99, "Service Stopped");
        }
    }

    @Override
    public final int onStartCommand(final Intent intent, int flags, int startId) {
        // The wake lock covers only the post; delivery happens later on the worker thread.
        WakeLockHelper.runWithPartialWakeLockUntilDone(this, "ReminderServiceOnStartCommand", new Runnable() {
            @Override
            public void run() {
                ReminderService.this.worker.post(ReminderService.this.parseTrigger(intent));
            }
        });
        // START_STICKY: the system restarts the service after it is killed and passes a null
        // intent.
        return START_STICKY;
    }

    @Override
    public void onTaskRemoved(Intent intent) {
        super.onTaskRemoved(intent);
        if (BaseApplication.isInternalBuild()) {
            Logger.logInfo("TASK REMOVED #################################### END");
        }
    }

    @Override
    public final boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    private static final class ReminderWorker extends Thread {
        private final ReminderCallback callback;
        private final long intervalMillis;
        private final Object lock = new Object();
        private volatile boolean running = true;
        /**
         * Guarded by lock. It is null until the first post, so the thread waits without delivering
         * anything until a start command arrives.
         */
        private JobTrigger pendingTrigger;

        public ReminderWorker(long intervalSeconds, ReminderCallback callback) {
            intervalMillis = intervalSeconds * 1000L;
            this.callback = callback;
            setName("LAPReminderBackgroundServiceThread");
        }

        /**
         * running is volatile and set before notifyAll, so the woken thread sees false and
         * returns.
         */
        void shutdown() {
            running = false;
            synchronized (lock) {
                lock.notifyAll();
            }
        }

        /**
         * A later post overwrites an earlier one that has not been delivered yet, so only the
         * latest trigger runs.
         */
        void post(JobTrigger trigger) {
            synchronized (lock) {
                pendingTrigger = trigger;
                lock.notifyAll();
            }
        }

        @Override
        public void run() {
            try {
                synchronized (lock) {
                    while (running) {
                        if (pendingTrigger != null) {
                            // The callback runs while the lock is held, so post and shutdown block
                            // until delivery returns.
                            callback.deliver(pendingTrigger);
                            // Example: post ALARM at t, and ALARM is delivered at once. With no
                            // further post, SUPERVISOR is delivered at t + 1h, and again each hour
                            // after that.
                            pendingTrigger = JobTrigger.SUPERVISOR;
                        }
                        // The wait also ends on a notify from post or shutdown, and then the loop
                        // delivers straight away.
                        lock.wait(intervalMillis);
                        if (!running) {
                            return;
                        }
                    }
                }
            } catch (InterruptedException ie) {
                Logger.logThrowable(ie);
            }
        }
    }

    public final class ReminderBinder extends Binder {
        public ReminderBinder() {
        }
    }
}
