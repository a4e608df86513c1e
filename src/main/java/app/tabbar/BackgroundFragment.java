/*
 * Shows a placeholder detail view. It inflates the background layout, paints it with the color the
 * application resolves from its theme, and sets the application's logo resource into the logo
 * image.
 */
package app.tabbar;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import app.R;
import app.base.BaseApplication;
import app.navigation.BaseFragment;

public class BackgroundFragment extends BaseFragment {

    protected boolean shouldRetainState(Bundle savedInstanceState) {
        return true;
    }

    protected boolean hasBackground() {
        return true;
    }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.background, container, false);

        BaseApplication application = BaseApplication.from(getContext());
        // resolveTheme's int goes straight to setBackgroundColor, so it must be a color value, not
        // a resource id.
        int backgroundColor = application.resolveTheme();
        view.setBackgroundColor(backgroundColor);

        // The logo value is used directly as a drawable resource id.
        int logoResId = application.getLogoResource();
        ImageView imageView = view.findViewById(R.id.logoView);
        imageView.setImageResource(logoResId);

        return view;
    }

}
