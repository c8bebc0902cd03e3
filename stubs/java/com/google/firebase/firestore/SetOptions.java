// Stand-in for Firebase Firestore's SetOptions (not served by any registry here): the one option the app
// uses, merge(), which makes set() keep the stored fields it does not name.
package com.google.firebase.firestore;

public class SetOptions {
    private SetOptions() {
    }

    public static SetOptions merge() {
        return new SetOptions();
    }
}
