// Stand-in for Firebase Cloud Storage (com.google.firebase.storage.FirebaseStorage): objects are files under the app's files
// folder, firebase-storage/<path>.
package com.google.firebase.storage;

import android.app.ActivityThread;

import java.io.File;

public class FirebaseStorage {

    private static FirebaseStorage instance;

    public static synchronized FirebaseStorage getInstance() {
        if (instance == null) {
            instance = new FirebaseStorage();
        }
        return instance;
    }

    public StorageReference getReference() {
        return new StorageReference(this, "");
    }

    File file(String path) {
        return new File(new File(ActivityThread.currentApplication().getFilesDir(), "firebase-storage"), path);
    }
}
