/*
 * Sorts a mod's texture paths into weapon profiles, and decodes, crops and resizes the pictures
 * behind them. groupSkins uses regexes to class each path as a camo slot, a per-weapon skin slot
 * or unmatched. It merges camo sets whose texture bytes hash alike, and groups unmatched images
 * into numbered frame families only when no camo or skin was found. decodeTexture reads IWi data
 * itself and hands every other file to the PictureCodec. findBestPatch and shrinkPicture both
 * build on the box averaging in resamplePicture, while slugify and toWords make the keys and
 * display names used throughout.
 */
@file:JvmName("CamoImageUtils")

package R

import app.render.PictureCodec
import java.io.File
import java.security.MessageDigest

/**
 * Kept lowercase because isImageName compares them against a lowercased name.
 */
@JvmField
val imageExtensions = listOf(".png", ".jpg", ".jpeg", ".bmp", ".webp")

/**
 * Last-resort display names for camo keys, used only when no catalog entry, folder title or mod
 * name applies.
 */
private val camoLabels = mapOf(
    "classic" to "Classic",
    "snow" to "Snow",
    "multi" to "Multicam",
    "d_urban" to "Digital Urban",
    "hex" to "Hex",
    "choco" to "Choco",
    "snake" to "Snake",
    "blue" to "Blue",
    "red" to "Red",
    "autumn" to "Autumn",
    "gold" to "Gold",
    "marine" to "Marine",
    "winter" to "Winter",
)

// Texture weapon names whose iw5 weapon name differs.
private val weaponAliases = mapOf(
    "m4_spr" to "m4",
    "remington_acr" to "acr",
    "remington_msr" to "msr",
    "l_96_a1" to "l96a1",
    "m14_ebr" to "mk14",
    "uzi_m9" to "m9",
    "g36" to "g36c",
    "desert_eagle" to "deserteagle",
    "44_magnum" to "44magnum",
    "spas_12" to "spas12",
    "m82" to "barrett",
    "fmg" to "fmg9",
    "scar_l" to "scar",
    "mp5_new" to "mp5",
)

// The texture name without its weapon/camo prefix, or null for normal, specular and other non-colour maps.
private fun baseTextureName(name: String) =
    name.substringAfterLast('/')
        .replace(Regex(""".*(_n|_nml|_nrml|_nrm|_normal|_s|_spc|_spec|_cos|_g|_gloss|_o|_occ)${'$'}"""), "")
        .replace(Regex("""^(weapon_camo_|weapon_|camo_)"""), "")
        .ifEmpty { null }

/**
 * Java callers see this as buildEntries. The trailing 48, 32 and 16 arguments passed to
 * WeaponProfile differ for camo, skin and frame-family profiles.
 */
