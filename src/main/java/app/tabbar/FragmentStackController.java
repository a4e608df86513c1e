/*
 * Keeps a navigation stack of child fragments inside one container view, whose id is generated in
 * onCreate and assigned to the inflated container in onCreateView. The backStack of tag and title
 * entries mirrors the child fragment manager. A push detaches the top fragment and adds the new
 * one, and a pop removes the top and reattaches the one below, so normally only the top is
 * attached. After each push and pop, the hosting activity, if it implements StackHost, gets the
 * stack depth and the top title, and each pop is also reported with a PopPolicy. The entries and
 * the container id are saved in the instance state and restored in onCreate.
 */
package app.tabbar;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Stack;

import app.R;
import app.navigation.BaseFragment;
import app.ui.fragment.base.BaseMenuFragment;
import app.ui.widget.ViewUtils;

public abstract class FragmentStackController extends BaseMenuFragment {

    private static final String STACK_KEY = "STACK_KEY";
    private static final String CONTAINER_ID_STATE_KEY = "CONTAINER_ID_STATE_KEY";
    private static final String STACK_PREFIX = "LAPSTACK_";

    /**
     * Serializable so the whole stack can go into the saved Bundle. The tag locates the child
     * fragment, and the title is what the host shows for this level; pushFragment may replace the
     * title.
     */
    private static class StackEntry implements Serializable {
        private final String tag;
        private String title;

        StackEntry(String tag, String title) {
            this.tag = tag;
            this.title = title;
        }

        void setTitle(String title) {
            this.title = title;
        }
    }

    /**
     * The bottom entry is the root fragment, and peek() gives the one currently attached.
     */
    private final Stack<StackEntry> backStack = new Stack<>();
    /**
     * Generated view id of the child container; every add transaction targets it, so it must stay
     * the same across recreation.
     */
    private int containerId;

    /**
     * Passed to StackHost.onPop. In StackActivity, MAY_POP_DEPENDENCIES lets the host show its
     * default detail, while SHOULD_POP_ALONE does nothing more for the current stack.
     */
    public enum PopPolicy {
        SHOULD_POP_ALONE,
        MAY_POP_DEPENDENCIES
    }

    public interface StackHost {
        void updateHeader(int depth, String titleOverride, String tag);
        void onPop(PopPolicy policy, String tag);
    }

    /**
     * Returns null when the fragment is detached or the activity does not implement StackHost, so
     * notifications are silently skipped.
     */
    private StackHost getStackHost() {
        FragmentActivity activity = getActivity();
        if (activity == null) return null;
        if (!(activity instanceof StackHost)) return null;
        return (StackHost) activity;
    }

    private void notifyHostPop(PopPolicy policy) {
        StackHost host = getStackHost();
        if (host == null) return;
        host.onPop(policy, getTag());
    }

    /**
     * Sends the depth and the title of the top entry; an empty stack gives depth 0 and a null
     * title.
     */
    private void updateHost() {
        StackHost host = getStackHost();
        if (host == null) return;
        String title = null;
        if (backStack.size() > 0) {
            StackEntry entry = backStack.peek();
            title = entry.title;
        }
        host.updateHeader(backStack.size(), title, getTag());
    }

    /**
     * The root entry is never popped: a stack of one gives false, so popWithPolicy returns without
     * changes.
     */
    public boolean canPop() {
        return backStack.size() > 1;
    }

    /**
     * Removes every stacked child fragment in one transaction, executes it at once, and only then
     * empties the stack.
     */
    @SuppressWarnings("unused") public void clearStack() {
        FragmentTransaction t = getChildFragmentManager().beginTransaction();
        for (StackEntry entry : backStack) {
            t.remove(getChildFragmentManager().findFragmentByTag(entry.tag));
        }
        t.commitAllowingStateLoss();
        getChildFragmentManager().executePendingTransactions();

        backStack.clear();
    }

    @Override public void onSaveInstanceState(Bundle state) {
        super.onSaveInstanceState(state);
        // Stack is a Vector, so it serializes as a Collection of StackEntry, which onCreate checks
        // for when restoring.
        state.putSerializable(STACK_KEY, backStack);
        state.putInt(CONTAINER_ID_STATE_KEY, containerId);
    }

    /**
     * Returns null on an empty stack; the cast holds because pushFragment only accepts
     * BaseMenuFragment.
     */
    public BaseMenuFragment currentFragment() {
        if (backStack.size() == 0) return null;
        StackEntry currentEntry = backStack.peek();
        return (BaseMenuFragment) getChildFragmentManager().findFragmentByTag(currentEntry.tag);
    }

