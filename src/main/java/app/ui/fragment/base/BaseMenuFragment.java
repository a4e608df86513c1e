package app.ui.fragment.base;

import android.content.Context;
import android.view.Menu;
import android.view.MenuInflater;

import androidx.annotation.CallSuper;
import androidx.annotation.MenuRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import app.base.BaseApplication;
import app.ui.common.menu.MenuBinder;
import app.ui.widget.VisibleItemTracker;
import app.guard.GuardedActivity;

/**
 * BaseMenuFragment provides helpers to share a menu with its host using {@link MenuBinder}.
 */
public abstract class BaseMenuFragment extends Fragment
        implements VisibleItemTracker.VisibleItem {

    /**
     * Lets notifyHost deliver a call only to hosts of type L. A null type from getType makes
     * notifyHost return false without calling accept.
     */
    public static abstract class TypedHostCallback<L> {
        protected TypedHostCallback() {
        }

        @Nullable protected abstract Class<L> getType();
        protected abstract void accept(@NonNull L host);
    }

    private boolean menuAttached;

    /**
     * A value above zero registers this fragment with the item tracker of its host.
     */
    @Override
    @MenuRes
    public int getOrder() {
        return 0;
    }

    /**
     * Decides whether {@link #shouldShowBackButton()} may return true.
     */
    protected boolean onBackPressed() {
        return false;
    }

    /**
     * Invokes the provided callback, if the host has the correct type to receive the callback,
     * otherwise does nothing.
     * @param callback the callback to invoke with the fragment's host
     * @param <L> type the host has to be of
     * @return true if the callback was executed, i.e. the host accepts the callback as parameter.
     */
    protected <L> boolean notifyHost(@NonNull TypedHostCallback<L> callback) {
        final FragmentActivity host = getActivity();
        final Class<L> type = callback.getType();
        // The unchecked cast below relies on this check. If any condition fails, the result is
        // false and accept is not called.
        if (host != null && type != null && type.isAssignableFrom(host.getClass())) {
            callback.accept((L) host);
            return true;
        }
        return false;
    }

    @CallSuper
    @Override
    public final boolean shouldShowBackButton() {
        // When isDetached() returns true, the result is false whatever onBackPressed() returns.
        if (isDetached()) return false;
        return onBackPressed();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The flag records that registration was attempted, so onDetach only removes the fragment from
        // the tracker when it could have been added. Hosts other than GuardedActivity are skipped
        // in both places.
        if (getOrder() > 0) {
            menuAttached = true;

            final FragmentActivity host = getActivity();
            if (host instanceof GuardedActivity) {
                final VisibleItemTracker itemTracker = ((GuardedActivity)host).getItemTracker();
                itemTracker.addItem(this);
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        final FragmentActivity host = getActivity();
        // Every menu gets the theme's menu color before it is bound to the host.
        final int tint = BaseApplication.from(host).getComponent().getStore().getForegroundColor();
        MenuBinder.bind(menu).withTheme(tint).attachTo(host);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if (menuAttached) {
            final FragmentActivity host = getActivity();
            if (host instanceof GuardedActivity) {
                final VisibleItemTracker itemTracker = ((GuardedActivity)host).getItemTracker();
                itemTracker.removeItem(this);
            }
        }
    }
}
