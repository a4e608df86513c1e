/*
 * Runs reminder work as scheduler jobs. schedule queues a job whose extras carry the trigger code.
 * onStartJob reads that code back and runs ReminderRunner.onTrigger on an AsyncTask, returning
 * true so the job stays active until the task's onPostExecute calls finishJob. runningTasks,
 * guarded by lock, maps each job's parameters to its task so onStopJob can cancel it. finishJob
 * and onStopJob both remove the entry. The runner is built in onCreate, which the platform calls
 * before any onStartJob.
 */
package app.reminder.core;

import android.annotation.TargetApi;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.os.PersistableBundle;

import androidx.collection.SimpleArrayMap;

import app.base.BaseApplication;
import app.support.DeviceInfo;
import app.support.EventLog;
import app.support.Logger;

/**
 * Abstract: schedule targets whichever subclass the application's module config names.
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public abstract class ReminderJobService extends JobService {
  private final Object lock = new Object();
  /**
   * Only touched under lock, because onStopJob and finishJob both remove entries.
   */
  private final SimpleArrayMap<JobParameters, RunTask> runningTasks = new SimpleArrayMap<>();
  private ReminderRunner runner;

  /**
   * A missing "type" extra gives DEFAULT, and fromCode also maps an unknown code to DEFAULT.
   */
  private ReminderJobs.JobTrigger readTrigger(JobParameters params) {
    ReminderJobs.JobTrigger trigger = ReminderJobs.JobTrigger.DEFAULT;
    String code = params.getExtras().getString("type");

    return (code != null) ? ReminderJobs.JobTrigger.fromCode(code) : trigger;
  }

  /**
   * Passing false to jobFinished means a finished job is never rescheduled by the platform.
   */
  private void finishJob(JobParameters params) {
    synchronized (this.lock) {
      this.runningTasks.remove(params);
    }

    jobFinished(params, false);
  }

  /**
   * Each trigger gets its own job id from its priority, so BOOT (10) uses 301293824. Scheduling
   * the same trigger again replaces its pending job, while different triggers can queue side by
   * side.
   */
  static void schedule(Context context, ReminderJobs.JobTrigger trigger) {
    BaseApplication app = BaseApplication.from(context);
    Class<? extends ReminderJobService> serviceClass = app.getModuleConfig().getJobServiceClass();
    ComponentName component = new ComponentName(context, serviceClass);
    // one job id per trigger type
    int jobId = 301293814 + trigger.priority;
    JobInfo.Builder builder = new JobInfo.Builder(jobId, component);

    // A zero override deadline makes the job due at once, whatever its other constraints.
    builder.setOverrideDeadline(0);
    PersistableBundle extras = new PersistableBundle();
    extras.putString("type", trigger.code);
    builder.setExtras(extras);

    JobScheduler scheduler = (JobScheduler)context.getSystemService(Context.JOB_SCHEDULER_SERVICE);

    scheduler.schedule(builder.build());
  }

  @Override
  public void onCreate() {
    super.onCreate();
    this.runner = new ReminderRunner(this);
    EventLog.recordEvent(this, EventLog.EventKind.SERVICE_START);
    if (BaseApplication.isInternalBuild()) {
      if (DeviceInfo.isDebugNotificationEnabled()) {
        ReminderScheduler.notify(this, 0, "DBG: Service Job Created");
      }

      Logger.logInfo("JOB CREATED #################################### BEGIN");
    }
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    EventLog.recordEvent(this, EventLog.EventKind.SERVICE_DESTROY);
    if (BaseApplication.isInternalBuild() &&
        DeviceInfo.isDebugNotificationEnabled()) {
      ReminderScheduler.notify(this, -99, "DBG: Service Job Destroyed");
    }
  }

  @Override
  public boolean onStartJob(final JobParameters parameters) {
    // run always returns false, so onResult always gets false; its only effect is ending the job.
    Callback callback = new Callback() {
      @Override
      public boolean run() {
        ReminderJobService.this.runner.onTrigger(ReminderJobService.this.readTrigger(parameters));
        return false;
      }

      @Override
      public void onResult(boolean wasChanged) {
        ReminderJobService.this.finishJob(parameters);
      }
    };
    RunTask task = new RunTask(callback);
    synchronized (this.lock) {
      this.runningTasks.put(parameters, task);
    }

    task.execute(new Void[0]);

    // True tells the platform the work continues asynchronously and ends with jobFinished.
    return true;
  }

  @Override
  public boolean onStopJob(JobParameters params) {
    EventLog.recordEvent(this, EventLog.EventKind.SERVICE_CANCELLED);
    if (BaseApplication.isInternalBuild()) {
      ReminderScheduler.notify(this, -99, "DBG: Service Job Stopped");
    }

    synchronized (this.lock) {
      // The entry is removed before cancelling. A cancelled AsyncTask skips onPostExecute, so
      // finishJob is not reached for this job.
      RunTask task = this.runningTasks.remove(params);

      if (task != null) {
        task.cancel(true);
      }
    }

    // False asks the platform not to reschedule the stopped job.
    return false;
  }

  private interface Callback {
    boolean run();

    void onResult(boolean wasChanged);
  }

  private static class RunTask extends AsyncTask<Void, Void, Boolean> {
    private final ReminderJobService.Callback callback;

    private RunTask(ReminderJobService.Callback callback) {
      this.callback = callback;
    }

    @Override
    protected Boolean doInBackground(Void... parameters) {
      return this.callback.run();
    }

    @Override
    protected void onPostExecute(Boolean result) {
      this.callback.onResult(result);
    }
  }
}
