// Stand-in for com.google.firebase.FirebaseNetworkException (Firebase Common): a network failure.
package com.google.firebase;

public class FirebaseNetworkException extends FirebaseException {
    public FirebaseNetworkException(String message) { super(message); }
}
