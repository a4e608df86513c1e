/*
 * Marker type with no members, returned by ConfigNode path lookups.
 */
package app.agenda.model;

public interface Node {
}
