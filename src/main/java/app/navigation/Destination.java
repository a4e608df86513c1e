/*
 * Describes one screen to open: its activity and fragment classes, its title, an optional parent
 * key, extra fragment arguments, a stacking flag and a completed flag.
 */
package app.navigation;

import android.os.Bundle;

/**
 * Contains the information needed to start a new detail activity.
 */
public abstract class Destination {

  public abstract Class<? extends DetailActivity> getActivityClass();

  public abstract Class<? extends BaseFragment> getFragmentClass();

  public String getParentKey() {
    return null;
  }

  public abstract String getTitle();

  public void putArguments(Bundle bundle) {
  }

  public boolean isAddToStack() {
    return true;
  }

  /**
   * Starts false; only markCompleted sets it, and nothing here clears it again.
   */
  private boolean completed;

  public boolean isCompleted() {
    return completed;
  }

  public void markCompleted() {
    completed = true;
  }
}