@JvmName("buildEntries")
fun List<TextureSource>.groupSkins(modName: String, catalog: Map<String, String>): List<WeaponProfile> {
    // Maps an iw5 weapon name to its slots ("colour", "specular") and their textures.
    val pairs = sortedMapOf<String, MutableMap<String, TextureSource>>()
    // Keyed by (folder, camo key); Pair is not Comparable, so the sorted map needs this explicit
    // comparator.
    val skins = sortedMapOf<Pair<String, String>, MutableMap<String, TextureSource>>(
        compareBy<Pair<String, String>>({ it.first }, { it.second }))
    val unmatched = mutableListOf<TextureSource>()

    // Sorting by path makes the output stable, and lets putIfAbsent keep the alphabetically first
    // texture when two fill one slot.
    for (entry in this.sortedBy { it.text }) {
        // Only the extension is dropped; folder is "" for a file at the top level.
        val path = entry.text.substringBeforeLast('.')
        val folder = path.substringBeforeLast('/', "")
        val name = path.substringAfterLast('/')

        // The first rule that matches wins, so their order matters. For example "~detail_gold_spc"
        // gives camo "gold", slot "specular", because "spc" does not start with "c".
        val matched = Regex("""^~?detail_gold_(col|c|spc|spec|s)\b.*""").matchEntire(name)?.let {
            Triple("camo", "gold", if (it.groupValues[1].startsWith("c")) "colour" else "specular")
        } ?: Regex("""^weapon_camo_menu_(.+?)(_sm)?$""").matchEntire(name)?.let {
            Triple("camo", it.groupValues[1], if (it.groupValues[2].isEmpty()) "banner" else "swatch")
        } ?: Regex("""^(~?)weapon_camo_([a-z0-9_]+?)(?:-[a-z0-9]*rgb.*)?$""").matchEntire(name)?.let {
            Triple("camo", it.groupValues[2], if (it.groupValues[1].isEmpty()) "colour" else "specular")
        } ?: Regex("""^(~?)(?:weapon_)?([a-z0-9_]+?)_(col|spc|spec|nml|nrml|cos)(?:-.*|~.*)?$""").matchEntire(name)?.let {
            val alternate = it.groupValues[1].isNotEmpty()
            val slot = it.groupValues[3]
            val weapon = it.groupValues[2]
            when {
                // Normal, cos and scope maps count as matched but are tagged "skip". They are then
                // neither stored nor sent to the unmatched fallback.
                slot in listOf("nml", "nrml", "cos") || "scope" in weapon -> Triple("skin", weapon, "skip")
                // Only a tilde with spc/spec, or no tilde with col, is kept; "~x_col" or "x_spc"
                // yield null and fall to unmatched. Then "_iw5" is trimmed and an alias is looked
                // up, or underscores are removed, so "m4_spr" becomes "iw5_m4" and "ak_47" becomes
                // "iw5_ak47".
                alternate == (slot == "spc" || slot == "spec") ->
                    Triple("skin", "iw5_" + weapon.removeSuffix("_iw5").let { base ->
                        weaponAliases[base] ?: base.replace("_", "")
                    },
                        if (alternate) "specular" else "colour")
                else -> null
            }
        }

        // Skip entries reach the else branch but are filtered inside it.
        if (matched == null) unmatched.add(entry) else {
            val (kind, setKey, slot) = matched
            when (kind) {
                "camo" -> skins.getOrPut(Pair(folder, setKey)) { mutableMapOf() }.putIfAbsent(slot, entry)
                "skin" -> if (slot != "skip") pairs.getOrPut(setKey) { mutableMapOf() }.putIfAbsent(slot, entry)
            }
        }
    }

    // Camo sets with the same name and the same textures merge; the better-named folder gives the label.
    val merged = linkedMapOf<Pair<String, String>, ModEntry>()
    // The merge key is (camo key, hash), so one camo with identical textures in several folders
    // becomes a single entry.
    for ((key, slots) in skins) {
        val (folder, shared) = key
        // Sets that hold only banner or swatch images are dropped here.
        if ("specular" in slots || "colour" in slots) {
            val digest = MessageDigest.getInstance("SHA-256")
            for (slot in listOf("colour", "specular")) {
                // Colour is hashed before specular, in a fixed order. A set with only one of them
                // is hashed on that one alone.
                slots[slot]?.let { digest.update(it.value.invoke() as ByteArray) }
            }
            val id = digest.digest().joinToString("") { "%02x".format(it) }
            val skinKey = Pair(shared, id)
            val label = folder.substringAfterLast('/')
            // A generic label ("all", "images" or top level) scores 0, any other scores 1, and " -
            // " adds 2. So "Pack - Desert" ranks 3.
            val rank = (if (label !in listOf("all", "images", "")) 1 else 0) + (if (" - " in label) 2 else 0)
            val existing = merged[skinKey]
            // A higher rank takes over the folder and label, keeps the collected slots and
            // overwrites them with its own. Equal or lower rank only fills empty slots, so on a
            // tie the earlier folder wins.
            if (existing == null || rank > existing.id) {
                merged[skinKey] = ModEntry(rank, folder, label, existing?.values ?: mutableMapOf()).apply {
                    values.putAll(slots)
                }
            } else for ((slot, entry) in slots) existing.values.putIfAbsent(slot, entry)
        }
    }

    // Counts how many distinct texture sets share each camo key, to decide whether ids and names
    // need the folder to tell them apart.
    val perName = HashMap<String, Int>()
    for ((shared, _) in merged.keys) perName[shared] = (perName[shared] ?: 0) + 1
    // By precedence this is (skin profile count + camo set count) == 1. So the mod name labels a
    // camo only when it is the sole profile.
    val tagged = (if (pairs.isEmpty()) 0 else 1) + merged.size == 1

    val weapons = mutableListOf<WeaponProfile>()
    // The sort by camo key is stable, so sets with the same key stay in folder order.
    for ((skin, entry) in merged.entries.sortedBy { it.key.component1() }) {
        val (shared, _) = skin
        // "Pack - Desert Tiger" gives "Desert Tiger".
        val name = Regex("""^.+?\s+-\s+(.+)$""").matchEntire(entry.title)?.groupValues?.get(1)
        // A key shared by several sets gets its folder title in the id, so "Pack A" and "hex" give
        // "pack-a-hex". The name falls back in turn to the catalog, the title tail, the mod name,
        // the title words, the built-in label, then the key's words.
        weapons.add(WeaponProfile(
            if ((perName[shared] ?: 0) == 1) slugify(shared) else slugify(entry.title + "-" + shared),
            catalog[shared] ?: name?.let { toWords(it) }
            ?: (if (tagged) modName else if ((perName[shared] ?: 0) > 1 && entry.title.isNotEmpty())
                toWords(entry.title) else camoLabels[shared] ?: toWords(shared)),
            when (shared) { "gold" -> "gold"; else -> "weapon_camo_" + shared },
            entry.values, null, null, 48,
        ))
    }

    if (pairs.isNotEmpty()) {
        // Each weapon is shown by its specular map if there is one, else by its colour map.
        val textures = pairs.entries.mapNotNull { (weapon, slots) ->
            (slots["specular"] ?: slots["colour"])?.let { Pair(weapon, it) }
        }.toMap()
        // Named "skin" beside camo profiles; alone, it takes the slugified mod name, or "skin" if
        // that slug is empty.
        weapons.add(WeaponProfile(
            if (weapons.isNotEmpty()) "skin" else slugify(modName).ifEmpty { "skin" },
            catalog["skin"] ?: modName,
            "weapons",
            emptyMap<String, TextureSource>(),
            textures, null, 32,
        ))
    }
    // The frame-family fallback below runs only when nothing was recognised as a camo or skin.
    if (weapons.isNotEmpty()) return weapons

    val families = sortedMapOf<String, FolderGroup>()
    val icons = HashMap<String, TextureSource>()
    for (entry in unmatched) {
        // IWi files are left out of the fallback.
        if (entry.text.endsWith(".iwi")) continue
        val path = entry.text.substringBeforeLast('.')
        val name = path.substringAfterLast('/')

        // Icons such as "ui_camoskin_sand_sm" or "sand_swatch" are keyed by the slug of their base
        // name, so they can attach to the family with the same slug.
        val icon = Regex("""^ui_camoskin_(.+?)(?:_sm)?$""").matchEntire(name)
            ?: Regex("""^(.+)_(?:swatch|icon|preview)$""").matchEntire(name)
        if (icon != null) {
            (baseTextureName(icon.groupValues[1]) ?: icon.groupValues[1])
                .let { icons[slugify(it)] = entry }
        } else {
            // Non-colour maps make baseTextureName return null, so they are skipped.
            val base = baseTextureName(path) ?: continue
            val folderName = path.substringBeforeLast('/', "").substringAfterLast('/')
            // Accepts a name plus 1 to 4 digits, so "sand_03" gives key "sand" and frame 3.
            val sequenced = Regex("""^(.+?)[._-](\d{1,4})${'$'}""").matchEntire(base)
            var key = base
            var frame = 0
            // A bare number is a frame of the set its folder names.
            if (base.all { it.isDigit() } && folderName.isNotEmpty()) {
                // For "tiger/12", the key becomes "tiger" and the frame 12.
                frame = base.toInt()
                key = baseTextureName(folderName) ?: folderName
            } else if (sequenced != null) {
                key = sequenced.groupValues[1]
                frame = sequenced.groupValues[2].toInt()
            }
            val slug = slugify(key)
            if (slug.isNotEmpty())
                // The first key seen for a slug supplies the family's display name.
                families.getOrPut(slug) { FolderGroup(toWords(key)) }.items.add(Pair(frame, entry))
        }
    }
    // Families come out in slug order, and each one's frames in frame-number order, with ties kept
    // in path order.
    for ((slug, group) in families.entries) {
        val icon = icons[slug]
        val skin = if (icon != null) mapOf("swatch" to icon) else emptyMap<String, TextureSource>()
        weapons.add(WeaponProfile(slug, catalog[slug] ?: group.name, "", skin, null,
            ArrayList(group.items.sortedBy { it.first }.map { it.second }), 16))
    }
    return weapons
}

