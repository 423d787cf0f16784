/*
 * Stand-in for Firebase Realtime Database (a server that cannot be reached here): the database is a
 * JSON tree read from the local file that the system property "firebase.database.file" names.
 */
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class DatabaseReference {
    private final String file;

    DatabaseReference(String file) {
        this.file = file;
    }

    /** Reads the tree once and hands it to the listener on the main thread, as the real client does. */
    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            DataSnapshot snapshot;
            try {
                String json = new String(Files.readAllBytes(new File(file).toPath()), StandardCharsets.UTF_8);
                snapshot = new DataSnapshot(new JSONObject(json));
            } catch (Exception e) {
                listener.onCancelled(new DatabaseError(e.toString()));
                return;
            }
            listener.onDataChange(snapshot);
        });
    }
}
