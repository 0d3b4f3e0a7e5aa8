/*
 * Maps icon and background names to integer identifiers for keys, toolbar actions, settings
 * headings and setup screens. Many icons form families that share a base name and differ by a
 * suffix such as _holo, _lxx, _rounded or _legacy. Code that picks an icon for a given look must
 * name the matching field exactly. Values rise in the alphabetical order of the names, so no two
 * fields share a value, though the sequence has gaps.
 */
package helium314.keyboard.latin;

/**
 * The class is abstract only so it cannot be instantiated; it declares no abstract members. Its
 * fields are mutable statics shared by all readers.
 */
public abstract class R$drawable {
    public static int btn_keyboard_key_action_normal_lxx_base = 2131230722;
    /**
     * Most ic_ icons with a _rounded twin get the plain value plus one, for example ic_arrow_left
     * 2131230758 and ic_arrow_left_rounded 2131230759. The rule fails for ic_dpad and ic_select,
     * so never derive a rounded id by arithmetic.
     */
    public static int ic_arrow_back = 2131230755;
    public static int ic_arrow_horizontal = 2131230756;
    public static int ic_arrow_horizontal_rounded = 2131230757;
    public static int ic_arrow_left = 2131230758;
    public static int ic_arrow_left_rounded = 2131230759;
    public static int ic_arrow_right = 2131230760;
    public static int ic_arrow_right_rounded = 2131230761;
    public static int ic_autocorrect = 2131230762;
    public static int ic_autocorrect_rounded = 2131230763;
    public static int ic_bin = 2131230764;
    public static int ic_bin_rounded = 2131230765;
    public static int ic_close = 2131230775;
    public static int ic_close_rounded = 2131230776;
    /**
     * The six ic_compose entries take consecutive values from 2131230777 to 2131230782, and none
     * of them has a _rounded twin.
     */
    public static int ic_compose = 2131230777;
    public static int ic_compose_down = 2131230778;
    public static int ic_compose_less = 2131230779;
    public static int ic_compose_more = 2131230780;
    public static int ic_compose_nom = 2131230781;
    public static int ic_compose_send = 2131230782;
    public static int ic_dictionary = 2131230783;
    /**
     * ic_dpad_rounded is 2131230791, after all four direction icons, not 2131230785 next to
     * ic_dpad. This is because values follow name order.
     */
    public static int ic_dpad = 2131230784;
    public static int ic_dpad_down = 2131230785;
    public static int ic_dpad_down_rounded = 2131230786;
    public static int ic_dpad_left = 2131230787;
    public static int ic_dpad_left_rounded = 2131230788;
    public static int ic_dpad_right = 2131230789;
    public static int ic_dpad_right_rounded = 2131230790;
    public static int ic_dpad_rounded = 2131230791;
    public static int ic_dpad_up = 2131230792;
    public static int ic_dpad_up_rounded = 2131230793;
    public static int ic_drag_indicator = 2131230794;
    public static int ic_edit = 2131230795;
    public static int ic_ime_switcher = 2131230828;
    public static int ic_link = 2131230831;
    public static int ic_page_down = 2131230832;
    public static int ic_page_down_rounded = 2131230833;
    public static int ic_page_end = 2131230834;
    public static int ic_page_end_rounded = 2131230835;
    public static int ic_page_start = 2131230836;
    public static int ic_page_start_rounded = 2131230837;
    public static int ic_page_up = 2131230838;
    public static int ic_page_up_rounded = 2131230839;
    public static int ic_plus = 2131230840;
    public static int ic_redo = 2131230841;
    public static int ic_redo_rounded = 2131230842;
    /**
     * ic_select_rounded lands three values after ic_select, because ic_select_all and its rounded
     * twin sort between them.
     */
    public static int ic_select = 2131230843;
    public static int ic_select_all = 2131230844;
    public static int ic_select_all_rounded = 2131230845;
    public static int ic_select_rounded = 2131230846;
    /**
     * The ic_settings_about entries take eight consecutive values, 2131230847 to 2131230854; the
     * other ic_settings_ icons follow with gaps.
     */
    public static int ic_settings_about = 2131230847;
    public static int ic_settings_about_community = 2131230848;
    public static int ic_settings_about_github = 2131230849;
    public static int ic_settings_about_hidden_features = 2131230850;
    public static int ic_settings_about_license = 2131230851;
    public static int ic_settings_about_log = 2131230852;
    public static int ic_settings_about_version = 2131230853;
    public static int ic_settings_about_wiki = 2131230854;
    public static int ic_settings_appearance = 2131230856;
    public static int ic_settings_default = 2131230858;
    public static int ic_settings_gesture = 2131230859;
    public static int ic_settings_languages = 2131230860;
    public static int ic_settings_preferences = 2131230862;
    public static int ic_setup_check = 2131230864;
    public static int ic_setup_key = 2131230865;
    public static int ic_setup_select = 2131230866;
    public static int ic_share = 2131230867;
    public static int ic_sort_alphabetically = 2131230868;
    public static int ic_sort_chronologically = 2131230869;
    public static int ic_to_end = 2131230870;
    public static int ic_to_end_rounded = 2131230871;
    public static int ic_to_start = 2131230872;
    public static int ic_to_start_rounded = 2131230873;
    public static int ic_undo = 2131230874;
    public static int ic_undo_rounded = 2131230875;
    public static int ic_word_left = 2131230876;
    public static int ic_word_left_rounded = 2131230877;
    public static int ic_word_right = 2131230878;
    public static int ic_word_right_rounded = 2131230879;
    public static int more_suggestions_divider = 2131230893;
    public static int ring = 2131230908;
    public static int setup_welcome_image = 2131230909;
    /**
     * Not every sym_keyboard_ icon has all three looks. Code that picks by look cannot assume that
     * a holo, lxx or rounded field exists for every key.
     */
    public static int sym_keyboard_clear_clipboard_holo = 2131230912;
    public static int sym_keyboard_clear_clipboard_lxx = 2131230913;
    public static int sym_keyboard_clear_clipboard_rounded = 2131230914;
    public static int sym_keyboard_clipboard_holo = 2131230915;
    public static int sym_keyboard_clipboard_lxx = 2131230916;
    public static int sym_keyboard_clipboard_rounded = 2131230917;
    /**
     * copy, cut and paste pair a plain entry with a _rounded one, like the ic_ icons, rather than
     * using the holo and lxx suffixes.
     */
    public static int sym_keyboard_copy = 2131230918;
    public static int sym_keyboard_copy_rounded = 2131230919;
    public static int sym_keyboard_cut = 2131230920;
    public static int sym_keyboard_cut_rounded = 2131230921;
    public static int sym_keyboard_delete_holo = 2131230922;
    public static int sym_keyboard_delete_lxx = 2131230923;
    public static int sym_keyboard_delete_rounded = 2131230924;
    /**
     * done, go and send each have only lxx and rounded entries in this class.
     */
    public static int sym_keyboard_done_lxx = 2131230925;
    public static int sym_keyboard_done_rounded = 2131230926;
    public static int sym_keyboard_go_lxx = 2131230927;
    public static int sym_keyboard_go_rounded = 2131230928;
    /**
     * incognito, like numpad_key, zwj and zwnj further down, has only holo and lxx entries.
     */
    public static int sym_keyboard_incognito_holo = 2131230929;
    public static int sym_keyboard_incognito_lxx = 2131230930;
    /**
     * language_switch pairs a plain entry with an lxx entry and has no rounded one.
     */
    public static int sym_keyboard_language_switch = 2131230931;
    public static int sym_keyboard_language_switch_lxx = 2131230932;
    public static int sym_keyboard_numpad_key_holo = 2131230933;
    public static int sym_keyboard_numpad_key_lxx = 2131230934;
    public static int sym_keyboard_paste = 2131230935;
    public static int sym_keyboard_paste_rounded = 2131230936;
    public static int sym_keyboard_return_holo = 2131230937;
    public static int sym_keyboard_return_lxx = 2131230938;
    public static int sym_keyboard_return_rounded = 2131230939;
    public static int sym_keyboard_search_holo = 2131230940;
    public static int sym_keyboard_search_lxx = 2131230941;
    public static int sym_keyboard_search_rounded = 2131230942;
    public static int sym_keyboard_send_lxx = 2131230943;
    public static int sym_keyboard_send_rounded = 2131230944;
    public static int sym_keyboard_settings_holo = 2131230945;
    public static int sym_keyboard_settings_lxx = 2131230946;
    public static int sym_keyboard_settings_rounded = 2131230947;
    /**
     * Shift icons split three ways: plain shift, shift_lock and shifted. Each has holo, lxx and
     * rounded entries, and plain shift and shift_lock also add legacy and legacy_rounded ones, for
     * thirteen fields in all.
     */
    public static int sym_keyboard_shift_holo = 2131230948;
    public static int sym_keyboard_shift_legacy = 2131230949;
    public static int sym_keyboard_shift_legacy_rounded = 2131230950;
    public static int sym_keyboard_shift_lock_holo = 2131230951;
    public static int sym_keyboard_shift_lock_legacy = 2131230952;
    public static int sym_keyboard_shift_lock_legacy_rounded = 2131230953;
    public static int sym_keyboard_shift_lock_lxx = 2131230954;
    public static int sym_keyboard_shift_lock_rounded = 2131230955;
    public static int sym_keyboard_shift_lxx = 2131230956;
    public static int sym_keyboard_shift_rounded = 2131230957;
    public static int sym_keyboard_shifted_holo = 2131230958;
    public static int sym_keyboard_shifted_lxx = 2131230959;
    public static int sym_keyboard_shifted_rounded = 2131230960;
    public static int sym_keyboard_smiley_holo = 2131230961;
    public static int sym_keyboard_smiley_lxx = 2131230962;
    public static int sym_keyboard_smiley_rounded = 2131230963;
    public static int sym_keyboard_space_holo = 2131230964;
    public static int sym_keyboard_space_lxx = 2131230965;
    public static int sym_keyboard_space_rounded = 2131230966;
    /**
     * Starting and stopping one-handed mode each have holo, lxx and rounded entries.
     */
    public static int sym_keyboard_start_onehanded_holo = 2131230967;
    public static int sym_keyboard_start_onehanded_lxx = 2131230968;
    public static int sym_keyboard_start_onehanded_rounded = 2131230969;
    public static int sym_keyboard_stop_onehanded_holo = 2131230970;
    public static int sym_keyboard_stop_onehanded_lxx = 2131230971;
    public static int sym_keyboard_stop_onehanded_rounded = 2131230972;
    public static int sym_keyboard_tab_holo = 2131230973;
    public static int sym_keyboard_tab_lxx = 2131230974;
    public static int sym_keyboard_tab_rounded = 2131230975;
    /**
     * sym_keyboard_voice_rounded comes after the three voice_off entries because values follow
     * name order, so the voice family is not one consecutive run.
     */
    public static int sym_keyboard_voice_holo = 2131230976;
    public static int sym_keyboard_voice_lxx = 2131230977;
    public static int sym_keyboard_voice_off_holo = 2131230978;
    public static int sym_keyboard_voice_off_lxx = 2131230979;
    public static int sym_keyboard_voice_off_rounded = 2131230980;
    public static int sym_keyboard_voice_rounded = 2131230981;
    /**
     * zwj and zwnj end the class with holo and lxx entries only.
     */
    public static int sym_keyboard_zwj_holo = 2131230982;
    public static int sym_keyboard_zwj_lxx = 2131230983;
    public static int sym_keyboard_zwnj_holo = 2131230984;
    public static int sym_keyboard_zwnj_lxx = 2131230985;
}