/**
 * IWi data is decoded here into ARGB pixels. Every other file goes to the codec, whose result is
 * cast to Picture.
 */
fun decodeTexture(codec: PictureCodec, texture: TextureSource): Picture = when {
    texture.text.endsWith(".iwi") -> {
        val data = texture.value.invoke() as ByteArray
        // The header takes 32 bytes and starts with "IWi".
        if (data.size < 0x20 || data[0] != 'I'.code.toByte() || data[1] != 'W'.code.toByte()
            || data[2] != 'i'.code.toByte()) throw SettingsException("not an IWi file")
        // Only the Modern Warfare 3 is read.
        if (data[3] != '\u0008'.code.toByte()) throw SettingsException("IWi version " + data[3] + " (only Modern Warfare 3's, 8, is read)")
        // A little-endian 32-bit flag word; bits 0x30000 mark cube or volume textures, which are
        // refused.
        val flags = data[4].toInt() and 0xff or (data[5].toInt() and 0xff shl 8) or
                (data[6].toInt() and 0xff shl 16) or (data[7].toInt() and 0xff shl 24)
        if (flags and 0x30000 != 0) throw SettingsException("a cube or a volume")

        // Format byte at 8, then 16-bit little-endian width and height at 0xa and 0xc, each capped
        // at 8192.
        val format = data[0x8].toInt() and 0xff
        val width = data[0xa].toInt() and 0xff or (data[0xb].toInt() and 0xff shl 8)
        val height = data[0xc].toInt() and 0xff or (data[0xd].toInt() and 0xff shl 8)
        if (width == 0 || height == 0 || width > 8192 || height > 8192) throw SettingsException("an image of no size")

        val block = when (format) {  // DXT1, DXT3, DXT5
            11 -> 8
            12, 13 -> 16
            else -> 0
        }
        // Bytes per pixel for the uncompressed formats.
        val bpp = when (format) {
            1 -> 4  // R8G8B8A8
            2 -> 3  // R8G8B8
            3 -> 2  // A8L8
            4, 5 -> 1 // one byte, read as grey
            else -> 0
        }
        if (block == 0 && bpp == 0) throw SettingsException(
            when (format) { 14 -> "a normal map"; else -> "a format that is not decoded" })

        // -floorDiv(-n, 4) rounds up to whole 4x4 blocks. A 10x6 DXT1 picture takes 3*2*8 = 48
        // bytes.
        val dataSize = if (block != 0) -Math.floorDiv(-width, 4) * -Math.floorDiv(-height, 4) *
                block else width * height * bpp
        // The base image is the last one in the file.
        val offset = data.size - dataSize
        // If the base image would start inside the header, the file cannot hold it.
        if (offset < 32) throw SettingsException("too short for its " + width + "x" + height + " picture")

        val pixels = IntArray(width * height)
        if (block != 0) {
            val colors = IntArray(4)
            val alphas = IntArray(8)
            // Blocks are stored row by row, so a block's start is its row times the blocks per
            // row, plus its column, times the block size.
            for (by in 0 until -Math.floorDiv(-height, 4)) for (bx in 0 until -Math.floorDiv(-width, 4)) {
                val at = offset + by * -Math.floorDiv(-width, 4) * block + bx * block
                var alpha = 0L
                // DXT5 alpha: two endpoints then six derived levels. If a0 > a1 there are seven
                // even steps, e.g. (6*a0 + a1)/7. Otherwise there are five steps plus 0 and 255 in
                // slots 6 and 7.
                if (format == 13) {
                    val a0 = data[at].toInt() and 0xff
                    val a1 = data[at + 1].toInt() and 0xff
                    alphas[0] = a0; alphas[1] = a1
                    var j = 1
                    while (j < 7) {
                        alphas[j + 1] = if (a0 > a1) ((7 - j) * a0 + j * a1) / 7
                        else if (j <= 4) ((5 - j) * a0 + j * a1) / 5 else if (j == 5) 0 else 255
                        j++
                    }
                    var s = 0
                    while (s < 6) {
                        // Builds 48 bits of 3-bit alpha indices, little-endian, one per pixel.
                        alpha = alpha or ((data[at + 2 + s].toInt() and 0xff).toLong() shl (s * 8))
                        s++
                    }
                }
                // The colour half is the last 8 bytes of a block.
                val colorAt = at + block - 8
                // 32 bits of 2-bit colour indices, lowest bits for pixel 0.
                val word = data[colorAt + 4].toInt() and 0xff or
                        (data[colorAt + 5].toInt() and 0xff shl 8) or
                        (data[colorAt + 6].toInt() and 0xff shl 16) or (data[colorAt + 7].toInt() and 0xff shl 24)
                val c0 = data[colorAt].toInt() and 0xff or (data[colorAt + 1].toInt() and 0xff shl 8)
                val c1 = data[colorAt + 2].toInt() and 0xff or (data[colorAt + 3].toInt() and 0xff shl 8)
                // Widen 5-6-5 to 8 bits by repeating the high bits.
                val rr = (c0 shr 11 and 0x1f).let { it shl 3 or (it shr 2) }
                val gg = (c0 shr 5 and 0x3f).let { it shl 2 or (it shr 4) }
                val bb = (c0 and 0x1f).let { it shl 3 or (it shr 2) }
                val sr = (c1 shr 11 and 0x1f).let { it shl 3 or (it shr 2) }
                val sg = (c1 shr 5 and 0x3f).let { it shl 2 or (it shr 4) }
                val sb = (c1 and 0x1f).let { it shl 3 or (it shr 2) }
                colors[0] = 0xff shl 24 or (rr shl 16) or (gg shl 8) or bb
                colors[1] = 0xff shl 24 or (sr shl 16) or (sg shl 8) or sb
                // DXT1 with c0 <= c1 is its three-colour mode: a midpoint colour and transparent
                // index 3.
                if (format == 11 && c0 <= c1) {
                    colors[2] = 0xff shl 24 or (((rr + sr) / 2) shl 16) or (((gg + sg) / 2) shl 8) or ((bb + sb) / 2)
                    colors[3] = 0 // the punch-through black of DXT1
                } else {
                    colors[2] = 0xff shl 24 or (((2 * rr + sr) / 3) shl 16) or (((2 * gg + sg) / 3) shl 8) or ((2 * bb + sb) / 3)
                    colors[3] = 0xff shl 24 or (((2 * sr + rr) / 3) shl 16) or (((2 * sg + gg) / 3) shl 8) or ((2 * sb + bb) / 3)
                }
                // Pixel i of a block sits at column i&3 and row i>>2. Pixels past the picture's
                // edge in partial blocks are skipped.
                for (i in 0 until 16) {
                    val x = bx * 4 + (i and 3)
                    val y = by * 4 + (i shr 2)
                    if (x >= width || y >= height) continue
                    val color = colors[word ushr (i * 2) and 3]
                    pixels[y * width + x] = when (format) {
                        11 -> color
                        // DXT3 keeps 4 explicit alpha bits per pixel, low nibble first, and *17
                        // spreads 15 to 255.
                        12 -> color and 0xffffff or ((data[at + i / 2].toInt() and 0xff shr ((i and 1) * 4) and 0xf) * 17 shl 24)
                        // DXT5 picks one of the eight alpha levels by the pixel's 3-bit index.
                        13 -> color and 0xffffff or (alphas[((alpha ushr (i * 3)) and 7L).toInt()] shl 24)
                        else -> color
                    }
                }
            }
        } else for (index in 0 until width * height) {
            // The linear formats store blue first.
            val at = offset + index * bpp
            pixels[index] = when (format) {
                // BGRA bytes are reordered into ARGB.
                1 -> data[at + 3].toInt() and 0xff shl 24 or (data[at + 2].toInt() and 0xff shl 16) or (data[at + 1].toInt() and 0xff shl 8) or (data[at].toInt() and 0xff)
                2 -> (0xff shl 24) or (data[at + 2].toInt() and 0xff shl 16) or (data[at + 1].toInt() and 0xff shl 8) or (data[at].toInt() and 0xff)
                // A8L8 repeats byte 0 into grey and takes its alpha from byte 1.
                3 -> (data[at + 1].toInt() and 0xff shl 24) or (data[at].toInt() and 0xff).let { it or (it shl 8) or (it shl 16) }
                else -> (0xff shl 24) or (data[at].toInt() and 0xff).let { it or (it shl 8) or (it shl 16) }
            }
        }
        Picture(width, height, pixels)
    }
    else -> codec.invoke(texture.value.invoke()) as Picture
}

