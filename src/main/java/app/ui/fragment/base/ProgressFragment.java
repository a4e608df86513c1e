/*
 * Shows a loading panel, an error panel with a retry button and a percentage text, and switches
 * between them through showState. The loading and error flags are written to the saved-state
 * bundle, read back in onCreate, and applied to the views in onViewCreated, after onCreateView has
 * looked them up. Loading takes priority: asking for loading hides the error panel even when an
 * error is requested. Subclasses handle the retry button by overriding onRetry.
 */
package app.ui.fragment.base;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;

import app.resources2.Ids;
import app.resources2.Layouts;

public class ProgressFragment extends BaseMenuFragment {

    /**
     * Starts true, so a new fragment counts as loading until showState is called.
     */
    private boolean loadingEnabled = true;
    private boolean errorShown = false;

    /**
     * These are null until onCreateView runs, so showState can be called earlier and then only
     * updates the flags.
     */
    private View loadingView;
    private View errorView;
    private TextView percentText;

    protected boolean isLoadingEnabled() {
        return loadingEnabled;
    }

    /**
     * Does nothing by default; the retry button's click listener calls it.
     */
    protected void onRetry() {

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These keys must match the ones read in onCreate.
        outState.putBoolean("lap_loading_enabled", loadingEnabled);
        outState.putBoolean("lap_error", errorShown);
    }

    /**
     * For example, showState(true, true) stores loading=true and error=false, shows the loading
     * view and hides the error view. Hidden views are set INVISIBLE rather than GONE, so they keep
     * their space in the layout.
     */
    public void showState(boolean loading, boolean error) {
        if (loading) {
            error = false;
        }
        this.loadingEnabled = loading;
        this.errorShown = error;
        if (this.loadingView != null) {
            this.loadingView.setVisibility(loading ? View.VISIBLE : View.INVISIBLE);
        }
        if (this.errorView != null) {
            this.errorView.setVisibility(error ? View.VISIBLE : View.INVISIBLE);
        }
    }

    /**
     * Only valid once onCreateView has created the view. For example, 42 shows "42 %".
     */
    public void setPercent(int percent) {
        this.percentText.setText(percent + " %");
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Flags restored in onCreate are applied to the views here. On a fresh start the layout's
        // initial visibility is kept.
        if (savedInstanceState != null) {
            showState(loadingEnabled, errorShown);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState != null) {
            // If a key is missing, the current field value is kept as the default.
            loadingEnabled = savedInstanceState.getBoolean("lap_loading_enabled", loadingEnabled);
            errorShown = savedInstanceState.getBoolean("lap_error", errorShown);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout must contain every id looked up below, or the casts and calls on the results
        // fail.
        final View view = inflater.inflate(Layouts.fragment_progress, container, false);

        loadingView = view.findViewById(Ids.loading);
        percentText = (TextView) view.findViewById(Ids.percent);
        final ProgressBar progressBar = (ProgressBar) view.findViewById(Ids.progress_bar);

        // The spinner is drawn white over its own shape.
        progressBar.getIndeterminateDrawable().setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);

        errorView = view.findViewById(Ids.error);

        final Button retryButton = (Button) view.findViewById(Ids.retry_button);
        // A tap on retry only forwards to onRetry; it does not change the loading or error state.
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onRetry();
            }
        });

        return view;
    }
}
