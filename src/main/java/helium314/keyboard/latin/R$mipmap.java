/*
 * Holds the single identifier for the round launcher icon.
 */
package helium314.keyboard.latin;

public abstract class R$mipmap {
    public static int ic_launcher_round = 2131558401;
}
