/*
 * Holds one fixed integer resource ID for an animator.
 */
package app.resources2;

public final class AnimatorIds {

    public static final int animatorId  = 2131492864;
}
