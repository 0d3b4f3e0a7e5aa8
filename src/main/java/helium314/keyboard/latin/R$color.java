/*
 * Maps color names to integer identifiers. Most colors come in dark and light pairs, and the
 * border entries give each key and keyboard background its own separate id per variant.
 */
package helium314.keyboard.latin;

/**
 * The fields are static but not final. Other classes therefore read them at run time instead of
 * inlining them, they cannot serve as switch case labels, and an assignment anywhere changes the
 * value for every reader.
 */
public abstract class R$color {
    public static int accent = 2131099648;
    public static int background_amoled_black = 2131099653;
    public static int background_amoled_dark = 2131099654;
    public static int gesture_trail_color_lxx_dark = 2131099664;
    public static int gesture_trail_color_lxx_light = 2131099665;
    public static int key_background_functional_lxx_dark_border = 2131099669;
    public static int key_background_functional_lxx_light_border = 2131099670;
    public static int key_background_normal_lxx_dark_border = 2131099673;
    public static int key_background_normal_lxx_light_border = 2131099674;
    public static int key_hint_letter_color_lxx_dark = 2131099676;
    public static int key_hint_letter_color_lxx_light = 2131099677;
    public static int key_text_color_lxx_dark = 2131099680;
    public static int key_text_color_lxx_light = 2131099681;
    public static int keyboard_background = 2131099684;
    public static int keyboard_background_lxx_dark_border = 2131099689;
    public static int keyboard_background_lxx_light_border = 2131099690;
    public static int setup_step_background = 2131099695;
    public static int setup_text_action = 2131099696;
    public static int setup_text_title = 2131099697;
}
