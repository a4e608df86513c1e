/*
 * Abstract DetailActivity subclass that adds no members or overrides of its own.
 */
package app.ui.list2;

import app.navigation.DetailActivity;

public abstract class VideoPlayer extends DetailActivity {
}
