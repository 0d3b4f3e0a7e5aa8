/*
 * Holds identifiers for the emoji keyboard, the suggestions pane template and the method XML
 * resources.
 */
package helium314.keyboard.latin;

public abstract class R$xml {
    public static int kbd_emoji = 2131820546;
    public static int kbd_suggestions_pane_template = 2131820548;
    public static int method = 2131820550;
}
