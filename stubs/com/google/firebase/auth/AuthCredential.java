// Stand-in for com.google.firebase.auth.AuthCredential (Firebase Auth): what signInWithCredential takes.
package com.google.firebase.auth;

public abstract class AuthCredential {
    AuthCredential() {}
}
