/*
 * Menu command bound to its AspectMenuFragment through fragment.super(), reporting REFRESH to the
 * host's MenuListener.
 */
package app.ui.lap2;

class RefreshCommand extends AspectMenuFragment.MenuCommand {

    RefreshCommand(AspectMenuFragment fragment) {
        fragment.super();
    }

    @Override
    protected void accept(AspectMenuFragment.MenuListener listener) {
        listener.onMenuAction(AspectMenuFragment.MenuListener.MenuAction.REFRESH);
    }
}
