// Stand-in for com.google.firebase.database.DatabaseError. The in-memory tree has no failures, so none is ever made.
package com.google.firebase.database;

public final class DatabaseError {
    private DatabaseError() {}
}
