package app.ui;

import android.app.Activity;
import android.content.Intent;
import android.view.*;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.*;
import androidx.recyclerview.widget.RecyclerView;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowWebView;

import java.time.*;
import java.util.*;
import java.util.function.Predicate;

import app.StandInTest;
import app.base.BaseApplication;
import app.menu.item.MenuItem2;
import app.resources2.Ids;
import app.start.Home;
import app.stubs.server.DataSet;
import app.ui.fragment.list.adapter.StickyHeaderAdapter;

import static org.robolectric.Shadows.shadowOf;

/** Steps the screen tests share: start screens, find fragments, read and click list rows. */
public abstract class ScreenTest extends StandInTest {

    protected static <A extends Activity> A start(Intent intent) throws ClassNotFoundException {
        // The class comes from the intent's component name and is cast without a check, so the
        // caller's type must match it. setup runs the activity through create, start and resume.
        A activity = Robolectric.buildActivity((Class<A>) Class.forName(intent.getComponent().getClassName()), intent).setup().get();
        // Draining the looper here lets posted fragment transactions and loads finish before the
        // caller looks for views.
        idle();
        return activity;
    }

    protected static Intent started(Activity activity) {
        // Each call removes the intent it returns, so a second call yields the next started
        // activity, or null if there is none.
        return shadowOf(activity).getNextStartedActivity();
    }

    protected static void idle() {
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    protected static <F extends Fragment> F find(FragmentActivity activity, Class<F> cls) {
        return find(activity.getSupportFragmentManager(), cls);
    }

    protected static <F extends Fragment> F find(FragmentManager fm, Class<F> cls) {
        for (Fragment f : fm.getFragments()) {
            // A fragment that is not the wanted class is searched only if it is added, through its
            // child manager. The first match in depth-first order wins.
            F found = cls.isInstance(f) ? cls.cast(f) : f.isAdded() ? find(f.getChildFragmentManager(), cls) : null;
            if (found != null) return found;
        }
        return null;
    }

    protected static RecyclerView recycler(Fragment fragment) {
        return fragment.getView().findViewById(Ids.recycler);
    }

    private static List<View> rows(RecyclerView list) {
        // Every position is bound, whatever fits on screen, so the result does not depend on the
        // view's size. The holders are never attached to the list.
        RecyclerView.Adapter<RecyclerView.ViewHolder> a = (RecyclerView.Adapter<RecyclerView.ViewHolder>) list.getAdapter();
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < a.getItemCount(); i++) {
            RecyclerView.ViewHolder h = a.createViewHolder(list, a.getItemViewType(i));
            a.bindViewHolder(h, i);
            rows.add(h.itemView);
        }
        return rows;
    }

    /** Each row's visible texts joined by " | "; a web row gives the page it loads or its html's text. */
    protected static List<String> texts(RecyclerView list) {
        List<String> out = new ArrayList<>();
        // Rows with no visible text, such as spacers, are left out, so indices here can differ
        // from adapter positions.
        for (View row : rows(list)) if (!text(row).isEmpty()) out.add(text(row));
        return out;
    }

    protected static String text(View row) {
        List<String> out = new ArrayList<>();
        for (View v : views(row, ScreenTest::visible, new ArrayList<>())) {
            // TextViews that are empty are skipped, so no blank parts end up between the " | "
            // separators.
            if (v instanceof TextView && ((TextView) v).length() > 0) out.add(((TextView) v).getText().toString());
            ShadowWebView web = v instanceof WebView ? shadowOf((WebView) v) : null;
            // A web row gives its last loaded URL; otherwise it gives the HTML it was loaded with,
            // tags stripped, so "<b>Info</b>" yields "Info".
            if (web != null) out.add(web.getLastLoadedUrl() != null ? web.getLastLoadedUrl() : web.getLastLoadDataWithBaseURL().data.replaceAll("<[^>]*>", ""));
        }
        return String.join(" | ", out);
    }

    private static boolean visible(View v) {
        // The check climbs the parent chain and ends at null as visible. A detached item view
        // therefore counts if it and its own descendants' ancestors are all VISIBLE.
        return v == null || v.getVisibility() == View.VISIBLE && visible(v.getParent() instanceof View ? (View) v.getParent() : null);
    }

    protected static List<View> views(View view, Predicate<View> keep, List<View> out) {
        if (keep.test(view)) out.add(view);
        // This is a pre-order walk. Children of a view that fails keep are still visited, so a
        // visible child under a rejected parent is collected.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) views(((ViewGroup) view).getChildAt(i), keep, out);
        return out;
    }

    protected static void click(RecyclerView list, String text) {
        for (View row : rows(list)) {
            // A substring match is enough, and only the first matching row is clicked. If none
            // matches, an AssertionError names the text.
            if (text(row).contains(text)) {
                row.performClick();
                return;
            }
        }
        throw new AssertionError(text);
    }

    /** Types the query into the fragment's search field. */
    protected static void search(Fragment fragment, String query) {
        MenuBuilder menu = new MenuBuilder(fragment.getContext());
        // The options menu is built anew so the fragment attaches its listener to this SearchView.
        // setQuery without submit then fires the text-change filter.
        fragment.onCreateOptionsMenu(menu, fragment.requireActivity().getMenuInflater());
        ((SearchView) menu.findItem(Ids.searchMenuItem).getActionView()).setQuery(query, false);
    }

    /** The rows of a sidebar list as "group letter: text". */
    protected static List<String> groupedRows(RecyclerView list) {
        List<String> texts = texts(list), out = new ArrayList<>();
        // The adapter's header id is the letter's char code, so 75 becomes "K: ...". Text i is
        // paired with position i, which holds only when every row has visible text.
        for (int i = 0; i < texts.size(); i++) out.add((char) ((StickyHeaderAdapter<?>) list.getAdapter()).getHeaderId(i) + ": " + texts.get(i));
        return out;
    }

    /** Starts the home screen, picks an entry of a menu screen ("" is the main menu) and returns the screen it opens. */
    protected <A extends Activity> A openFromMenu(String screen, String title) throws Exception {
        Home home = start(new Intent(app, Home.class));
        // Children of the menu screen with the given key are matched by title. Selecting one makes
        // the home screen start an intent, which is then launched.
        for (app.menu.screen.MenuItem2 item : BaseApplication.from(app).getComponent().getDataset().getItemForKey(app, screen).getChildren()) {
            if (title.equals(item.getTitle())) home.onEntitySelected((MenuItem2) item.getContent());
        }
        return start(started(home));
    }

    /** The stand-in's pickups from the day on, before the end day. */
    protected static List<DataSet.Pickup> served(LocalDate from, LocalDate to) {
        List<DataSet.Pickup> list = new ArrayList<>();
        // Pickups are generated relative to today and kept in the half-open range, from inclusive
        // and to exclusive.
        for (DataSet.Pickup p : DataSet.pickups(LocalDate.now(), ZoneId.systemDefault())) if (!p.date.isBefore(from) && p.date.isBefore(to)) list.add(p);
        return list;
    }

    /** Of pickups their category names, of list rows the titles of the cards; in alphabetical order. */
    protected static List<String> titles(List<?> pickupsOrRows) {
        List<String> titles = new ArrayList<>();
        for (Object o : pickupsOrRows) {
            if (o instanceof DataSet.Pickup) titles.add(((DataSet.Pickup) o).category.name);
            else if (o.toString().contains(" | ")) titles.add(o.toString().split(" \\| ")[0]);
        }
        // Sorting makes the comparisons ignore the order of the cards.
        Collections.sort(titles);
        return titles;
    }
}
