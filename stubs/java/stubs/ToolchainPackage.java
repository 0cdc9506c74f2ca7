// Stand-in for the release package of the toolchain app (com.recomp.toolchain, which cannot be
// had): packs stubs/toolchain the way the build finds it: the manifest at assets/toolchain.json,
// the data archive at assets/data.zip (its digest filled into the manifest), and the tools as
// lib/ARCH/lib{recomp,analyse,llvm}.so. Entries are stored with a fixed time, so the same files
// always give the same bytes (the kit names the package's SHA-256).
package stubs;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Map;
import java.util.TreeMap;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public final class ToolchainPackage {
    public static final String ARCH = "arm64-v8a";

    private ToolchainPackage() {
    }

    /** Writes the package made from the folder (stubs/toolchain) to out. */
    public static File write(File source, File out) throws Exception {
        TreeMap<String, byte[]> data = new TreeMap<>();
        collect(new File(source, "data"), "", data);
        byte[] dataZip = zip(data);
        String manifest = new String(Files.readAllBytes(new File(source, "toolchain.json").toPath()), StandardCharsets.UTF_8)
                .replace("DATA_SHA256", sha256(dataZip));
        TreeMap<String, byte[]> apk = new TreeMap<>();
        apk.put("assets/toolchain.json", manifest.getBytes(StandardCharsets.UTF_8));
        apk.put("assets/data.zip", dataZip);
        for (String tool : new String[]{"recomp", "analyse", "llvm"}) {
            apk.put("lib/" + ARCH + "/lib" + tool + ".so", Files.readAllBytes(new File(source, tool + ".sh").toPath()));
        }
        try (OutputStream o = new FileOutputStream(out)) {
            o.write(zip(apk));
        }
        return out;
    }

    private static String sha256(byte[] bytes) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("SHA-256").digest(bytes)) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    private static void collect(File dir, String prefix, TreeMap<String, byte[]> into) throws IOException {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File f : files) {
            if (f.isDirectory()) {
                collect(f, prefix + f.getName() + "/", into);
            } else {
                into.put(prefix + f.getName(), Files.readAllBytes(f.toPath()));
            }
        }
    }

    private static byte[] zip(TreeMap<String, byte[]> entries) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            for (Map.Entry<String, byte[]> e : entries.entrySet()) {
                ZipEntry entry = new ZipEntry(e.getKey());
                CRC32 crc = new CRC32();
                crc.update(e.getValue());
                entry.setMethod(ZipEntry.STORED);
                entry.setSize(e.getValue().length);
                entry.setCrc(crc.getValue());
                entry.setTimeLocal(java.time.LocalDateTime.of(1980, 1, 1, 0, 0));
                zip.putNextEntry(entry);
                zip.write(e.getValue());
                zip.closeEntry();
            }
        }
        return bytes.toByteArray();
    }
}
