package app.ui.lap2;

/**
 * Sends REFRESH to the host's menu listener when dispatched.
 */
class RefreshCommand extends AspectMenuFragment.MenuCommand {

    RefreshCommand(AspectMenuFragment fragment) {
        fragment.super();
    }

    @Override
    protected void dispatch(AspectMenuFragment.MenuListener listener) {
        listener.onMenuAction(AspectMenuFragment.MenuListener.MenuAction.REFRESH);
    }
}