// Picks the 64x64 crop whose four quarters all carry the most detail and mirrors it into a
// 128x128 tile; the detail score comes back with it.
fun findBestPatch(sheet: Picture): Pair<Picture, Float> {
    // The longer edge is scaled to 512 with each side at least 64, so 2048x1024 becomes 512x256
    // and a 64x64 crop always fits.
    val scale = sheet.width.coerceAtLeast(sheet.height)
    val small = resamplePicture(sheet,
        (sheet.width * 512 / scale).coerceAtLeast(64), (sheet.height * 512 / scale).coerceAtLeast(64))
    val patch = 128
    val sw = small.width
    val sh = small.height
    // Brightness, and a summed-area table of its Laplacian.
    val lum = FloatArray(sw * sh) { ((small.pixels[it] shr 16 and 0xff) + (small.pixels[it] shr 8 and 0xff) + (small.pixels[it] and 0xff)) / 3F }
    // integral[y+1][x+1] holds the sum of the absolute Laplacian over rows 0..y and columns 0..x.
    // Border pixels add 0.
    val integral = Array(sh + 1) { DoubleArray(sw + 1) }
    for (y in 0 until sh) { var row = 0.0
        for (x in 0 until sw) {
            if (x in 1 until sw - 1 && y in 1 until sh - 1) {
                val i = y * sw + x
                row += Math.abs(4 * lum[i] - lum[i - 1] - lum[i + 1] - lum[i - sw] - lum[i + sw])
            }
            integral[y + 1][x + 1] = integral[y][x + 1] + row
        } }
    // A rectangle's sum comes from four table lookups in constant time.
    fun area(x: Int, y: Int, w: Int, h: Int): Double {
        return integral[y + h][x + w] - integral[y][x + w] - integral[y + h][x] + integral[y][x]
    }
    var bestX = 0
    var bestY = 0
    // Starting below any score lets the first candidate always win.
    var bestScore = -1.0
    // Every 8th position is tried, and a crop scores its weakest 32x32 quarter, so detail must
    // cover the whole crop.
    if (sh >= patch / 2) for (y in 0..sh - patch / 2 step 8) if (sw >= patch / 2) for (x in 0..sw - patch / 2 step 8) {
        val score = minOf(
            area(x, y, patch / 4, patch / 4),
            area(x + patch / 4, y, patch / 4, patch / 4),
            area(x, y + patch / 4, patch / 4, patch / 4),
            area(x + patch / 4, y + patch / 4, patch / 4, patch / 4))
        if (score > bestScore) { bestScore = score; bestX = x; bestY = y }
    }
    // Maps 0..63 as is and 64..127 back to 63..0, so the 128 tile repeats without seams.
    fun mirror(i: Int) = if (i < patch / 2) i else patch - 1 - i
    // Alpha is forced opaque.
    val out = IntArray(patch * patch) { small.pixels[(bestY + mirror(it / patch)) * sw + bestX + mirror(it % patch)] or (0xff shl 24) }
    return Pair(Picture(patch, patch, out), bestScore.toFloat())
}

