/*
 * Holds integer identifiers for the fade-in and fade-out animations, stored in mutable static
 * fields.
 */
package helium314.keyboard.latin;

public abstract class R$anim {
    public static int fade_in = 2130771968;
    public static int fade_out = 2130771969;
}
