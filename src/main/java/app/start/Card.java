package app.start;

import app.ui.lap.BaseDetailFragment;

/**
 * Hosts the detail of a catalogue entry.
 */
public class Card extends BaseDetailFragment {
}
