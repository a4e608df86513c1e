/*
 * Menu command bound to its AspectMenuFragment through fragment.super(), reporting
 * SHOW_DEVELOPMENT to the host's MenuListener.
 */
package app.ui.lap2;

class ShowDevelopmentCommand extends AspectMenuFragment.MenuCommand {

    ShowDevelopmentCommand(AspectMenuFragment fragment) {
        fragment.super();
    }

    @Override
    protected void accept(AspectMenuFragment.MenuListener listener) {
        listener.onMenuAction(AspectMenuFragment.MenuListener.MenuAction.SHOW_DEVELOPMENT);
    }
}
