/*
 * Manages one combined French-plus-English subtype. It is stored as a French subtype whose extra
 * values carry a US English secondary locale and an "EnglishFrenchInput" marker. read builds it
 * from preferences or a qwerty default, and always restores its locale and both extra values.
 * update saves a changed version, points the selected and per-app subtypes at it, and then reloads
 * the enabled subtypes. migrate runs once per preferences, guarded by a flag, and turns legacy
 * English or French subtypes that carry the other language as their only secondary locale into
 * standalone ones.
 */
package helium314.keyboard.latin.utils

import android.content.Context
import android.content.SharedPreferences
import android.view.inputmethod.InputMethodSubtype
import helium314.keyboard.latin.settings.SettingsSubtype
import java.util.Locale

object EnglishFrenchInput {
    fun getDefaultSubtype() = SettingsSubtype(Locale.FRENCH, "")
        .withLayout(LayoutType.MAIN, "qwerty")
        .with("SecondaryLocales", Locale.US.toLanguageTag())
        .with("EnglishFrenchInput")

    /**
     * Whether a subtype is combined depends only on the marker key, not on its locale or secondary
     * locales.
     */
    fun isCombined(subtype: InputMethodSubtype) = subtype.containsExtraValueKey("EnglishFrenchInput")
    fun isCombined(subtype: SettingsSubtype) = subtype.hasExtraValueOf("EnglishFrenchInput")

    // available only if both a separate English and a separate French subtype exist
    fun isAvailable(subtypes: List<InputMethodSubtype>) = subtypes.any { !isCombined(it) && locale(it).language == "en" }
            && subtypes.any { !isCombined(it) && locale(it).language == "fr" }

    fun read(prefs: SharedPreferences): SettingsSubtype {
        val saved = prefs.getString("english_french_input", null)?.let { SettingsSubtype.toSettingsSubtype(it) }
            ?: getDefaultSubtype()
        // The locale is forced back to French and both extras are added again, so a stored entry
        // keeps its layout changes but never loses its combined identity.
        return saved.copy(Locale.FRENCH)
            .with("EnglishFrenchInput")
            .with("SecondaryLocales", Locale.US.toLanguageTag())
    }

    fun update(context: Context, from: SettingsSubtype, to: SettingsSubtype) {
        val prefs = prefs(context)
        val edit = prefs.edit()
        edit.putString("english_french_input", to.toPref())

        // selected and per-app subtypes pointing to the old combined subtype follow the change
        if (isCombined(SubtypeSettings.getSelectedSubtype(prefs)))
            // The selected subtype follows whenever it is combined at all, while per-app entries
            // below follow only when their stored string equals from exactly.
            edit.putString("selected_subtype", to.toPref())
        prefs.all.filterKeys { it.startsWith("saved_app_subtype_") }
            .filterValues { it == from.toPref() }
            .forEach { edit.putString(it.key, to.toPref()) }

        // apply updates the in-memory preferences at once, so the reload below already sees the
        // new strings.
        edit.apply()
        SubtypeSettings.reloadEnabledSubtypes(context)
    }

    // Replaces legacy English/French subtypes with a single secondary locale by standalone ones, once.
    fun migrate(prefs: SharedPreferences) {
        // The flag is written on the first run even if nothing changed, so every later call
        // returns here.
        if (prefs.getBoolean("separate_english_french_input_migrated", false)) return

        val subtypes = SubtypeSettings.createSettingsSubtypes(
            prefs.getString("enabled_subtypes", "")!!
        )
        // For example, "en" with the single secondary "fr" counts, while "en" with secondaries
        // "fr" and "de" does not, because exactly one secondary is required.
        val enabledLegacy = subtypes.filter { migrateLegacy(it) }
        // enable the other language if it is not enabled yet
        val reserved = subtypes.map { migrateStandalone(it) }.toMutableList()
        enabledLegacy.forEach {
            // A legacy English subtype needs French. If no French subtype is in the list, the
            // first resource subtype for French is appended, and nothing is appended when
            // resources offer none.
            val companion = if (it.locale.language == "en") Locale.FRENCH else Locale.US
            if (reserved.none { reserved -> reserved.locale.language == companion.language }) {
                SubtypeSettings.getResourceSubtypesForLocale(companion).firstOrNull()
                    ?.let { subtype -> reserved.add(helium314.keyboard.latin.settings.SettingsSubtype.toSettingsSubtype(subtype)) }
            }
        }

        val old = SubtypeSettings.createSettingsSubtypes(
            prefs.getString("additional_subtypes",
                "de\u00a7KeyboardLayoutSet=MAIN:qwerty;fr\u00a7KeyboardLayoutSet=MAIN:qwertz;hu\u00a7KeyboardLayoutSet=MAIN:qwerty")!!
        )
        val migratedOld = old.mapNotNull {
            // Entries that migration changed and that now equal the default are dropped. Unchanged
            // entries are kept even when they equal the default.
            migrateStandalone(it).takeUnless { migrated -> migrated != it && migrated.isSameAsDefault() }
        }
        val edit = prefs.edit()
        edit.putBoolean("separate_english_french_input_migrated", true)
        // The enabled list is rewritten only when migration changed or added something.
        if (reserved != subtypes)
            edit.putString("enabled_subtypes", SubtypeSettings.createPrefSubtypes(reserved))
        edit.putString("additional_subtypes", SubtypeSettings.createPrefSubtypes(migratedOld))

        prefs.getString("selected_subtype", null)?.let { selected ->
            if (migrateLegacy(SettingsSubtype.toSettingsSubtype(selected)))
                // read sees preferences before this edit is applied, so the selection becomes the
                // previously saved combined subtype or the default one.
                edit.putString("selected_subtype", read(prefs).toPref())
        }
        prefs.all.filterKeys { it.startsWith("saved_app_subtype_") }
            .filterValues { it is String && migrateLegacy(SettingsSubtype.toSettingsSubtype(it)) }
            .forEach { edit.putString(it.key, read(prefs).toPref()) }
        edit.apply()
    }

    private fun migrateLegacy(subtype: SettingsSubtype): Boolean {
        if (isCombined(subtype)) return false
        val secondaries = getSecondaryLocales(subtype.extraValues)
        if (secondaries.size != 1) return false
        return when (subtype.locale.language) {
            "en" -> secondaries.single().language == "fr"
            "fr" -> secondaries.single().language == "en"
            else -> false
        }
    }

    private fun migrateStandalone(subtype: SettingsSubtype) = if (migrateLegacy(subtype)) {
        // Only the secondary locales are removed, and the layout and other extra values stay.
        subtype.without("SecondaryLocales")
    } else {
        subtype
    }
}
