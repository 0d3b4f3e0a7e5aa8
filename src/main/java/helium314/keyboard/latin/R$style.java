/*
 * Maps style names, including the base keyboard themes, to identifiers. Several names match
 * R$styleable arrays, such as KeyboardView, but these values are style ids, not attribute arrays,
 * and the two are not interchangeable.
 */
package helium314.keyboard.latin;

public abstract class R$style {
    public static int ClipboardHistoryView = 2131689473;
    public static int EmojiPalettesView = 2131689482;
    public static int Keyboard = 2131689491;
    public static int KeyboardTheme_HoloBase = 2131689497;
    public static int KeyboardTheme_LXX_Base = 2131689498;
    public static int KeyboardTheme_LXX_Base_Border = 2131689499;
    public static int KeyboardTheme_Rounded_Base = 2131689500;
    public static int KeyboardTheme_Rounded_Base_Border = 2131689501;
    public static int KeyboardView = 2131689502;
    public static int MainKeyboardView = 2131689509;
    public static int PopupKeysKeyboardView = 2131689518;
    public static int SuggestionStripView = 2131689526;
    public static int platformActivityTheme = 2131689551;
}
