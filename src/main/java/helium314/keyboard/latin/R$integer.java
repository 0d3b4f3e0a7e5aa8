/*
 * Holds identifiers for integer settings such as delays, grid sizes, counts and separators. Each
 * field holds the identifier, not the configured number, so config_key_repeat_interval must be
 * resolved before being used as an interval.
 */
package helium314.keyboard.latin;

public abstract class R$integer {
    public static int abbreviation_marker = 2131427328;
    public static int config_accessibility_long_press_key_timeout = 2131427329;
    public static int config_clipboard_keyboard_col_count = 2131427330;
    public static int config_delay_in_milliseconds_to_update_shift_state = 2131427331;
    public static int config_delay_in_milliseconds_to_update_suggestions = 2131427332;
    public static int config_emoji_keyboard_max_recents_key_count = 2131427334;
    public static int config_key_repeat_interval = 2131427349;
    public static int config_keyboard_grid_height = 2131427351;
    public static int config_keyboard_grid_width = 2131427352;
    public static int config_screen_metrics = 2131427355;
    public static int sentence_separator = 2131427363;
}
