/*
 * Names the layouts for the input view, the suggestion strip and its divider, more suggestions,
 * clipboard entries and emoji pages, each by an integer identifier. The view ids found inside them
 * are in R$id.
 */
package helium314.keyboard.latin;

public abstract class R$layout {
    public static int clipboard_entry_key = 2131492865;
    public static int clipboard_suggestion = 2131492867;
    public static int emoji_category_view = 2131492869;
    public static int emoji_keyboard_page = 2131492870;
    public static int input_view = 2131492875;
    public static int more_suggestions = 2131492877;
    public static int suggestion_divider = 2131492887;
    public static int suggestions_strip = 2131492888;
}
