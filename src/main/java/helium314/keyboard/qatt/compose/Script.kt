package helium314.keyboard.qatt.compose

/** The script a code point is typeset in, as told by [ScriptRuns.scriptOf]. */
enum class Script { QATT, PA, CJK, OTHER }
