// Stand-in for com.google.firebase.FirebaseTooManyRequestsException (Firebase Common): requests throttled.
package com.google.firebase;

public class FirebaseTooManyRequestsException extends FirebaseException {
    public FirebaseTooManyRequestsException(String message) { super(message); }
}
