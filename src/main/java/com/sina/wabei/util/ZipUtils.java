/*
 * Extracts a zip archive into a directory, streaming each entry through one shared buffer and
 * keeping every written path inside that directory.
 */
package com.sina.wabei.util;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ZipUtils {

    /**
     * Extracts the zip into destDir and returns the files written. Directory entries are created
     * but not listed; a null filter extracts every file. An entry that would land outside destDir
     * fails the whole extraction.
     */
    public static List<File> unzip(File zipFile, String destDir, FilenameFilter filter) throws IOException {
        List<File> files = new ArrayList<>();
        File dest = new File(destDir);
        if (!dest.exists() && !dest.mkdirs()) {
            throw new IOException("cannot create " + destDir);
        }
        // The trailing separator makes the prefix check exact: with destDir /a/out, an entry
        // resolving to /a/outside is refused instead of passing a bare prefix test.
        String destPath = dest.getCanonicalPath() + File.separator;
        ZipInputStream zis = null;
        try {
            zis = new ZipInputStream(new BufferedInputStream(new FileInputStream(zipFile)));
            byte[] buffer = new byte[8192];
            ZipEntry entry;
            while ((entry = zis.getNextEntry()) != null) {
                File out = new File(dest, entry.getName());
                // Canonical paths resolve entries such as ../x, so these are caught before
                // anything is written.
                if (!out.getCanonicalPath().startsWith(destPath)) {
                    throw new IOException("zip entry outside target dir: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    out.mkdirs();
                    continue;
                }
                File parent = out.getParentFile();
                // The filter sees the entry's target directory and file name; a rejected entry is
                // skipped, and getNextEntry moves past its data.
                if (filter != null && !filter.accept(parent, out.getName())) {
                    continue;
                }
                if (!parent.exists()) {
                    parent.mkdirs();
                }
                // An existing file at that path is overwritten.
                OutputStream os = new FileOutputStream(out);
                try {
                    int len;
                    // The read stops at the end of the current entry, not at the end of the
                    // archive.
                    while ((len = zis.read(buffer)) != -1) {
                        os.write(buffer, 0, len);
                    }
                } finally {
                    IoUtils.closeQuietly(os);
                }
                // Files are listed in archive order.
                files.add(out);
            }
        } finally {
            IoUtils.closeQuietly(zis);
        }
        return files;
    }
}
