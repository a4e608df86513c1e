/*
 * Hosts one BaseFragment as a full screen, building it from the intent extras that
 * NavigableActivity.createIntent writes: detail key, title, an extra argument bundle and the
 * fragment class. The fragment is stored under a tag made for this instance, and the tag is saved
 * in instance state. After recreation the fragment already attached is found again by that tag and
 * shown, instead of a new one being built.
 */
package app.navigation;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import app.support.Logger;

/**
 * The default activity where the fragment is wrapped to be used as a screen.
 */
public abstract class DetailActivity extends NavigableActivity {

  private static final String CONTAINER_TAG_STATE_KEY = "CONTAINER_TAG_STATE_KEY";

  private String containerTag;

  @Override
  protected boolean hasDetailLayout() {
    return true;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  protected void onCreateContent(Bundle savedInstanceState) {
    super.onCreateContent(savedInstanceState);

    // A fresh start derives the tag from this instance's hash code; after recreation the saved tag
    // is read back, because the new instance's hash would differ and would miss the fragment that
    // is already attached.
    containerTag = savedInstanceState == null
        ? ("lap_detail_fragment_" + hashCode())
        : savedInstanceState.getString(CONTAINER_TAG_STATE_KEY, containerTag);

    BaseFragment fragment = (BaseFragment) getSupportFragmentManager().findFragmentByTag(containerTag);
    if (fragment == null) {
      Bundle arguments = new Bundle();
      String detailKey = getIntent().getStringExtra("lap_detail_key_key");
      arguments.putString("lap_detail_key_key", detailKey);
      // The title travels as "lap_title" in the intent; the fragment reads it as "lap_detail_title".
      arguments.putString("lap_detail_title", getIntent().getStringExtra("lap_title"));
      Bundle fragmentArguments = getIntent().getBundleExtra("lap_fragment_arguments");
      if (fragmentArguments != null) {
        // These are merged last, so on a clashing key they override the detail key and title put
        // just above.
        arguments.putAll(fragmentArguments);
      }

      Class<? extends BaseFragment> fragmentClass = getFragmentClassFromIntent();
      if (fragmentClass == null) {
        finish();
        return;
      }

      try {
        fragment = fragmentClass.newInstance();
        fragment.setArguments(arguments);
      } catch (IllegalAccessException | InstantiationException e) {
        Logger.logThrowable(e);
        finish();
        return;
      }
    }

    showFragment(fragment, containerTag);
  }

  /**
   * Get the fragment class from the intent.
   */
  protected Class<? extends BaseFragment> getFragmentClassFromIntent() {
     // Returns null when the intent has no fragment class, and onCreateContent then finishes the
     // activity without showing anything.
     return (Class<? extends BaseFragment>) getIntent().getSerializableExtra("lap_fragment");
  }

  /**
   * Get the current fragment.
   */
  protected Fragment getCurrentFragment() {
    return getSupportFragmentManager().findFragmentByTag(containerTag);
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    outState.putString(CONTAINER_TAG_STATE_KEY, containerTag);
  }
}
