/*
 * Shows the detail of one occurrence entry, found by the detail key through the application
 * component. LapDetailFragment resolves the entry in onCreate to get its CatalogIndex and finishes
 * the host if either is missing. It uses the index only for an optional custom menu button, whose
 * label and URL go to an activity implementing OnLapActionListener. The content is built by the
 * child LapDetailLoaderFragment, which receives the same key as an argument and looks the entry up
 * again in loadEntries. It lists the occurrence and then its classification, each as a label, a
 * title row with subtitle, and web-link rows.
 */
package app.ui.lap;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import androidx.fragment.app.Fragment;

import app.base.BaseApplication;
import app.catalog.CatalogEntry;
import app.catalog.CatalogIndex;
import app.catalog.LinkEntry;
import app.catalog.OccurrenceEntry;
import app.webview.Navigator;
import app.navigation.BaseFragment;
import app.resources2.Strings;
import app.ui.fragment.base.RecyclerListFragment;
import app.ui.widget.ViewUtils;

public final class LapDetailFragment extends BaseFragment
{
   /**
    * Eindeutige Identifikation des Menüpunktes.
    */
   private static final int menuItemId = ViewUtils.newViewId( "menu item custom" );

   /**
    * Index of the current entry; while it is null, no custom button is added.
    */
   private CatalogIndex lap;

   public LapDetailFragment()
   {
   }

   @Override
   protected boolean isCurrentDetail( Bundle state )
   {
      // Matches when the bundle holds this fragment's detail key under lap_detail_key_key. A null
      // bundle or a null key counts as a different detail.
      if ( state == null )
      {
         return false;
      }

      final String stateKey = getDetailKey();

      if ( stateKey == null )
      {
         return false;
      }

      return stateKey.equals( state.getString( "lap_detail_key_key" ) );
   }

   @Override
   public final void onCreate( Bundle savedInstanceState )
   {
      super.onCreate( savedInstanceState );
      setHasOptionsMenu( true );

      final String entryKey = getDetailKey();

      // The cast requires the lookup to yield an OccurrenceEntry; any other type throws
      // ClassCastException here.
      final OccurrenceEntry entry = (OccurrenceEntry ) BaseApplication.from( getContext() ) //
         .getComponent() //
         .findItem( entryKey );

      // finishHost does not return from this method, so the checks below still run and must handle
      // a null entry.
      if ( entry == null )
      {
         finishHost();
      }

      if ( entry != null )
      {
         this.lap = entry.getIndex();
      }

      if ( this.lap == null )
      {
         finishHost();
      }
   }

   @Override
   public void onViewCreated( final View view, final Bundle savedInstanceState )
   {
      super.onViewCreated( view, savedInstanceState );

      // After recreation the framework restores the loader child, so it is added only on first
      // creation.
      if ( savedInstanceState != null )
      {
         return;
      }

      final LapDetailLoaderFragment loaderFragment = new LapDetailLoaderFragment();

      {
         final Bundle arguments = new Bundle();
         // The child reads this key in loadEntries and looks the entry up itself instead of
         // receiving the entry.
         arguments.putString( "lap_detail_key_key", getDetailKey() );
         loaderFragment.setArguments( arguments );
      }

      showDetail( loaderFragment );
   }

   @Override
   public void onCreateOptionsMenu( final Menu menu, final MenuInflater inflater )
   {
      if ( this.lap != null && this.lap.hasCustomButton() )
      {
         final String buttonLabel = this.lap.getCustomButtonLabel();
         menu.add( Menu.NONE, menuItemId, 100, buttonLabel ) //
            .setShowAsActionFlags( MenuItem.SHOW_AS_ACTION_IF_ROOM );
      }

      super.onCreateOptionsMenu( menu, inflater );
   }

   @Override
   public boolean onOptionsItemSelected( final MenuItem item )
   {
      // The click is consumed even when the activity does not implement OnLapActionListener.
      if ( item.getItemId() == menuItemId )
      {
         if ( getActivity() instanceof OnLapActionListener )
         {
            final OnLapActionListener listener = (OnLapActionListener ) getActivity();
            listener.onAction( this.lap.getCustomButtonLabel(), this.lap.getCustomButtonUrl() );
         }

         return true;
      }

      return super.onOptionsItemSelected( item );
   }

   public interface OnLapActionListener
   {
      void onAction( String buttonLabel, String buttonUrl );
   }

   public static final class LapDetailLoaderFragment extends RecyclerListFragment
   {
      public LapDetailLoaderFragment()
      {

      }

      @Override
      protected final void loadEntries()
      {
         final String entryKey = getArguments().getString( "lap_detail_key_key", null );

         final OccurrenceEntry entry = (OccurrenceEntry ) BaseApplication.from( getContext() ) //
            .getComponent() //
            .findItem( entryKey );

         // When the key no longer resolves, only an outdated-data header is added, provided a
         // context exists.
         if ( entry == null )
         {
            final Context context = getContext();

            if ( context != null )
            {
               addHeader( context.getString( Strings.outdatedData ) );
            }

            return;
         }

         final CatalogIndex lap = entry.getIndex();
         // The classification is looked up in the entry's own index by the entry id.
         final CatalogEntry classification = lap.getClassification( entry.getEntryId() );

         addLabel( lap.getOccurrenceLabel() );
         addTextItemWithSubtitle( entry.getTitle(), entry.getSubtitle() );
         // Each call returns the current activity and the parent LapDetailFragment, not values
         // captured when the rows were built.
         final Navigator.HostProvider navigator = new Navigator.HostProvider()
         {
            @Override
            protected Activity getActivity()
            {
               return LapDetailLoaderFragment.this.getActivity();
            }

            @Override
            protected Fragment getFragment()
            {
               return LapDetailLoaderFragment.this.getParentFragment();
            }
         };

         for ( final LinkEntry link : entry.getDescriptions() )
         {
            addWebItem( link.getLinkUrl(), link.getLinkText(), navigator );
         }

         addLabel( lap.getClassificationLabel() );
         addTextItemWithSubtitle( classification.getTitle(), classification.getSubtitle() );

         for ( final LinkEntry link : classification.getDescriptions() )
         {
            addWebItem( link.getLinkUrl(), link.getLinkText(), navigator );
         }

         // All rows are added before refreshList shows them.
         refreshList();
      }
   }
}
