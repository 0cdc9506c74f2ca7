/*
 * Turns a game library name into one English sentence about its native library file. It takes the
 * first file GameLibraries finds, looks up the kit's title entry for that library, compares the
 * file's statement with the expected ABI and its earlier ones, and gathers the result in a
 * LibraryStatus. The sentence then says whether the file is missing or not needed, where it came
 * from, and whether a rebuild is due.
 */
package R;

import android.content.Context;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

public final class LibraryStatusReporter implements Function1 {
    public final Context context;
    public final String mainLibrary;
    public final boolean mainRequired;

    public LibraryStatusReporter(Context context, String mainLibrary, boolean mainRequired) {
        this.context = context;
        this.mainLibrary = mainLibrary;
        this.mainRequired = mainRequired;
    }

    @Override
    public final Object invoke(Object obj) {
        String library = (String) obj;
        Intrinsics.checkNotNullParameter(library, "library");
        Context context = this.context;
        // No file found leaves libraryStatus null, which later produces the missing or not-needed
        // text.
        File file = (File) CollectionsKt.firstOrNull(GameLibraries.findLibraryFiles(context, library));
        boolean needed = true;
        LibraryStatus libraryStatus = null;
        if (file != null) {
            RecompilerConfig kit = KitBuilder.INSTANCE.loadKit(context);
            ArrayList mods;
            GameManifest modEntry;
            // Without a kit, or a kit with no titles, or no title naming this library, modEntry
            // stays null and so does statementMatches.
            if (kit != null && (mods = kit.titles) != null) {
                Object found;
                Iterator iterator = mods.iterator();
                while (true) {
                    if (!iterator.hasNext()) {
                        found = null;
                        break;
                    }
                    Object next = iterator.next();
                    if (Intrinsics.areEqual(((GameManifest) next).library, library)) {
                        found = next;
                        break;
                    }
                }
                modEntry = (GameManifest) found;
            } else {
                modEntry = null;
            }
            String statement = GameLibraries.readStatement(context, library, file);
            boolean builtHere = file.equals(GameLibraries.getLibraryFile(context, library));
            Boolean statementMatches = null;
            String expectedAbi;
            if (modEntry != null) {
                expectedAbi = modEntry.expectedAbi;
            } else {
                expectedAbi = null;
            }
            if (modEntry != null) {
                boolean matches;
                // A statement matches when it equals expectedAbi or appears in earlierAbis; a null
                // statement equals only a null expectedAbi.
                if (!Intrinsics.areEqual(statement, modEntry.expectedAbi)) {
                    matches = CollectionsKt.contains(modEntry.earlierAbis, statement);
                } else {
                    matches = true;
                }
                statementMatches = Boolean.valueOf(matches);
            }
            libraryStatus = new LibraryStatus(builtHere, statement, expectedAbi, statementMatches, GameLibraries.isRefused(context, file));
        }
        // needed is false only for the main library when it is not required, and only the missing
        // case reads it; for example library mp equal to mainLibrary, with mainRequired false and
        // no file, gives libmpgame.so not needed (no title update added).
        if (library.equals(this.mainLibrary) && !this.mainRequired) {
            needed = false;
        }
        String libraryName = "lib" + library + "game.so";
        String description;
        if (libraryStatus == null) {
            description = libraryName + (needed ? " is MISSING" : " not needed (no title update added)");
        } else {
            String origin;
            if (libraryStatus.builtHere) {
                origin = "was built on this device";
            } else {
                origin = "is in the package";
            }
            String statementText = libraryStatus.statement;
            if (statementText == null) {
                statementText = "with no statement this app can read";
            } else {
                statementText = "for ".concat(GameLibraries.shortHash(statementText));
            }
            String expected = libraryStatus.expectedAbi;
            String expectedShort;
            if (expected != null) {
                expectedShort = GameLibraries.shortHash(expected);
            } else {
                expectedShort = null;
            }
            Boolean statementMatches = libraryStatus.statementMatches;
            // The suffix is empty when no title entry was found. Otherwise a refused file calls
            // for a rebuild even if its statement matches, a match gives the takes wording, and a
            // mismatch names the short expected hash.
            description = libraryName + " " + origin + " " + statementText + (statementMatches == null ? "" : libraryStatus.refused ? ", which the runtime refused: a rebuild is due" : statementMatches.booleanValue() ? ", which this app takes" : ", not the " + expectedShort + " this app takes: a rebuild is due");
        }
        return description;
    }
}
