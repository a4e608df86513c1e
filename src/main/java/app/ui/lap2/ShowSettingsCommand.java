/*
 * Menu command bound to its AspectMenuFragment through fragment.super(), reporting SHOW_SETTINGS
 * to the host.
 */
package app.ui.lap2;

class ShowSettingsCommand extends AspectMenuFragment.MenuCommand {

    ShowSettingsCommand(AspectMenuFragment fragment) {
        fragment.super();
    }

    @Override
    protected void accept(AspectMenuFragment.MenuListener listener) {
        listener.onMenuAction(AspectMenuFragment.MenuListener.MenuAction.SHOW_SETTINGS);
    }
}
