/*
 * Writes an object with Java serialization into a private app file named by the key, and reads it
 * back. Every object in the graph must be Serializable.
 */
package chaser.app.util;

import android.content.Context;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Saves a serializable object in the app's private files under a key, and reads it back.
 */
public class InternalStorage {

    public static void writeObject(Context context, String key, Object object) throws IOException {
        // MODE_PRIVATE overwrites any file already saved under this key.
        FileOutputStream fos = context.openFileOutput(key, Context.MODE_PRIVATE);
        ObjectOutputStream oos = new ObjectOutputStream(fos);
        oos.writeObject(object);
        // Closing the object stream flushes it and closes the file stream beneath it.
        oos.close();
    }

    public static Object readObject(Context context, String key) throws IOException,
            ClassNotFoundException {
        // When nothing was saved under the key this throws FileNotFoundException, which is an
        // IOException.
        FileInputStream fis = context.openFileInput(key);
        ObjectInputStream ois = new ObjectInputStream(fis);
        try {
            return ois.readObject();
        } finally {
            ois.close();
        }
    }
}
