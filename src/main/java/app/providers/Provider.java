/*
 * Abstract base type with no members of its own; EmptyProvider extends it.
 */
package app.providers;

public abstract class Provider {
	
}
