/*
 * Reads and writes a small properties file shared between processes. Every access goes through
 * withFileLock, which first makes the threads of this process wait their turn and then takes an
 * exclusive lock on a separate lock file. get loads under that lock. set hands a one-key map to
 * UpdateJob kind 13, which calls writeAll, and writeAll calls update. update rewrites the whole
 * file through a temporary file and a rename, so a reader sees either the old file or the new one.
 */
package R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.UncheckedIOException;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

/**
 * The install places (game folder and disc images) in a properties file. Every read and write
 * holds a lock on "<file>.lock", so the launcher and the game process never see a half-written
 * file.
 */
public final class PropertyStore {
    /** The keys that once lived in the shared preferences and migrate from there. */
    public static final List<String> ALLOWED_KEYS = Arrays.asList("gameDirectory", "discImage", "installDiscImage", "chosenImage");

    public final File file;

    public PropertyStore(File file) {
        this.file = file;
    }

    /** The stored properties; a missing or unreadable file gives none. */
    public Properties load() {
        Properties properties = new Properties();
        // A missing file and a read error both give an empty Properties, so a caller cannot tell
        // them apart.
        if (file.isFile()) {
            try (FileInputStream in = new FileInputStream(file)) {
                properties.load(in);
            } catch (IOException ignored) {
            }
        }
        return properties;
    }

    /** Runs block while this process holds the file lock, and returns what it returns. */
    public Object withFileLock(Function0 block) {
        // The file lock guards against other processes. Within one JVM, a second overlapping lock
        // on the same file throws OverlappingFileLockException, so threads, even of separate
        // PropertyStore instances, first queue on the class monitor.
        synchronized (PropertyStore.class) {
            File parent = file.getParentFile();
            if (parent != null) {
                // Creating the folder lets both the lock file and the properties file be created
                // in a fresh directory.
                parent.mkdirs();
            }
            // The lock is on a separate ".lock" file because update replaces the data file by
            // renaming; a lock on the old data file would not cover its replacement. Closing the
            // resources releases the lock once block returns or throws.
            try (RandomAccessFile lockFile = new RandomAccessFile(new File(file.getPath() + ".lock"), "rw");
                 FileChannel channel = lockFile.getChannel();
                 FileLock ignored = channel.lock()) {
                return block.invoke();
            } catch (IOException e) {
                // A failure to open or lock the lock file reaches the caller unchecked.
                throw new UncheckedIOException(e);
            }
        }
    }

    /** The value of key, or "" when it is not set. */
    public String get(String key) {
        // Loading under the lock keeps this read from overlapping another process's write.
        String value = ((Properties) withFileLock(this::load)).getProperty(key);
        return value == null ? "" : value;
    }

    /** Stores value under key; an empty value removes the key. */
    public void set(String key, String value) {
        // The boolean from writeAll is not passed back to the caller.
        withFileLock(new UpdateJob(this, 13, java.util.Collections.singletonMap(key, value)));
    }

    /** Applies values (an empty value removes its key); call under the lock. */
    public boolean writeAll(Map<String, String> values) {
        return update(properties -> {
            for (Map.Entry<String, String> entry : values.entrySet()) {
                // Null and empty both remove the key: {"discImage": ""} deletes discImage from the
                // file.
                if (entry.getValue() == null || entry.getValue().length() == 0) {
                    properties.remove(entry.getKey());
                } else {
                    properties.setProperty(entry.getKey(), entry.getValue());
                }
            }
            return kotlin.Unit.INSTANCE;
        });
    }

    /**
     * Loads, changes and writes the properties back through a ".part" file that replaces the old
     * one; call under the lock. False when the file cannot be written.
     */
    public boolean update(Function1<Properties, ?> change) {
        // The file is read again here, so changes another process made before the lock was taken
        // are kept rather than overwritten.
        Properties properties = load();
        change.invoke(properties);
        File part = new File(file.getPath() + ".part");
        try (FileOutputStream out = new FileOutputStream(part)) {
            properties.store(out, null);
        } catch (IOException e) {
            // The partial .part file is removed, and the existing file is left as it was.
            part.delete();
            return false;
        }
        // The result is that of the rename; the old file is replaced in one step.
        return part.renameTo(file);
    }
}
