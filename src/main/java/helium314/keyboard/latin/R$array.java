/*
 * Maps array names, such as the predefined layouts and their display names, to integer
 * identifiers. Each field holds an identifier, not the array contents.
 */
package helium314.keyboard.latin;

public abstract class R$array {
    public static int keyboard_switcher_emoji = 2130903040;
    public static int keyboard_switcher_symbols_shifted = 2130903041;
    public static int predefined_layout_display_names = 2130903042;
    public static int predefined_layouts = 2130903043;
    public static int subtype_locale_displayed_in_root_locale = 2130903044;
    public static int subtype_locale_displayed_in_root_locale_display_names = 2130903045;
    public static int touch_position_correction_data_default = 2130903046;
}
