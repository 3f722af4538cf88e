// Stand-in for Firebase Authentication's phone provider (firebase-auth is not served here): only the
// two types that Login declares as fields.
package com.google.firebase.auth;

public class PhoneAuthProvider {

    public abstract static class OnVerificationStateChangedCallbacks {
    }

    public static class ForceResendingToken {
    }
}
