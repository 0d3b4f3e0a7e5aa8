/*
 * Names views inside the keyboard, clipboard, emoji, suggestion and one-handed layouts by integer
 * identifier. Code uses these ids to locate a view within a layout named in R$layout. Values climb
 * in name order, so each id is distinct.
 */
package helium314.keyboard.latin;

/**
 * The fields are static and not final, so they are read at run time, cannot be switch case labels,
 * and any assignment would change the id for all readers.
 */
public abstract class R$id {
    public static int backgroundGatheringIndicator = 2131361858;
    public static int bottom_row_keyboard = 2131361862;
    /**
     * The three btn_ ids sit next to each other, 2131361863 to 2131361865, and each identifies a
     * separate control.
     */
    public static int btn_resize_one_handed_mode = 2131361863;
    public static int btn_stop_one_handed_mode = 2131361864;
    public static int btn_switch_one_handed_mode = 2131361865;
    /**
     * Eleven ids start with clipboard_. The clipboard_entry_ ones and the clipboard_suggestion_
     * ones are distinct ids even where their endings match, such as the image and text entries.
     */
    public static int clipboard_empty_view = 2131361867;
    public static int clipboard_entry_image_content = 2131361868;
    public static int clipboard_entry_pinned_icon = 2131361869;
    public static int clipboard_entry_text_content = 2131361870;
    public static int clipboard_history = 2131361871;
    public static int clipboard_list = 2131361872;
    public static int clipboard_strip = 2131361873;
    public static int clipboard_strip_scroll_view = 2131361874;
    public static int clipboard_suggestion_close = 2131361875;
    public static int clipboard_suggestion_image = 2131361876;
    public static int clipboard_suggestion_text = 2131361877;
    public static int description_view = 2131361881;
    public static int drag_handle = 2131361884;
    public static int emoji_category_page_id_view = 2131361886;
    public static int emoji_keyboard_list = 2131361887;
    public static int emoji_pager = 2131361889;
    public static int emoji_palettes = 2131361890;
    public static int emoji_tab_strip = 2131361891;
    public static int fakeToast = 2131361893;
    public static int float_handle_container = 2131361895;
    public static int keyboard_view = 2131361920;
    public static int keyboard_view_wrapper = 2131361921;
    public static int main_keyboard_frame = 2131361924;
    public static int more_suggestions_view = 2131361925;
    public static int pinned_keys = 2131361932;
    public static int popup_keys_keyboard_view = 2131361934;
    public static int resize_handle = 2131361937;
    public static int strip_container = 2131361941;
    /**
     * suggestion_strip_view and suggestions_strip differ by one letter but are separate ids,
     * 2131361942 and 2131361943. Swapping them locates a different view.
     */
    public static int suggestion_strip_view = 2131361942;
    public static int suggestions_strip = 2131361943;
    public static int suggestions_strip_toolbar_key = 2131361944;
    /**
     * toolbar and toolbar_container are distinct ids, so the container and the view inside it
     * cannot be found through one another's id.
     */
    public static int toolbar = 2131361965;
    public static int toolbar_container = 2131361966;
}
