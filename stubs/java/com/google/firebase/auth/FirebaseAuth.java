// Stand-in for Firebase Auth (a sign-in service): signs in when the credential's code is the one sent for its
// verification id; the user's id is derived from the phone number.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseException;

public class FirebaseAuth {

    private static final FirebaseAuth instance = new FirebaseAuth();

    public static FirebaseAuth getInstance() {
        return instance;
    }

    public Task<AuthResult> signInWithCredential(PhoneAuthCredential credential) {
        String[] sent = PhoneAuthProvider.sent.get(credential.verificationId);
        if (sent == null || !sent[1].equals(credential.code)) {
            return Tasks.forException(new FirebaseException("The verification code is invalid."));
        }
        return Tasks.forResult(new AuthResult(new FirebaseUser("uid" + sent[0].replaceAll("\\D", ""))));
    }
}
