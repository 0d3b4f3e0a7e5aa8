package helium314.keyboard.qatt.compose

/** Settings of the compose panel. */
data class ComposeSettings(
    val pa: Boolean = true,
    val qatt: Boolean = true,
    val nom: Boolean = true,
    val space: SpaceMode = SpaceMode.NONE,
    val slots: Int = 5,
    /** Usage counts. */
    val usage: Map<String, Int> = emptyMap(),
)
