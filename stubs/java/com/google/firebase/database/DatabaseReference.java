// Stand-in for a Firebase Realtime Database location (com.google.firebase.database.DatabaseReference): setValue writes the value,
// as Gson makes it JSON, at this path of the tree FirebaseDatabase keeps; push() gives a new child location with a unique time-ordered key.
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;

public class DatabaseReference {

    // 64 characters in ASCII order, so keys sort as they were made.
    private static final String KEY_CHARS = "-0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ_abcdefghijklmnopqrstuvwxyz";
    private static long lastKeyTime;
    private static int keysThisTime;

    private final FirebaseDatabase database;
    private final String path;

    DatabaseReference(FirebaseDatabase database, String path) {
        this.database = database;
        this.path = path;
    }

    public DatabaseReference child(String pathString) {
        return new DatabaseReference(database, path.isEmpty() ? pathString : path + "/" + pathString);
    }

    /** Key: the time in ms (8 characters), then a count of keys made in the same ms (4 characters). */
    public DatabaseReference push() {
        long now;
        int count;
        synchronized (DatabaseReference.class) {
            now = Math.max(System.currentTimeMillis(), lastKeyTime);
            keysThisTime = now == lastKeyTime ? keysThisTime + 1 : 0;
            lastKeyTime = now;
            count = keysThisTime;
        }
        // Keys here are 12 characters long; Firebase push keys are 20, with 12 random characters
        // after the 8 time ones.
        return child(encode(now, 8) + encode(count, 4));
    }

    private static String encode(long value, int length) {
        char[] chars = new char[length];
        for (int i = length - 1; i >= 0; i--) {
            chars[i] = KEY_CHARS.charAt((int) (value % 64));
            value /= 64;
        }
        return new String(chars);
    }

    public Task<Void> setValue(Object value) {
        synchronized (FirebaseDatabase.class) {
            try {
                File file = database.file();
                JsonObject root = new JsonObject();
                if (file.exists()) {
                    try (Reader in = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8)) {
                        root = new JsonParser().parse(in).getAsJsonObject();
                    }
                }
                String[] names = path.split("/");
                JsonObject parent = root;
                for (int i = 0; i < names.length - 1; i++) {
                    JsonElement next = parent.get(names[i]);
                    if (next == null || !next.isJsonObject()) {
                        next = new JsonObject();
                        parent.add(names[i], next);
                    }
                    parent = next.getAsJsonObject();
                }
                // Gson writes every non-transient field, private ones included, whereas Firebase
                // maps only public fields and getters.
                parent.add(names[names.length - 1], new Gson().toJsonTree(value));
                try (Writer out = new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8)) {
                    new Gson().toJson(root, out);
                }
                // Complete on return; a Firebase write task completes only once the server has the
                // write.
                return new Task<>(null, null);
            } catch (Exception e) {
                return new Task<>(null, e);
            }
        }
    }
}
