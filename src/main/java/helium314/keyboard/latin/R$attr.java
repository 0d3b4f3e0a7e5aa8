/*
 * Names theme and key-state attributes by integer identifier. Several of these values reappear
 * inside the attribute arrays of R$styleable: keyboardStyle sits in the KeyboardTheme array, and
 * the three state_ values sit at positions 10 to 12 of the KeyboardView array.
 */
package helium314.keyboard.latin;

public abstract class R$attr {
    public static int clipboardHistoryViewStyle = 2130968591;
    public static int emojiPalettesViewStyle = 2130968599;
    public static int keyboardStyle = 2130968708;
    public static int keyboardViewStyle = 2130968711;
    public static int mainKeyboardViewStyle = 2130968722;
    public static int popupKeysKeyboardViewStyle = 2130968747;
    public static int state_has_popup_keys = 2130968766;
    public static int state_left_edge = 2130968767;
    public static int state_right_edge = 2130968768;
    public static int suggestionStripViewStyle = 2130968772;
    public static int suggestionWordStyle = 2130968773;
}
