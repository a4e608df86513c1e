package app.start;

import app.R;
import app.base.BaseApplication;
import app.base.ModuleConfig;
import app.resources2.Drawables;

/**
 * The application: the theme colour and the logo come from the resources, the screens from
 * {@link Modules}.
 */
public class App extends BaseApplication {

    @Override
    protected ModuleConfig createModuleConfig() {
        return new Modules();
    }

    @Override
    protected int getThemeResource() {
        return R.color.colorPrimary;
    }

    @Override
    public int getLogoResource() {
        return Drawables.iconBrand;
    }
}
