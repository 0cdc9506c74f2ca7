/*
 * Runs one of many small routines, chosen by the kind number fixed at construction, through either
 * a one-argument or a two-argument invoke. The two-argument routines record a percentage in
 * DiscVerifier.hashState, write a Picture to a PNG file, or patch little-endian ints, single bytes
 * and bit flags in a byte array at fixed offsets from a caller-supplied base. The one-argument
 * routines decode image bytes into a Picture, format strings and bytes, filter files, build labels
 * and pull details out of throwables. The only shared state is the static fields they read or
 * write, so calls need no particular order.
 */
package app.render

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import R.BuildSettings
import R.CrashTraceParser
import R.DiscVerifier
import R.DriverChoice
import R.FileRef
import R.Picture
import R.SettingsException
import R.ValueKind
import java.io.File
import java.io.FileOutputStream
import java.util.Locale
import java.util.regex.Pattern

// Several small callbacks in one class; kind selects which one runs.
class PictureCodec(
    val kind: Int,
) : (Any?) -> Any?, (Any?, Any?) -> Any? {
    /**
     * Dispatches on kind; any kind without a branch here falls to the final else.
     */
    override fun invoke(
        first: Any?,
        second: Any?,
    ): Any? {
        when (kind) {
            16 -> {
                val base = first as Long
                val total = second as Long
                // Multiplying by 100 before dividing keeps the integer percentage exact: base 50
                // and total 200 give 5000 / 200 = 25. A total of zero throws ArithmeticException.
                DiscVerifier.hashState = (base * 100 / total).toInt()
                return Unit
            }
            9 -> {
                val picture = first as Picture
                val file = second as File
                val config = Bitmap.Config.ARGB_8888
                // The picture's pixels must hold width times height ARGB ints in row order, or
                // createBitmap throws.
                val bitmap = Bitmap.createBitmap(picture.pixels, picture.width, picture.height, config)
                // PNG is lossless, so the quality argument of 100 has no effect; use closes the
                // stream even if compress fails.
                FileOutputStream(file).use { out -> bitmap.compress(Bitmap.CompressFormat.PNG, 100, out) }
                bitmap.recycle()
                return Unit
            }
            11 -> {
                // replaces the little-endian int at base + 2064 with (value + 1) % 11
                val data = first as ByteArray
                val base = second as Int
                val offset = base + 2064
                // Masking each byte with 255 stops sign extension, so byte 0xFF adds 255 rather
                // than -1 to the assembled int.
                val byte0 = data[offset].toInt() and 255
                val low = (data[offset + 1].toInt() and 255) shl 8 or byte0
                val byte2 = (data[offset + 2].toInt() and 255) shl 16
                val byte3 = (data[offset + 3].toInt() and 255) shl 24
                // Bytes 0A 00 00 00 read as 10, become 11 % 11 = 0 and are written back as 00 00
                // 00 00; a stored 3 becomes 4.
                val next = ((low or byte2 or byte3) + 1) % 11
                var index = 0
                while (index < 4) {
                    val target = offset + index
                    // Shifting right by 0, 8, 16 and 24 bits and keeping the low 8 writes the int
                    // least significant byte first.
                    val shifted = next ushr (index * 8)
                    data[target] = shifted.toByte()
                    index++
                }
                return Unit
            }
            13 -> {
                // stores 2516000 as a little-endian int at base + 2056
                val data = first as ByteArray
                val base = second as Int
                val value: Int = 2516000
                var index = 0
                while (index < 4) {
                    val target = base + 2056 + index
                    val shifted = value ushr (index * 8)
                    // toByte keeps only the low 8 bits of each shifted value.
                    data[target] = shifted.toByte()
                    index++
                }
                return Unit
            }
            12 -> {
                val data = first as ByteArray
                val base = second as Int
                val entries = BuildSettings.slotEntries
                var i = 0
                // entries are triples of (slot, byte value, int value)
                while (i + 2 < 1440) {
                    val valueIndex = i + 1
                    val slot = entries[i].toInt()
                    val wordIndex = i + 2
                    val byteValue = entries[valueIndex].toInt()
                    val word = entries[wordIndex].toInt()
                    // For slot 5 this writes byteValue + 1 at base + 3648 and the int at base +
                    // 4175 through base + 4178.
                    data[base + 3643 + slot] = (byteValue + 1).toByte()
                    val wordOffset = (base + 4155) + slot * 4
                    var k = 0
                    while (k < 4) {
                        val target = wordOffset + k
                        val shifted = word ushr (k * 8)
                        data[target] = shifted.toByte()
                        k++
                    }
                    i = i + 3
                }
                // the remaining tables list bit numbers to set in three bitfields
                val bits6631 = BuildSettings.bitsAt6631
                var n = 0
                while (n < 571) {
                    val bit = bits6631[n]
                    val pos = base + 6631 + bit / 8
                    val shift = bit % 8
                    // Bit 13 lands in byte base + 6631 + 1 with mask 1 shl 5 = 0x20; OR only sets
                    // bits, so flags already set stay set.
                    data[pos] = (data[pos].toInt() or (1 shl shift)).toByte()
                    n++
                }
                val bits6503 = BuildSettings.bitsAt6503
                var m = 0
                while (m < 303) {
                    val bit = bits6503[m]
                    val pos = base + 6503 + bit / 8
                    val shift = bit % 8
                    data[pos] = (data[pos].toInt() or (1 shl shift)).toByte()
                    m++
                }
                val bits6759 = BuildSettings.bitsAt6759
                var j = 0
                while (j < 26) {
                    val bit = bits6759[j]
                    val pos = base + 6759 + bit / 8
                    val shift = bit % 8
                    data[pos] = (data[pos].toInt() or (1 shl shift)).toByte()
                    j++
                }
                return Unit
            }
            else -> {
                // The casts are checked, so a non-Long argument throws before Unit is returned.
                first as Long
                second as Long
                return Unit
            }
        }
    }

    override fun invoke(input: Any?): Any? {
        when (kind) {
            8 -> {
                val data = input as ByteArray
                val bitmap = BitmapFactory.decodeByteArray(data, 0, data.size)
                // decodeByteArray returns null for bytes it cannot decode, which becomes a
                // SettingsException with code 0.
                if (bitmap == null) {
                    throw SettingsException("not a picture", 0)
                }
                val pixels = IntArray(bitmap.width * bitmap.height)
                // A stride equal to the width copies rows back to back into the array.
                bitmap.getPixels(pixels, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height)
                val picture = Picture(bitmap.width, bitmap.height, pixels)
                // The pixels were copied into a separate array, so the bitmap's native memory can
                // be freed before returning.
                bitmap.recycle()
                return picture
            }
            3 -> {
                val text = input as String
                // Only the first character is uppercased, with Locale.ROOT so the result does not
                // depend on the device language: "abc" gives "Abc", and an empty string is
                // returned unchanged.
                if (text.length > 0) {
                    val initial = text[0].toString().uppercase(Locale.ROOT)
                    val sb = StringBuilder()
                    sb.append(initial)
                    sb.append(text.substring(1))
                    return sb.toString()
                }
                return text
            }
            4 -> {
                val literal = input as String
                // Quoting makes the text match literally, so "a.b" matches only a dot, not any
                // character.
                return Pattern.quote(literal)
            }
            2 -> {
                val alpha = input as Int
                // The alpha argument should be 0 to 255; the red, green and blue parts stay fixed.
                return Color.argb(alpha, 11, 18, 32)
            }
            5 -> {
                val pair = input as Pair<*, *>
                // Returns the pair's first element as a Comparable, for use as a sort key.
                return pair.first as Comparable<*>?
            }
            6 -> {
                val pair = input as Pair<*, *>
                return pair.second as Comparable<*>?
            }
            7 -> {
                // Formatting a Byte with %x adds 256 to negative values, so -1 gives "ff" and 10
                // gives "0a", always two lowercase digits.
                val hex = String.format(Locale.US, "%02x", input as Byte)
                return hex
            }
            10 -> {
                val hex = String.format(Locale.US, "%02x", input as Byte)
                return hex
            }
            15 -> {
                val hex = String.format(Locale.US, "%02x", input as Byte)
                return hex
            }
            14 -> {
                val file = input as File
                val isFile = file.isFile
                var matches = false
                if (isFile) {
                    val name = file.name
                    // Matches regular files named exactly "mpdata" or starting with "mpdata_":
                    // "mpdata_2" passes, "mpdata2" does not, and directories are always rejected.
                    matches = if (name == "mpdata" ||
                        file.name.startsWith("mpdata_")
                    ) {
                        true
                    } else {
                        false
                    }
                    return matches
                }
                return matches
            }
            17 -> {
                val inventoryEntry = input as Map.Entry<*, *>
                val key = inventoryEntry.key as String?
                val value = inventoryEntry.value as Pair<*, *>
                // Produces one tab-separated line of key, first pair value and the ValueKind name;
                // a null key appears as "null".
                return key + "\t" + value.first + "\t" + (value.second as ValueKind).name
            }
            19 -> {
                val e = input as Throwable
                val message = e.message
                // A throwable without a message yields an empty string rather than null.
                return message ?: ""
            }
            27 -> {
                val match = CrashTraceParser.FRAME_REGEX.find(input as String)
                // Returns the first match found anywhere in the text, or null when nothing
                // matches.
                return if (match != null) match.value else null
            }
            21 -> {
                val t = input as Throwable
                // A null message is printed as "null" after the class name.
                return t.javaClass.name + ": " + t.message
            }
            26 -> {
                val driverChoice = input as DriverChoice
                val entryName = driverChoice.entryName()
                val suffixBuilder = StringBuilder()
                suffixBuilder.append(", known good")
                val suffix = if (driverChoice.knownGood) suffixBuilder.toString() else ""
                val detailsBuilder = StringBuilder()
                detailsBuilder.append(" (")
                detailsBuilder.append(driverChoice.score)
                detailsBuilder.append(suffix)
                detailsBuilder.append(')')
                val details = detailsBuilder.toString()
                // A choice with score 87 renders as the entry name followed by " (87, known
                // good)", or " (87)" when knownGood is false.
                return entryName + details
            }
            20 -> {
                val error = input as Throwable
                val cause = error.cause
                // A throwable listed as its own cause yields null, so a caller walking the cause
                // chain stops instead of revisiting the same object.
                if (cause != null && cause !== error) {
                    return cause
                }
                return null
            }
            18 -> {
                val error = input as Throwable
                val cause = error.cause
                if (cause != null && cause !== error) {
                    return cause
                }
                return null
            }
            23 -> {
                val ref = input as FileRef
                // The non-null assertion throws NullPointerException when the ref has no info.
                val label = ref.info!!.name
                return label
            }
            24 -> {
                val number = input as Int
                val sb = StringBuilder()
                sb.append("Compatibility Pack ")
                sb.append(number)
                // Number 3 gives "Compatibility Pack 3".
                return sb.toString()
            }
            22 -> {
                val ref = input as FileRef
                val excluded = ref.info!!.flag
                // Returns true when the info flag is false.
                return !excluded
            }
            28 -> {
                val hex = String.format(Locale.US, "%02x", input as Byte)
                return hex
            }
            else -> {
                val hex = String.format(Locale.US, "%02x", input as Byte)
                return hex
            }
        }
    }
}
