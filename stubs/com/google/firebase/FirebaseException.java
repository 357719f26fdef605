// Stand-in for Firebase (common): FirebaseException, the base of Firebase's checked errors.
package com.google.firebase;

public class FirebaseException extends Exception {
    public FirebaseException(String message) {
        super(message);
    }
}
