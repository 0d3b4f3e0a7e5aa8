package helium314.keyboard.qatt.compose

/**
 * Which messaging/social apps count as chat/social, kept pure (no Android types);
 * [AndroidSources.isChatOrSocial] supplies the live `ApplicationInfo.category` lookup.
 *
 * Matching order: the known package IDs in [PACKAGES] and the user's extra packages, then a
 * name fallback through [NAME_PARTS], then the system's app-category hint as a last resort.
 */
object ChatApps {

    // Named-for substrings: a package whose id contains any of these counts as a chat/social app.
    // "zalo" is matched as `.zalo`.
    private val NAME_PARTS = listOf(
        "facebook", "instagram", "messenger", "whatsapp", "telegram", "discord", "snapchat",
        "twitter", "viber", ".zalo", "linkedin", "pinterest", "tumblr", "mastodon",
    )

    // Known apps the name fallback can't reach: Signal, Google + Samsung Messages,
    // LINE, Reddit, Slack, Teams, WeChat, TikTok.
    private val PACKAGES = setOf(
        "org.thoughtcrime.securesms", "com.google.android.apps.messaging",
        "com.samsung.android.messaging", "jp.naver.line.android", "com.reddit.frontpage",
        "com.Slack", "com.microsoft.teams", "com.tencent.mm", "com.zhiliaoapp.musically",
    )

    /**
     * @param extra user-added packages, kept separate from [PACKAGES].
     * @param categoryOf the system `ApplicationInfo.category` for a package, or null; consulted
     *   last, only when neither [PACKAGES] nor [extra] lists it nor [NAME_PARTS] names it.
     */
    fun isChatOrSocial(
        packageName: String?,
        extra: Set<String>,
        categoryOf: (String) -> Int?,
    ): Boolean {
        // A missing package never matches, and the category lookup is skipped.
        if (packageName.isNullOrEmpty()) return false
        // Exact, case-sensitive match, so entries such as "com.Slack" must keep their capitals.
        if (packageName in PACKAGES || packageName in extra) return true
        // Name fallback: the app names a social/chat service.
        val lower = packageName.lowercase()
        // Substring test on the lowercased id; the leading dot in ".zalo" limits it to an id
        // segment starting with zalo.
        if (NAME_PARTS.any { it in lower }) return true
        // A failing lookup counts as not social instead of propagating to the keyboard.
        return try {
            // 4 is ApplicationInfo.CATEGORY_SOCIAL.
            categoryOf(packageName) == 4
        } catch (_: Exception) {
            false
        }
    }
}
