/*
 * Menu command bound to its AspectMenuFragment through fragment.super(), reporting SHOW_LOCATIONS
 * to the host.
 */
package app.ui.lap2;

class ShowLocationsCommand extends AspectMenuFragment.MenuCommand {

    ShowLocationsCommand(AspectMenuFragment fragment) {
        fragment.super();
    }

    @Override
    protected void accept(AspectMenuFragment.MenuListener listener) {
        listener.onMenuAction(AspectMenuFragment.MenuListener.MenuAction.SHOW_LOCATIONS);
    }
}
