package R;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

// The pause menu's stats patches (J14) as MenuAction builds them: a reference to StatsPatcher
// run on the save folder, editing only its stats files.
public class StatsPatchTest {
    @Rule
    public TemporaryFolder saves = new TemporaryFolder();

    @Test
    public void maxRankAndPrestigeEditTheStatsFilesOnly() throws IOException {
        File stats = saves.newFile("mpdata");
        Files.write(stats.toPath(), new byte[8192]);
        File other = saves.newFile("config.cfg");
        Files.write(other.toPath(), new byte[8192]);

        FileTransform maxRank = new FileTransform(1, StatsPatcher.INSTANCE, StatsPatcher.class, "maxRank", "maxRank(Ljava/io/File;)I", 0);
        assertEquals(1, maxRank.invoke(saves.getRoot()));
        ByteBuffer data = ByteBuffer.wrap(Files.readAllBytes(stats.toPath())).order(ByteOrder.LITTLE_ENDIAN);
        assertEquals(2516000, data.getInt(2056));
        assertArrayEquals(new byte[8192], Files.readAllBytes(other.toPath()));

        // Prestige counts 0..10 and wraps.
        FileTransform prestige = new FileTransform(1, StatsPatcher.INSTANCE, StatsPatcher.class, "prestigeUp", "prestigeUp(Ljava/io/File;)I", 2);
        prestige.invoke(saves.getRoot());
        assertEquals(1, ByteBuffer.wrap(Files.readAllBytes(stats.toPath())).order(ByteOrder.LITTLE_ENDIAN).getInt(2064));
    }

    @Test
    public void aStatsFileTooShortForTheEditIsLeftAlone() throws IOException {
        File stats = saves.newFile("mpdata_1");
        Files.write(stats.toPath(), new byte[100]);
        FileTransform maxRank = new FileTransform(1, StatsPatcher.INSTANCE, StatsPatcher.class, "maxRank", "maxRank(Ljava/io/File;)I", 0);
        assertEquals(0, maxRank.invoke(saves.getRoot()));
        assertArrayEquals(new byte[100], Files.readAllBytes(stats.toPath()));
    }
}