    @Override public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // All entries are detached and the top is attached again in the same transaction. Tags
        // with no restored fragment are skipped by the null checks.
        if (backStack.size() > 1) { // keep only the top fragment attached
            FragmentTransaction t = getChildFragmentManager().beginTransaction();
            for (StackEntry entry : backStack) {
                BaseMenuFragment current = (BaseMenuFragment) getChildFragmentManager().findFragmentByTag(entry.tag);
                if (current != null) t.detach(current);
            }
            BaseMenuFragment f = (BaseMenuFragment) getChildFragmentManager().findFragmentByTag(backStack.peek().tag);
            if (f != null) t.attach(f);
            t.commit();
        }
    }

    public void popBack(boolean animated) {
        popWithPolicy(animated, PopPolicy.MAY_POP_DEPENDENCIES);
    }

    public void popWithPolicy(boolean animated, PopPolicy policy) {
        if (!canPop()) return;
        // Pops before updateHost, so the host gets the new depth and top title; for example, a
        // stack of 3 reports depth 2.
        StackEntry currentEntry = backStack.pop();
        updateHost();

        notifyHostPop(policy);

        // Reattaches the new top before removing the old one, and executes at once so
        // currentFragment and the views match backStack right away.
        FragmentTransaction t = getChildFragmentManager().beginTransaction();
        t.attach(getChildFragmentManager().findFragmentByTag(backStack.peek().tag));
        t.remove(getChildFragmentManager().findFragmentByTag(currentEntry.tag));
        if (animated) t.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_CLOSE);
        t.commitAllowingStateLoss();
        getChildFragmentManager().executePendingTransactions();
    }

    /**
     * Removes every entry strictly between the root and the top, then pops the top through popBack
     * so its animation and host notifications still run. For example, with 4 entries, indexes 1
     * and 2 are removed and index 3 is popped, leaving the root. With 2 entries the loop adds
     * nothing, and with 1 entry popBack does nothing.
     */
    public void popToRoot(boolean animated) {
        List<StackEntry> backEntries = new ArrayList<>();
        for (int i = 1, n = backStack.size() - 1; i < n; i++) {
            StackEntry entry = backStack.get(i);
            backEntries.add(entry);
        }
        FragmentTransaction t = getChildFragmentManager().beginTransaction();
        for (StackEntry entry : backEntries) {
            Fragment f = getChildFragmentManager().findFragmentByTag(entry.tag);
            t.remove(f);
        }
        t.commitAllowingStateLoss();
        getChildFragmentManager().executePendingTransactions();
        // removeAll matches entries by identity, since StackEntry does not override equals.
        backStack.removeAll(backEntries);
        popBack(animated);
    }

    /**
     * Before detaching the current top, stores its live title from getTitle when it is a
     * BaseFragment with a non-null title, so the header shows that title when the stack returns to
     * this level.
     */
    public void pushFragment(BaseMenuFragment f, String stackTitle, boolean animated) {
        FragmentTransaction t = getChildFragmentManager().beginTransaction();
        if (backStack.size() > 0) {
            StackEntry previousEntry = backStack.peek();
            Fragment previousFragment = getChildFragmentManager().findFragmentByTag(previousEntry.tag);
            t.detach(previousFragment);

            if (previousFragment instanceof BaseFragment) {
                BaseFragment baseFragment = (BaseFragment) previousFragment;
                String previousTitle = baseFragment.getTitle();
                if (previousTitle != null) {
                    previousEntry.setTitle(previousTitle);
                }
            }
        }
        // Fragments are found only by tag, so this hash-based tag must identify exactly one child
        // fragment.
        String tag = STACK_PREFIX + f.hashCode();
        t.add(containerId, f, tag);
        if (animated) t.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        t.commitAllowingStateLoss();
        getChildFragmentManager().executePendingTransactions();
        StackEntry entry = new StackEntry(tag, stackTitle);
        backStack.push(entry);

        updateHost();
    }

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A new container id is generated only on first creation; on recreation the saved id is
        // reused so restored children go back into the same view.
        containerId = savedInstanceState == null ?
                ViewUtils.newViewId("detail container") :
                savedInstanceState.getInt(CONTAINER_ID_STATE_KEY, containerId)
        ;

        if (savedInstanceState != null) {
            // Iterating the saved Stack goes from bottom to top, so pushing each entry rebuilds
            // the same order with the saved top last.
            backStack.clear();
            //noinspection unchecked
            Serializable serializable = savedInstanceState.getSerializable(STACK_KEY);
            if (serializable instanceof Collection) {
                Collection<StackEntry> backEntries = (Collection<StackEntry>) serializable;
                for (StackEntry entry : backEntries) {
                    backStack.push(entry);
                }
            }
        }
    }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.stackFragment, container, false);
        View detailContainer = view.findViewById(R.id.containerView);
        // Replaces the layout's container id with containerId, the id that the child transactions
        // add to.
        detailContainer.setId(containerId);
        return view;
    }

}
