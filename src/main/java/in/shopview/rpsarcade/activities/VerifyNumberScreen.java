/*
 * Runs phone-number sign-in in two steps. Starting the screen asks for a code to be sent to the
 * number with +91 in front. Then a successful sign-in saves the user id and finishes, whether the
 * code was typed in or confirmed on the device. The callbacks keep the verification id that a
 * typed code needs, so onCodeSent must run before onVerifyClick can do anything. The progress
 * dialog covers each wait and is dismissed by the callback that ends it.
 */
package in.shopview.rpsarcade.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseException;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.PhoneAuthCredential;
import com.google.firebase.auth.PhoneAuthProvider;

import in.shopview.rpsarcade.R;
import in.shopview.rpsarcade.utilities.CustomDialog;
import in.shopview.rpsarcade.utilities.GlobalMethods;

import java.util.concurrent.TimeUnit;

/**
 * Confirms the mobile number (extra mobileNumber, without the country code) with the one-time code that phone
 * sign-in sends to it. On success the signed-in user's id is saved in prefs "firebaseAuthId" and RESULT_OK is
 * returned.
 */
public class VerifyNumberScreen extends AppCompatActivity {

    private EditText edt_otp;
    private TextView txt_number;
    private String mobileNumber;
    /**
     * Null until the code is sent; a typed code is paired with it to make the credential.
     */
    private String verificationId;
    private CustomDialog customDialog;

    /**
     * Answers to the request made in onCreate. Failure and code-sent each hide the progress
     * dialog; the auto-completed case goes straight to sign-in, which manages the dialog itself.
     */
    private final PhoneAuthProvider.OnVerificationStateChangedCallbacks callbacks = new PhoneAuthProvider.OnVerificationStateChangedCallbacks() {
        @Override
        public void onVerificationCompleted(@NonNull PhoneAuthCredential credential) {
            // the code was read on the device without the user typing it
            signIn(credential);
        }

        @Override
        public void onVerificationFailed(@NonNull FirebaseException e) {
            customDialog.dismiss();
            GlobalMethods.showToast(VerifyNumberScreen.this, "Verification failed. " + e.getMessage());
        }

        @Override
        public void onCodeSent(@NonNull String id, @NonNull PhoneAuthProvider.ForceResendingToken token) {
            customDialog.dismiss();
            verificationId = id;
            GlobalMethods.showToast(VerifyNumberScreen.this, "Code sent to +91 " + mobileNumber);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verify_number_screen);

        edt_otp = findViewById(R.id.edt_otp);
        txt_number = findViewById(R.id.txt_number);
        customDialog = new CustomDialog(this);

        mobileNumber = getIntent().getExtras().getString("mobileNumber");
        txt_number.setText("Enter the code sent to +91 " + mobileNumber);

        customDialog.show();
        // The number is sent in international form, with "+91" in front. The 60-second timeout
        // bounds automatic code retrieval, and the callbacks are tied to this activity.
        PhoneAuthProvider.getInstance().verifyPhoneNumber("+91" + mobileNumber, 60, TimeUnit.SECONDS, this, callbacks);
    }

    public void onVerifyClick(View view) {
        String code = edt_otp.getText().toString().trim();
        if (verificationId == null) {
            GlobalMethods.showToast(this, "Please wait for the code.");
        } else if (code.length() < 6) {
            edt_otp.setBackgroundResource(R.drawable.bg_edit_text_error);
        } else {
            // Clears an earlier error look before trying.
            edt_otp.setBackgroundResource(R.drawable.bg_edit_text);
            signIn(PhoneAuthProvider.getCredential(verificationId, code));
        }
    }

    private void signIn(PhoneAuthCredential credential) {
        customDialog.show();
        FirebaseAuth.getInstance().signInWithCredential(credential).addOnCompleteListener(new OnCompleteListener<AuthResult>() {
            @Override
            public void onComplete(@NonNull Task<AuthResult> task) {
                customDialog.dismiss();
                if (task.isSuccessful()) {
                    // getResult() is read only on success, where it holds the signed-in user.
                    GlobalMethods.saveValueInSharedPreferences(VerifyNumberScreen.this, "firebaseAuthId", task.getResult().getUser().getUid());
                    setResult(RESULT_OK);
                    finish();
                } else {
                    // A wrong or expired code marks the field and leaves the screen open for
                    // another try.
                    edt_otp.setBackgroundResource(R.drawable.bg_edit_text_error);
                    GlobalMethods.showToast(VerifyNumberScreen.this, "Wrong code. Please try again.");
                }
            }
        });
    }
}
