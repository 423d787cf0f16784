/*
 * Stand-in for Firebase Realtime Database (a server that cannot be reached here): the database is a
 * JSON tree read from the local file that the system property "firebase.database.file" names.
 */
package com.google.firebase.database;

public class FirebaseDatabase {
    public static FirebaseDatabase getInstance() {
        return new FirebaseDatabase();
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(System.getProperty("firebase.database.file", "firebase-database.json"));
    }
}
