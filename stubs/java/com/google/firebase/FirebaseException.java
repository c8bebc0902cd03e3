// Stand-in for Firebase's base exception (Firebase is not served here): a plain Exception with a message.
package com.google.firebase;

public class FirebaseException extends Exception {
    public FirebaseException(String message) {
        super(message);
    }
}
