package R

/** Maps locales to the game's language and region codes and describes the voice languages. */
object VoiceLocales {

    /** Language code for each supported UI language. */
    val languageIds = mapOf("en" to 1, "de" to 3, "fr" to 4, "es" to 5, "it" to 6, "pt" to 9, "pl" to 11, "ru" to 12)

    /** Region codes; a region's code is its index in this list (36 = US). */
    val countryCodes = listOf(
        "",
        "AU", "AT", "BE", "BR", "CA", "CL", "CN", "CO", "CZ", "DK",
        "FI", "FR", "DE", "GR", "HK", "HU", "IN", "IE", "IT", "JP",
        "KR", "MX", "NL", "NZ", "NO", "PL", "PT", "SG", "SK", "ZA",
        "ES", "SE", "CH", "TW", "GB", "US", "RU",
        "",
        "TR", "AR", "SA", "IL", "AE"
    )

    fun resolveLocale(locale: java.util.Locale): Pair<Int, Int> {
        // Unsupported languages get English with region 36 (US).
        val language = languageIds[locale.language] ?: return 1 to 36
        val country = locale.country.uppercase()
        // Index 0 is the empty entry, so only real regions count. For example, de_AT gives (3, 2).
        val spoken = if (country.isEmpty()) null else countryCodes.indexOf(country).takeIf { index -> index > 0 }
        // Spanish outside Spain with no listed region uses 22 (MX); es with no country also gets
        // 22. Other unlisted regions get 36.
        val region = spoken ?: if (locale.language == "es" && country != "ES") 22 else 36
        return language to region
    }

    /** Voice language tags other than English. */
    val voiceTags = listOf("es-ES", "es-419", "fr-FR", "de-DE", "it-IT", "pt-BR", "pl-PL", "ru-RU")

    /** Folder name and file prefix of each voice language. */
    val isoLanguageNames = mapOf(
        "es-ES" to ("spanish" to "spa"),
        "es-419" to ("spanish" to "spa"),
        "fr-FR" to ("french" to "fra"),
        "de-DE" to ("german" to "deu"),
        "it-IT" to ("italian" to "ita"),
        "pt-BR" to ("portuguese" to "por"),
        "pl-PL" to ("polish" to "pol"),
        "ru-RU" to ("russian" to "rus")
    )

    /** True when the language folder under [languageRoot] lacks the voice language's post-gfx zone file. */
    fun isVoiceMissing(languageRoot: String, spokenCode: String, tag: String): Boolean {
        // Unknown tags never count as missing.
        val stock = isoLanguageNames[tag] ?: return false
        val (folder, code) = stock
        // Nothing counts as missing without a language root, or when a spoken code is already set.
        if (languageRoot.isEmpty() || spokenCode.isNotEmpty()) return false
        // For example, de-DE checks german/deu_code_post_gfx.ff under the root.
        return !java.io.File(java.io.File(languageRoot, folder), "${code}_code_post_gfx.ff").isFile
    }

    fun voiceDisplayName(voice: String): String {
        val locale = java.util.Locale.forLanguageTag(voice)
        // Names the language in itself with a capital first letter, for example "Deutsch
        // (Deutschland)" for de-DE.
        val language = locale.getDisplayLanguage(locale).replaceFirstChar { letter: Char -> letter.titlecase(locale) }
        val country = if (locale.country.isEmpty()) "" else locale.getDisplayCountry(locale)
        return if (country.isEmpty()) language else "$language ($country)"
    }
}