/**
 * Box filter that averages each output pixel over the source span [x0, x1) x [y0, y1).
 */
fun resamplePicture(picture: Picture, width: Int, height: Int): Picture {
    val ow = picture.width
    val oh = picture.height
    // The same instance is returned when no resize is needed.
    if (ow == width && oh == height) return picture
    val out = IntArray(width * height)
    for (y in 0 until height) {
        // Spans are at least one pixel, so enlarging repeats pixels. Long math keeps y*oh from
        // overflowing. From 100 to 30, x=0 covers 0..2 and x=1 covers 3..5.
        val y0 = (y.toLong() * oh / height).toInt(); val y1 = ((y + 1L) * oh / height).toInt().coerceAtLeast(y0 + 1)
        for (x in 0 until width) {
            val x0 = (x.toLong() * ow / width).toInt(); val x1 = ((x + 1L) * ow / width).toInt().coerceAtLeast(x0 + 1)
            var r = 0; var g = 0; var b = 0; var a = 0
            for (sy in y0 until y1) for (sx in x0 until x1) {
                val px = picture.pixels[sy * ow + sx]
                a += px ushr 24; r += px shr 16 and 0xff; g += px shr 8 and 0xff; b += px and 0xff
            }
            val n = (x1 - x0) * (y1 - y0)
            // Each channel is the truncated mean.
            out[y * width + x] = (a / n shl 24) or ((r / n) shl 16) or ((g / n) shl 8) or (b / n)
        }
    }
    return Picture(width, height, out)
}

