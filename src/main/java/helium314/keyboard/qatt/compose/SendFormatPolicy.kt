package helium314.keyboard.qatt.compose

/**
 * Decides which format to send in. Pure logic - no Android dependencies.
 */
object SendFormatPolicy {
    /**
     * Image for chat apps that accept images; otherwise text when the system shows
     * text, image when images are accepted, and text in all other cases.
     */
    fun startValue(chatApp: Boolean, acceptsImages: Boolean, systemShowsText: Boolean): SendFormat = when {
        // Checked before systemShowsText, so chat apps that take images get images even when the
        // system shows text.
        chatApp && acceptsImages -> SendFormat.IMAGE
        // For other apps this beats acceptsImages.
        systemShowsText -> SendFormat.TEXT
        acceptsImages -> SendFormat.IMAGE
        else -> SendFormat.TEXT
    }

    /** The remembered choice, or else the start value with the given default style. */
    fun selected(
        choice: SendChoice?,
        chatApp: Boolean,
        acceptsImages: Boolean,
        systemShowsText: Boolean,
        defaultStyle: ImageStyle = ImageStyle.BLACK_ON_WHITE,
    ): SendChoice = choice ?: SendChoice(startValue(chatApp, acceptsImages, systemShowsText), defaultStyle)

    /**
     * The format actually used to send. Overrides an image choice for
     * receivers that can't take images, without changing the choice itself.
     */
    fun effective(selected: SendFormat, acceptsImages: Boolean): SendFormat =
        if (selected == SendFormat.IMAGE && !acceptsImages) SendFormat.TEXT else selected
}
