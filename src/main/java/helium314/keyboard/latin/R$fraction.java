/*
 * Holds integer identifiers for fractional sizes such as key gaps, keyboard paddings, the height
 * limits and the one-handed width. An int field cannot hold the fraction itself, so each value
 * must be resolved before use.
 */
package helium314.keyboard.latin;

public abstract class R$fraction {
    public static int config_key_horizontal_gap_holo = 2131296270;
    public static int config_key_vertical_gap_holo = 2131296280;
    public static int config_keyboard_bottom_padding_holo = 2131296281;
    public static int config_keyboard_top_padding_holo = 2131296284;
    public static int config_max_keyboard_height = 2131296286;
    public static int config_min_keyboard_height = 2131296287;
    public static int config_one_handed_mode_width = 2131296290;
}
