/*
 * Stand-in for Firebase Realtime Database (a server that cannot be reached here): the database is a
 * JSON tree read from the local file that the system property "firebase.database.file" names.
 */
package com.google.firebase.database;

public interface ValueEventListener {
    void onDataChange(DataSnapshot snapshot);

    void onCancelled(DatabaseError error);
}
