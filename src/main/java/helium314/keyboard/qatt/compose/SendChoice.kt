/*
 * Pairs a send format with an image style and a lucky flag; the companion builds the fixed list of
 * offered choices.
 */
package helium314.keyboard.qatt.compose

data class SendChoice(
    val format: SendFormat,
    val style: ImageStyle = ImageStyle.BLACK_ON_WHITE,
    val lucky: Boolean = false,
) {
    companion object {
        private val TEXT = SendChoice(SendFormat.TEXT)
        private val IMAGE = SendChoice(SendFormat.IMAGE)
        // An image choice marked as lucky rather than tied to a picked style.
        val LUCKY = SendChoice(SendFormat.IMAGE, lucky = true)

        /**
         * Order is each image style except INK_ON_RICE_PAPER, then INK_ON_RICE_PAPER last among
         * styles, then LUCKY, then TEXT.
         */
        val ALL: List<SendChoice> =
            (ImageStyle.values().filter { it != ImageStyle.INK_ON_RICE_PAPER } +
                    ImageStyle.INK_ON_RICE_PAPER)
                .map { SendChoice(SendFormat.IMAGE, it) }
                .plus(LUCKY)
                .plus(TEXT)
    }
}
