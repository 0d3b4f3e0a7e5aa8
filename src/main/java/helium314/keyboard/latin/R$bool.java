/*
 * Holds identifiers for two boolean settings; the flags themselves are not stored here.
 */
package helium314.keyboard.latin;

public abstract class R$bool {
    public static int config_fullscreen_mode_allowed = 2131034113;
    public static int current_language_has_spaces = 2131034116;
}
