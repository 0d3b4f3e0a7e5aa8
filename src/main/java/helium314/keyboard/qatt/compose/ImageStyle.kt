package helium314.keyboard.qatt.compose

import kotlin.random.Random

/**
 * Themes for the rendered image.
 *
 * [foreground] strokes the text; [background]/[backgroundEnd] fill the card.
 */
enum class ImageStyle(
    val foreground: Int,
    val background: Int,
    val backgroundEnd: Int? = null,
) {
    BLACK_ON_WHITE(0xFF000000.toInt(), 0xFFFFFFFF.toInt()),
    WHITE_ON_BLACK(0xFFFFFFFF.toInt(), 0xFF000000.toInt()),
    INK_ON_RICE_PAPER(0xFF1B1B1B.toInt(), 0xFFF7EEDB.toInt(), 0xFFE2C48C.toInt()),
    LACQUER_GRADIENT(0xFFFFFFFF.toInt(), 0xFFC8372D.toInt(), 0xFF5E0B12.toInt()),
    MOSS_GRADIENT(0xFFFFFFFF.toInt(), 0xFF7E9A4E.toInt(), 0xFF2F4A24.toInt()),
    PINK_GRADIENT(0xFFFFFFFF.toInt(), 0xFFEC6FA6.toInt(), 0xFFB0245E.toInt()),
    SUNSET_GRADIENT(0xFFFFFFFF.toInt(), 0xFFF2994A.toInt(), 0xFF6A3093.toInt()),
    OCEAN_GRADIENT(0xFFFFFFFF.toInt(), 0xFF1FA2A6.toInt(), 0xFF1F4E9C.toInt()),
    ;

    val isGradient: Boolean get() = backgroundEnd != null

    companion object {
        /** The styles a lucky post is drawn from. */
        val LUCKY_POOL: List<ImageStyle> = listOf(
            LACQUER_GRADIENT,
            MOSS_GRADIENT,
            PINK_GRADIENT,
            SUNSET_GRADIENT,
            OCEAN_GRADIENT,
            INK_ON_RICE_PAPER,
        )

        /** Draw one style from [LUCKY_POOL] with [random], never [last]. */
        fun drawLucky(last: ImageStyle?, random: Random = Random.Default): ImageStyle =
            LUCKY_POOL.filter { it != last }.random(random)
    }
}
