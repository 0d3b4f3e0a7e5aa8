/*
 * Gives integer identifiers for sizes used by the keyboard, suggestion strip, popup keys and emoji
 * pages. Each int names a dimension rather than holding a measurement, so callers must resolve it
 * before using it as a length.
 */
package helium314.keyboard.latin;

public abstract class R$dimen {
    /**
     * This id is separate from the minimum and maximum height entries in R$fraction, which are
     * distinct identifiers of another kind.
     */
    public static int config_default_keyboard_height = 2131165194;
    public static int config_emoji_category_page_id_height = 2131165195;
    public static int config_floating_handle_height = 2131165196;
    public static int config_language_on_spacebar_horizontal_margin = 2131165214;
    public static int config_more_suggestions_bottom_gap = 2131165215;
    public static int config_more_suggestions_hint_text_size = 2131165216;
    public static int config_more_suggestions_key_horizontal_padding = 2131165217;
    public static int config_more_suggestions_modal_tolerance = 2131165218;
    public static int config_more_suggestions_row_height = 2131165219;
    public static int config_popup_keys_keyboard_key_horizontal_padding = 2131165221;
    public static int config_popup_keys_keyboard_slide_allowance = 2131165222;
    public static int config_suggestions_strip_edge_key_width = 2131165228;
    public static int config_suggestions_strip_height = 2131165229;
}
