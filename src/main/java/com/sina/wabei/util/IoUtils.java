/*
 * Closes streams and stores, reads and deletes Java-serialized objects in files at the root of
 * external storage. writeObject and readObject are paired by file name. Each reports failures by
 * printing the stack trace rather than throwing, so callers see only a missing file or a null
 * result.
 */
package com.sina.wabei.util;

import android.os.Environment;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;

public class IoUtils {
    /**
     * Null array entries are skipped and only IOException is swallowed; other exceptions from
     * close still propagate.
     */
    public static void closeQuietly(Closeable... streams) {
        if (streams != null)
            for (int i = 0; i < streams.length; i++) {
                try {
                    if (streams[i] != null) {
                        streams[i].close();
                    }
                } catch (IOException ignored) {
                }
            }
    }

    public static void writeObject(String fileName, Object obj) {
        File sdDir = Environment.getExternalStorageDirectory();
        File file = new File(sdDir, fileName);
        FileOutputStream fos = null;
        ObjectOutputStream oos = null;
        try {
            // An existing file with the same name is overwritten.
            fos = new FileOutputStream(file);
            oos = new ObjectOutputStream(fos);
            oos.writeObject(obj);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fos != null)
                try {
                    fos.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            if (oos != null)
                try {
                    oos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
        }
    }

    public static void deleteFile(String fileName) {
        try {
            File sdDir = Environment.getExternalStorageDirectory();
            File file = new File(sdDir, fileName);
            // A missing file is not an error, and the result of delete is ignored.
            if (file.exists())
                file.delete();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static Object readObject(String fileName) {
        File sdDir = Environment.getExternalStorageDirectory();
        File file = new File(sdDir, fileName);
        FileInputStream fis = null;
        ObjectInputStream ois = null;
        Object obj = null;
        try {
            fis = new FileInputStream(file);
            // The file lies on shared storage: only the app's own model classes are read back.
            ois = new ObjectInputStream(fis) {
                @Override
                protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
                    // The check applies to every class in the stream, including field types. So a
                    // model holding, for example, a java.util.ArrayList fails with
                    // InvalidClassException, and readObject returns null.
                    if (!desc.getName().startsWith("com.sina.wabei.model.")) {
                        throw new InvalidClassException(desc.getName(), "not a model class");
                    }
                    return super.resolveClass(desc);
                }
            };
            obj = ois.readObject();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fis != null)
                try {
                    fis.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            if (ois != null)
                try {
                    ois.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
        }
        // The result is null when the file is missing or unreadable, or holds a class outside the
        // model package.
        return obj;
    }
}
