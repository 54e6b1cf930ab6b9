// Stand-in for a Firebase Cloud Storage object reference (com.google.firebase.storage.StorageReference): bytes kept by path in
// FirebaseStorage's folder; getBytes fails for a missing object or one over the given limit.
package com.google.firebase.storage;

import com.google.android.gms.tasks.Task;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class StorageReference {

    private final FirebaseStorage storage;
    private final String path;

    StorageReference(FirebaseStorage storage, String path) {
        this.storage = storage;
        this.path = path;
    }

    public StorageReference child(String pathString) {
        return new StorageReference(storage, path.isEmpty() ? pathString : path + "/" + pathString);
    }

    public Task<byte[]> getBytes(long maxDownloadSizeBytes) {
        File file = storage.file(path);
        try {
            if (!file.isFile()) {
                // Failures here are plain IOExceptions; Firebase's getBytes fails with a
                // StorageException that carries an error code.
                throw new FileNotFoundException("Object does not exist at location: " + path);
            }
            if (file.length() > maxDownloadSizeBytes) {
                throw new IOException("Object " + path + " is " + file.length() + " bytes, over the limit of " + maxDownloadSizeBytes);
            }
            byte[] bytes = new byte[(int) file.length()];
            try (DataInputStream in = new DataInputStream(new FileInputStream(file))) {
                in.readFully(bytes);
            }
            return new Task<>(bytes, null);
        } catch (IOException e) {
            return new Task<>(null, e);
        }
    }

    public UploadTask putBytes(byte[] bytes) {
        File file = storage.file(path);
        file.getParentFile().mkdirs();
        // The write is done before putBytes returns; Firebase uploads in the background and
        // completes the task later.
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(bytes);
            return new UploadTask(null);
        } catch (IOException e) {
            return new UploadTask(e);
        }
    }
}
