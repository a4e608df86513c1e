package app.start;

import app.ui.lap2.AbstractScreenFragment;

/**
 * Hosts the pickup overview of a period (aspect menu).
 */
public class Aspect extends AbstractScreenFragment {
}
