// Stand-in for com.google.firebase.auth.FirebaseUser (Firebase Auth): a user signed in by phone.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;

public class FirebaseUser {
    private final String uid;
    private final String phoneNumber;

    FirebaseUser(String uid, String phoneNumber) {
        this.uid = uid;
        this.phoneNumber = phoneNumber;
    }

    public String getUid() { return uid; }

    public String getPhoneNumber() { return phoneNumber; }

    public Task<Void> delete() { return FirebaseAuth.getInstance().deleteUser(this); }
}
