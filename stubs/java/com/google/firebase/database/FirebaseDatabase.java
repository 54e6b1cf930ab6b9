// Stand-in for Firebase Realtime Database (com.google.firebase.database.FirebaseDatabase): the tree is kept as JSON in the app's
// files folder, firebase-database.json, where a run or a test can read it back.
package com.google.firebase.database;

import android.app.ActivityThread;

import java.io.File;

public class FirebaseDatabase {

    private static FirebaseDatabase instance;

    public static synchronized FirebaseDatabase getInstance() {
        if (instance == null) {
            instance = new FirebaseDatabase();
        }
        return instance;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, "");
    }

    File file() {
        return new File(ActivityThread.currentApplication().getFilesDir(), "firebase-database.json");
    }
}
