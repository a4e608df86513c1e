/*
 * Hosts a searchable list of catalog occurrences for a classification menu item. onViewCreated
 * resolves the item, either from getMenuItem or from the lap_linkurl argument, and starts
 * LapLoadTask when it is a classification. The task loads the data off the UI thread and reports
 * progress and completion through showLoadProgress and onLapLoaded. Those methods switch to the UI
 * thread, store the CatalogIndex in the lap field and reset the filter. ResultsFragment is shown
 * under a fixed tag that findResultsFragment looks up in the child fragment manager. It reads the
 * parent's lap field and refreshes whenever a query change, a finished load or a data-source
 * broadcast calls setFilterQuery, and it passes clicked entries to an activity that implements
 * OnResultSelectedListener.
 */
package app.ui.lap;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import app.base.BaseApplication;
import app.catalog.CatalogEntry;
import app.catalog.CatalogIndex;
import app.catalog.OccurrenceEntry;
import app.menu.item.MenuItem2;
import app.navigation.BaseSearchFragment;
import app.resources2.Strings;
import app.support.BroadcastAction;
import app.support.BroadcastAction.ActionReceiver;
import app.ui.fragment.base.SidebarListFragment;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public final class LapClassificationFragment extends BaseSearchFragment
{
   /**
    * Quelle für Daten.
    */
   private CatalogIndex lap;

   /**
    * Beobachtung für Datenänderungen.
    */
   private ActionReceiver dataChangeListener;

   /**
    * Looks up the child list by the same tag that onCreateView passes to showDetailWithTag. It
    * returns null if the list is not added yet or the tag holds another type, so callers must
    * handle a missing list.
    */
   private ResultsFragment findResultsFragment()
   {
      final Fragment fragment = getChildFragmentManager().findFragmentByTag( "lap_classification_recycler_fragment" );

      if ( fragment instanceof ResultsFragment )
      {
         return (ResultsFragment ) fragment;
      }

      return null;
   }

   /**
    * Verarbeitet eine Änderung im Ladestatus.
    */
   private void onLapLoaded( final boolean loaded, final MenuItem2 item, final CatalogIndex lap )
   {
      final Activity activity = getActivity();

      if ( activity == null )
      {
         return;
      }

      // The load callback arrives on the task's thread, so the fragment state and the loading UI
      // are changed only inside this runnable; with no activity attached, the result is dropped.
      activity.runOnUiThread( new Runnable()
      {
         @Override
         public void run()
         {
            // A failed load keeps any earlier index. A successful one replaces it and resets the
            // list's query to null, so the rows are rebuilt from the new data with no filter.
            if ( loaded )
            {
               LapClassificationFragment.this.lap = lap;
               updateFilter( null );
            }

            // The loading state is cleared whether the load succeeded or failed.
            setLoading( false );

            // expandSearchIfPending is reached only after a successful load of a search-only
            // index, and only once the loading state has been cleared.
            if ( loaded && lap.isSearchOnly() )
            {
               expandSearchIfPending();
            }
         }
      } );
   }

   /**
    * Ladefortschritt darstellen.
    */
   private void showLoadProgress( final int progress )
   {
      final Activity activity = getActivity();

      if ( activity == null )
      {
         return;
      }

      // Called from the loader for each progress step; the value goes unchanged to
      // setLoadingProgress on the UI thread.
      activity.runOnUiThread( new Runnable()
      {
         @Override
         public void run()
         {
            setLoadingProgress( progress );
         }
      } );
   }

   /**
    * Hands the query to the results list, which stores it and refreshes; null means no query.
    * Before the child list exists this does nothing, and the query is not kept here.
    */
   private void updateFilter( final String filterQuery )
   {
      final ResultsFragment resultsFragment = findResultsFragment();

      if ( resultsFragment == null )
      {
         return;
      }

      resultsFragment.setFilterQuery( filterQuery );
   }

   /**
    * Public no-argument constructor so the framework can recreate the fragment from saved state.
    */
   public LapClassificationFragment()
   {

   }

   @Override
   public final void onViewCreated( final View view, final Bundle savedInstanceState )
   {
      super.onViewCreated( view, savedInstanceState );

      final Context context = getContext();

      if ( context == null )
      {
         return;
      }

      MenuItem2 item = getMenuItem();

      // When no menu item is set, the item is rebuilt from the lap_linkurl and lap_detail_title
      // arguments through the application component. Missing arguments or a missing URL end setup
      // without a load.
      if ( item == null )
      {
         if ( getArguments() == null )
         {
            return;
         }

         final String linkUrl = getArguments().getString( "lap_linkurl" );

         if ( linkUrl == null )
         {
            return;
         }

         final String title = getArguments().getString( "lap_detail_title" );

         final BaseApplication application = BaseApplication.from( context );
         item = application.getComponent().getRecord( linkUrl, title, true );
      }

      if ( item == null )
      {
         return;
      }

      // Only classification items start a load. The task holds this fragment weakly, so a fragment
      // that is destroyed while loading is not kept alive by the task.
      if ( item.isClassification() )
      {
         new LapLoadTask( item, this ).execute();
      }
   }

   protected final boolean isSearchEnabled()
   {
      return true;
   }

   /* (non-Javadoc)
    * @see app.navigation.LoadingDetailFragment#shouldShowLoading() */
   @Override
   protected final boolean shouldShowLoading()
   {
      return true;
   }

   /* (non-Javadoc)
    * @see app.navigation.BaseSearchFragment#onQueryChanged(java.lang.String) */
   @Override
   protected final void onQueryChanged( final String filterQuery )
   {
      // Each query change reported by the base class refreshes the results list through
      // updateFilter.
      updateFilter( filterQuery );
   }

   @Override
   public void onAttach( final Context context )
   {
      super.onAttach( context );

      // Registered only once. onDetach unregisters the receiver and clears the field, so a later attach
      // registers again.
      if ( this.dataChangeListener == null )
      {
         // On a data-source change the list's query is reset to null and the list is refreshed
         // against the currently stored index.
         this.dataChangeListener = BroadcastAction.DATASOURCE_CHANGED //
            .registerReceiver( context, new ActionReceiver()
            {
               @Override
               public void onIntent( final Intent intent )
               {
                  updateFilter( null );
               }
            } );
      }
   }

   @Override
   public final View onCreateView( final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState )
   {
      final View view = super.onCreateView( inflater, container, savedInstanceState );

      // Only on first creation is a new results list added. After recreation the framework
      // restores the existing child under the same tag, and adding another one would duplicate it.
      if ( savedInstanceState == null )
      {
         final ResultsFragment resultsFragment = new ResultsFragment();
         showDetailWithTag( resultsFragment, "lap_classification_recycler_fragment" );
      }

      return view;
   }

   @Override
   public void onDetach()
   {
      super.onDetach();

      BroadcastAction.unregisterReceiver( getContext(), this.dataChangeListener );
      this.dataChangeListener = null;
   }

   /**
    * Wird von Aktivitäten implementiert, um Aktionen zu verarbeiten.
    */
   public interface OnResultSelectedListener
   {
      /**
       * Wird ausgelöst, wenn ein Ergebniseintrag gewählt wird.
       *
       * @param entry gewählter Eintrag
       */
      void onResultSelected( CatalogEntry entry );
   }

   /**
    * Runs MenuItem2.loadData in the background and relays its callbacks to the fragment. The weak
    * reference is read again on every callback, so a fragment that is collected mid-load simply
    * stops receiving updates.
    */
   private static class LapLoadTask extends AsyncTask<Void, Void, Void>
   {
      /**
       * Menüeintrag, dessen Daten geladen werden.
       **/
      private final MenuItem2 item;

      /**
       * Referenz auf das Fragemnt das die Daten benötigt und ggf. aktualisiert darstellt.
       */
      private final WeakReference<LapClassificationFragment> fragmentRef;

      LapLoadTask( final MenuItem2 item, final LapClassificationFragment parent )
      {
         this.item = item;
         this.fragmentRef = new WeakReference<>( parent );
      }

      @Override
      protected final Void doInBackground( final Void... params )
      {
         // Gives up before loading if the fragment has already been collected or getContext() returns null.
         final Fragment fragment = this.fragmentRef.get();

         if ( fragment == null )
         {
            return null;
         }

         final Context context = fragment.getContext();

         if ( context == null )
         {
            return null;
         }

         // Both callbacks route through showLoadProgress and onLapLoaded, which post to the UI
         // thread, so the thread that loadData calls them on does not matter to the fragment
         // state.
         this.item.loadData( context, new MenuItem2.LoadCallback()
         {
            @Override
            public void onProgress( final int progress )
            {
               final LapClassificationFragment fragment = LapLoadTask.this.fragmentRef.get();

               if ( fragment == null )
               {
                  return;
               }

               fragment.showLoadProgress( progress );
            }

            @Override
            public void onLoaded( final boolean success, final CatalogIndex data )
            {
               final LapClassificationFragment fragment = LapLoadTask.this.fragmentRef.get();

               if ( fragment == null )
               {
                  return;
               }

               fragment.onLapLoaded( success, LapLoadTask.this.item, data );
            }
         } );

         // The task has no result of its own; completion is reported only through onLoaded.
         return null;
      }
   }

   /**
    * Child list with no data of its own. Each rebuild reads the parent's lap field, runs its
    * search with the stored query, and flattens the grouped results into rows tagged with their
    * group title.
    */
   public static class ResultsFragment extends SidebarListFragment<OccurrenceEntry>
   {
      /**
       * Optionale Filterabfrage für die Ergebnisse.
       */
      private String filterQuery;

      /**
       * Liefert die Daten des übergeordneten Fragments.
       */
      private CatalogIndex findParentLap()
      {
         // Returns null when getContext() is null or the parent is not a LapClassificationFragment.
         // getItems then shows the outdated-data row.
         if ( getContext() == null )
         {
            return null;
         }

         final Fragment parent = getParentFragment();

         if ( parent instanceof LapClassificationFragment )
         {
            final LapClassificationFragment classificationFragment = (LapClassificationFragment ) parent;
            return classificationFragment.lap;
         }

         return null;
      }

      /**
       * Definiert eine Filterabfrage.
       */
      private void setFilterQuery( final String filterQuery )
      {
         // Stored before the refresh so the rebuilt rows use the new query. The parent calls this
         // for query changes, for loads and for data-source broadcasts.
         this.filterQuery = filterQuery;
         refreshItems();
      }

      @Override
      protected final List<IndexedItem<OccurrenceEntry>> getItems()
      {
         // Always returns at least one row. The only exception is when both the index and getContext() are
         // null, in which case it returns null.
         final CatalogIndex lap = findParentLap();

         // Daten nicht (mehr) verfügbar.
         if ( lap == null )
         {
            final Context context = getContext();

            if ( context == null )
            {
               return null;
            }

            final List<IndexedItem<OccurrenceEntry>> entries = new ArrayList<IndexedItem<OccurrenceEntry>>();

            final String message = context.getString( Strings.outdatedData );

            entries.add( new IndexedItem<OccurrenceEntry>( "Veraltete Daten", false, message, null ) );

            return entries;
         }

         // The result holds parallel lists, where group i is titled by getTitles().get(i). If
         // either list is null, a single row asking for a search term is shown instead.
         final CatalogIndex.SearchResult result = lap.search( this.filterQuery );

         final List<IndexedItem<OccurrenceEntry>> filteredEntries = new ArrayList<IndexedItem<OccurrenceEntry>>();

         if ( result.getTitles() == null || result.getGroups() == null )
         {
            filteredEntries //
               .add( new IndexedItem<OccurrenceEntry>( "", false, "Bitte einen Suchbegriff eingeben.", null ) );

            return filteredEntries;
         }

         // i keeps the titles in step with the groups, so each group needs a title at the same
         // index. For example, groups [[a,b],[c]] with titles [T1,T2] give the rows T1/a, T1/b,
         // T2/c.
         int i = 0;

         for ( final List<OccurrenceEntry> group : result.getGroups() )
         {
            final String title = result.getTitles().get( i );

            for ( final OccurrenceEntry entry : group )
            {
               filteredEntries //
                  .add( new IndexedItem<OccurrenceEntry>( title, false, entry.getTitle(), entry ) );
            }

            ++i;
         }

         // Reached when there are no groups or only empty ones. An index with an HTML default
         // shows that default in one row with the flag set to true; otherwise a plain no-match row
         // is shown.
         if ( filteredEntries.size() == 0 )
         {
            if ( lap.hasHtmlDefault() )
            {
               final String htmlDefault = lap.getHtmlDefault();

               filteredEntries //
                  .add( new IndexedItem<OccurrenceEntry>( "Keine Ergebnisse", true, htmlDefault, null ) );
            }
            else
            {
               filteredEntries //
                  .add( new IndexedItem<OccurrenceEntry>( "Keine Ergebnisse", false, "Keine übereinstimmenden Begriffe gefunden.", null ) );
            }
         }

         return filteredEntries;
      }

      @Override
      public void onSaveInstanceState( final Bundle outState )
      {
         super.onSaveInstanceState( outState );

         // A null query is not written. On restore, Bundle.getString reads the missing key back as
         // null.
         if ( this.filterQuery != null )
         {
            outState.putString( "filterquery", this.filterQuery );
         }
      }

      @Override
      protected final void onItemClicked( final OccurrenceEntry entry )
      {
         // Message rows carry a null entry, so clicking them does nothing.
         if ( entry == null )
         {
            return;
         }

         // The click is ignored if the activity does not implement the listener.
         if ( getActivity() instanceof OnResultSelectedListener )
         {
            final OnResultSelectedListener listener = (OnResultSelectedListener ) getActivity();
            listener.onResultSelected( entry );
         }
      }

      @Override
      public void onActivityCreated( final Bundle savedInstanceState )
      {
         super.onActivityCreated( savedInstanceState );

         // Restores the query stored in onSaveInstanceState and rebuilds the list. On first creation the query
         // stays null.
         if ( savedInstanceState != null )
         {
            this.filterQuery = savedInstanceState.getString( "filterquery" );
            refreshItems();
         }
      }
   }
}
