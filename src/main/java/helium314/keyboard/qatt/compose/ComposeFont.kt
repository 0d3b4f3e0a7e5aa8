package helium314.keyboard.qatt.compose

/**
 * The glyph fonts for composed output: [PEN] is bundled with the app; [MIGOI] and [PHONGTHAO]
 * are not bundled and are stored as [downloadName].
 */
enum class ComposeFont(val label: String, val file: String, val bundled: Boolean, val sizeMb: Int) {
    /**
     * Only PEN is bundled; the others are stored under downloadName, which equals file.
     */
    PEN("QATT Pen", "qatt-pen.ttf", true, 28),
    MIGOI("Migoi", "migoi.ttf", false, 42),
    PHONGTHAO("Phong Thảo", "phongthao.ttf", false, 41),
    ;

    /** The font's file name. */
    val downloadName: String get() = file
}
