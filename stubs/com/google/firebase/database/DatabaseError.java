/*
 * Stand-in for Firebase Realtime Database (a server that cannot be reached here): the database is a
 * JSON tree read from the local file that the system property "firebase.database.file" names.
 */
package com.google.firebase.database;

public class DatabaseError {
    private final String message;

    DatabaseError(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        return message;
    }
}
