// Stand-in for Firebase Firestore's FirebaseFirestoreException (not served by any registry here): the
// in-memory store never fails, so none is ever made.
package com.google.firebase.firestore;

public class FirebaseFirestoreException extends Exception {
}
