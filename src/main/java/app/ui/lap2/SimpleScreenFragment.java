/*
 * Concrete DetailActivity subclass that adds nothing and keeps the inherited behaviour.
 */
package app.ui.lap2;

import app.navigation.DetailActivity;

public class SimpleScreenFragment extends DetailActivity {
}
