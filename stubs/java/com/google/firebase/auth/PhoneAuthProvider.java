// Stand-in for Firebase phone sign-in, a sign-in service that can't be had here. verifyPhoneNumber "sends" a
// six-digit code: it is kept in lastCode (where a test or the launcher reads it, as a person reads the SMS) and
// onCodeSent is called on the main looper; the credential carries the code typed.
package com.google.firebase.auth;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.TimeUnit;

public class PhoneAuthProvider {

    public static String lastCode;
    static final Map<String, String[]> sent = new HashMap<>();
    private static final PhoneAuthProvider instance = new PhoneAuthProvider();

    public static PhoneAuthProvider getInstance() {
        return instance;
    }

    public void verifyPhoneNumber(String phoneNumber, long timeout, TimeUnit unit, Activity activity,
                                  final OnVerificationStateChangedCallbacks callbacks) {
        final String code = String.format("%06d", new Random().nextInt(1000000));
        final String verificationId = "verification-" + sent.size();
        sent.put(verificationId, new String[]{phoneNumber, code});
        lastCode = code;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callbacks.onCodeSent(verificationId, new ForceResendingToken());
            }
        });
    }

    public static PhoneAuthCredential getCredential(String verificationId, String code) {
        return new PhoneAuthCredential(verificationId, code);
    }

    public static class ForceResendingToken {
    }

    public abstract static class OnVerificationStateChangedCallbacks {
        public abstract void onVerificationCompleted(PhoneAuthCredential credential);

        public abstract void onVerificationFailed(com.google.firebase.FirebaseException e);

        public void onCodeSent(String verificationId, ForceResendingToken token) {
        }
    }
}
