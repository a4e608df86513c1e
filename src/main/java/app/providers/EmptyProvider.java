/*
 * A Provider subclass whose factory method returns null, not an instance.
 */
package app.providers;

public final class EmptyProvider extends Provider {


	public static Provider create() {
		return null;
	}

}
