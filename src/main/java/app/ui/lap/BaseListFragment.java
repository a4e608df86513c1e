/*
 * Abstract type that adds nothing to DetailActivity; subclasses inherit its behavior unchanged.
 */
package app.ui.lap;

import app.navigation.DetailActivity;

public abstract class BaseListFragment extends DetailActivity
{
}
