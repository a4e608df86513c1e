/*
 * Shows a detail screen as a dialog the user cannot cancel. The dialog takes its title from the
 * arguments and inflates a plain container; on first creation it puts a stack fragment into that
 * container and pushes an instance of the fragment class named in the arguments. The title moves
 * off the inner fragment's arguments onto the dialog and the stack push, and a flag tells the
 * inner fragment not to show its own title. When the dialog is dismissed, the hosting activity, if
 * it implements the listener, is told which fragment class was shown.
 */
package app.navigation;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import app.base.BaseApplication;
import app.dialog.BaseDialogFragment;
import app.resources2.Ids;
import app.resources2.Layouts;
import app.support.Logger;
import app.tabbar.FragmentStackController;

public class DetailDialogFragment extends BaseDialogFragment {

  public interface DialogDismissListener {
    void onDetailDismissed(Class<? extends BaseFragment> fragmentClass);
  }

  /**
   * Walks up the parent-fragment chain, so a fragment nested at any depth inside a detail dialog
   * counts as inside it; reaching a null parent ends the walk with false.
   */
  public static boolean isInsideDetailDialog(Fragment fragment) {
    if (fragment == null) {
      return false;
    }

    if (fragment instanceof DetailDialogFragment) {
      return true;
    }

    return isInsideDetailDialog(fragment.getParentFragment());
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    Dialog dialog = super.onCreateDialog(savedInstanceState);
    if (getArguments() != null) {
      // Falls back to the app label when the arguments carry no title.
      String defaultTitle = BaseApplication.from(getContext()).getAppLabel();
      dialog.setTitle(getArguments().getString("lap_detail_title", defaultTitle));
    }

    dialog.setCancelable(false);
    dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN |
        WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
    return dialog;
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    // Only on first creation; after recreation the child fragment manager restores the stack and
    // the fragment pushed onto it, so adding them again would duplicate them.
    if (savedInstanceState == null) {
      FragmentStackController stackFragment = new StackFragment();
      getChildFragmentManager()
        .beginTransaction()
        .replace(Ids.stack_container, stackFragment, "lap_dialog_stack").commit();
      // Runs the replace at once, so the stack fragment is attached before pushFragment is called
      // on it below.
      getChildFragmentManager().executePendingTransactions();

      if (getArguments() != null) {
        @SuppressWarnings("unchecked")
        Class<? extends BaseFragment> fragmentClass =
            (Class<? extends BaseFragment>) getArguments().getSerializable("lap_fragment");
        if (fragmentClass != null) {
          Bundle arguments = new Bundle();
          arguments.putAll(getArguments());
          arguments.putBoolean("lap_should_not_have_detail_title", true);
          // The copy loses the title so the inner fragment does not receive it; the original
          // arguments still hold it for the push below.
          arguments.remove("lap_detail_title");

          BaseFragment fragment = createFragmentInstance(fragmentClass);
          // createFragmentInstance has logged the failure; there is nothing to show.
          if (fragment == null) {
            return;
          }
          fragment.setArguments(arguments);
          stackFragment.pushFragment(fragment, getArguments().getString("lap_detail_title"), false);
        }
      }
    }
  }

  private BaseFragment createFragmentInstance(Class<? extends BaseFragment> fragmentClass) {
    BaseFragment fragment = null;
    try {
      fragment = fragmentClass.newInstance();
    } catch (IllegalAccessException | java.lang.InstantiationException e) {
      Logger.logThrowable(e);
    }
    return fragment;
  }

  public void setDialogTitle(String title) {
    if (this.getDialog() != null) {
      this.getDialog().setTitle(title);
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setStyle(STYLE_NORMAL, 0);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
                           Bundle savedInstanceState) {
    return inflater.inflate(Layouts.container, container,false);
  }

  @Override
  public void onDismiss(DialogInterface dialog) {
    super.onDismiss(dialog);
    FragmentActivity activity = getActivity();
    if (activity instanceof DialogDismissListener) {
      // With no arguments the listener receives a null class, which matches no fragment class.
      @SuppressWarnings("unchecked")
      Class<? extends BaseFragment> fragmentClass = getArguments() == null
                                                    ? null
                                                    : (Class<? extends BaseFragment>)
                                                      getArguments().getSerializable("lap_fragment");
      ((DialogDismissListener) activity).onDetailDismissed(fragmentClass);
    }
  }
}
