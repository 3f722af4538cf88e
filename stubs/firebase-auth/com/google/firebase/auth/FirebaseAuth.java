// Stand-in for Firebase Authentication (com.google.firebase:firebase-auth), which no registry here
// serves. Login only asks for the instance; nothing signs in through it.
package com.google.firebase.auth;

public class FirebaseAuth {

    private static final FirebaseAuth INSTANCE = new FirebaseAuth();

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }
}
