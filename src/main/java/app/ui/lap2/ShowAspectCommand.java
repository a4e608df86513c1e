/*
 * Menu command holding the aspect given at construction and handing it to the host's onShowAspect.
 */
package app.ui.lap2;

class ShowAspectCommand extends AspectMenuFragment.MenuCommand {
    final String aspect;

    ShowAspectCommand(AspectMenuFragment fragment, String aspect) {
        fragment.super();
        this.aspect = aspect;
    }

    @Override
    protected void accept(AspectMenuFragment.MenuListener listener) {
        listener.onShowAspect(aspect);
    }
}