// Scales a picture down so that its longer edge is at most edge.
fun shrinkPicture(picture: Picture, edge: Int): Picture {
    // Neither side drops below 4, so 1000x200 at edge 256 becomes 256x51.
    val longest = picture.width.coerceAtLeast(picture.height)
    if (longest <= edge) return picture
    return resamplePicture(picture, (picture.width * edge / longest).coerceAtLeast(4), (picture.height * edge / longest).coerceAtLeast(4))
}

/**
 * "Desert Tiger!" gives "desert-tiger", and a name with no letters or digits gives "".
 */
fun slugify(name: String) = name.lowercase().replace(Regex("[^a-z0-9]+"), "-").trim('-')

/**
 * Java callers see this as isTexture; the check ignores case and accepts IWi too.
 */
@JvmName("isTexture")
fun isImageName(name: String): Boolean {
    val lower = name.lowercase()
    return lower.endsWith(".iwi") || imageExtensions.any { lower.endsWith(it) }
}

/**
 * "d_urban" gives "D Urban".
 */
fun toWords(name: String): String = name.lowercase().split(Regex("[^a-z0-9]+"))
    .filter { it.isNotEmpty() }.joinToString(" ") { word -> word.replaceFirstChar { it.uppercase() } }

/**
 * Java callers see this as writePicture. The relative path resolves under this directory, whose
 * missing parents are created first.
 */
@JvmName("writePicture")
fun File.write(codec: PictureCodec, value: Picture, relative: String) {
    val file = File(this, relative)
    file.parentFile?.mkdirs()
    codec.invoke(value, file)
}
