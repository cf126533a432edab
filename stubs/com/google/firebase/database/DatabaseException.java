// Stand-in for com.google.firebase.database.DatabaseException: the error a refused write fails with.
package com.google.firebase.database;

public class DatabaseException extends RuntimeException {
    public DatabaseException(String message) {
        super(message);
    }
}
