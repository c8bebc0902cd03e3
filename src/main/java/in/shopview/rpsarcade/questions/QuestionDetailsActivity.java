/*
 * Shows one question and its thread from Firestore, and lets the user add to it. onCreate fills
 * the header from the extras, builds questionRef and then calls loadAnswers; that call must come
 * last because every read and write goes through questionRef. loadAnswers rebuilds the answers
 * list and one view per answer, and each view starts its own query for that answer's replies.
 * Posting an answer, posting a reply or accepting an answer writes to Firestore and, on success,
 * calls loadAnswers again to redraw the whole thread. The answers list and acceptedAnswerId are
 * the state these steps share.
 */
package in.shopview.rpsarcade.questions;

import android.app.Dialog;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.bumptech.glide.Glide;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;
import com.google.firebase.firestore.SetOptions;

import in.shopview.rpsarcade.BaseActivity;
import in.shopview.rpsarcade.R;
import in.shopview.rpsarcade.questions.models.Answer;
import in.shopview.rpsarcade.questions.models.Reply;
import in.shopview.rpsarcade.utilities.GlobalMethods;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * One question (extras from QuestionsActivity: questionId is the question's document id, image,
 * date, text, name, answerCount, rawData, answerNow, acceptedAnswerId, questionById, attachmentUrl,
 * context) with its answers and their replies. The user answers (answerNow "yes" opens the answer
 * box ready to type), replies to an answer, and the asker accepts an answer. Answers live under
 * the question's document in "Answers", replies under their answer in "Replies". Answering or
 * accepting changes the question, which is returned as RESULT_OK.
 */
public class QuestionDetailsActivity extends BaseActivity {

    private FirebaseFirestore db;
    private DocumentReference questionRef;
    /**
     * questionById and acceptedAnswerId fall back to "", so the equalsIgnoreCase calls in
     * addAnswerView always have a receiver.
     */
    private String questionId, questionById, acceptedAnswerId;
    /**
     * Mirrors the answers loaded last, in time order. Its size gives the shown count and the next
     * answer's count.
     */
    private ArrayList<Answer> answers = new ArrayList<>();
    private LinearLayout answers_container;
    private TextView answer_count, no_answers;
    private EditText answer_input;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_question_details);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        Bundle bundle = getIntent().getExtras();
        questionId = bundle.getString("questionId");
        questionById = bundle.getString("questionById", "");
        acceptedAnswerId = bundle.getString("acceptedAnswerId", "");

        ((TextView) findViewById(R.id.question_asked_by)).setText(bundle.getString("name"));
        ((TextView) findViewById(R.id.question_title)).setText(bundle.getString("text"));
        TextView date = findViewById(R.id.question_date);
        // The date extra is epoch milliseconds as text. A missing or non-numeric value makes
        // parseLong throw, and the date then shows empty.
        try {
            date.setText(DateUtils.getRelativeTimeSpanString(Long.parseLong(bundle.getString("date"))));
        } catch (Exception e) {
            date.setText("");
        }
        Glide.with(this).load(bundle.getString("image")).placeholder(R.drawable.ic_user).into((ImageView) findViewById(R.id.question_image));
        String attachmentUrl = bundle.getString("attachmentUrl");
        // Only a non-empty URL shows and loads the attachment; otherwise the view keeps its layout
        // visibility.
        if (attachmentUrl != null && !attachmentUrl.isEmpty()) {
            ImageView attachment = findViewById(R.id.question_attachment);
            attachment.setVisibility(View.VISIBLE);
            Glide.with(this).load(attachmentUrl).into(attachment);
        }
        answer_count = findViewById(R.id.question_answer_count);
        // Until the answers load, the count comes from the extra, so "3" shows "3 answers";
        // loadAnswers then writes the real count.
        answer_count.setText(bundle.getString("answerCount") + " answers");
        answers_container = findViewById(R.id.answers_container);
        no_answers = findViewById(R.id.no_answers);
        answer_input = findViewById(R.id.answer_input);

        // Matched ignoring case, so "YES" works too. It only moves focus to the answer box.
        if ("yes".equalsIgnoreCase(bundle.getString("answerNow"))) {
            answer_input.requestFocus();
        }

        findViewById(R.id.answer_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Trimmed first, so an answer of only spaces is refused like an empty one.
                String text = answer_input.getText().toString().trim();
                if (text.isEmpty()) {
                    GlobalMethods.showSnackBar(answer_input, "Please write your answer.");
                } else {
                    postAnswer(text);
                }
            }
        });

        db = FirebaseFirestore.getInstance();
        // The path is "Questions" plus the context extra, then LIVE/2020, then the question id:
        // context "Tech" gives QuestionsTech/LIVE/2020/{questionId}. It has to be built before
        // loadAnswers, which reads it through answersRef.
        questionRef = db.collection("Questions" + bundle.getString("context")).document("LIVE").collection("2020").document(questionId);
        loadAnswers();
    }

    private CollectionReference answersRef() {
        return questionRef.collection("Answers");
    }

    private void loadAnswers() {
        // Answers come oldest first. timeStamp is stored as a millisecond string, so Firestore
        // sorts it as text; that matches numeric order as long as all values have the same number
        // of digits.
        answersRef().orderBy("timeStamp", Query.Direction.ASCENDING).get().addOnSuccessListener(new OnSuccessListener<QuerySnapshot>() {
            @Override
            public void onSuccess(QuerySnapshot queryDocumentSnapshots) {
                // Clearing both the list and the container first lets every reload redraw the
                // thread without duplicates. Only success is handled, so a failed query leaves the
                // screen as it was.
                answers.clear();
                answers_container.removeAllViews();
                for (QueryDocumentSnapshot doc : queryDocumentSnapshots) {
                    Answer answer = doc.toObject(Answer.class);
                    // answerPath keeps the Firestore document id, which add() generated and which
                    // differs from the answerId field. Reply queries and reply writes use
                    // answerPath.
                    answer.setAnswerPath(doc.getId());
                    answers.add(answer);
                    addAnswerView(answer);
                }
                answer_count.setText(answers.size() + " answers");
                no_answers.setVisibility(answers.isEmpty() ? View.VISIBLE : View.GONE);
            }
        });
    }

    private void addAnswerView(final Answer answer) {
        View view = LayoutInflater.from(this).inflate(R.layout.question_answer_item, answers_container, false);
        ((TextView) view.findViewById(R.id.answer_by)).setText(answer.getAnnswerByName());
        ((TextView) view.findViewById(R.id.answer_title)).setText(answer.getAnswerTitle());
        TextView date = view.findViewById(R.id.answer_date);
        try {
            date.setText(DateUtils.getRelativeTimeSpanString(Long.parseLong(answer.getTimeStamp())));
        } catch (Exception e) {
            date.setText("");
        }
        Glide.with(this).load(answer.getAnswerByImage()).placeholder(R.drawable.ic_user).into((ImageView) view.findViewById(R.id.answer_image));

        // The badge shows when this answer's id equals the accepted one, ignoring case; a null
        // answer id just gives false.
        boolean accepted = acceptedAnswerId.equalsIgnoreCase(answer.getAnswerId());
        view.findViewById(R.id.answer_accepted).setVisibility(accepted ? View.VISIBLE : View.GONE);
        View accept = view.findViewById(R.id.answer_accept);
        // Only the question's asker, matched by the stored customer id, sees Accept, and never on
        // the answer already accepted.
        boolean isAsker = questionById.equalsIgnoreCase(GlobalMethods.getCustomerField(this, "customer_id"));
        accept.setVisibility(isAsker && !accepted ? View.VISIBLE : View.GONE);
        accept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                acceptAnswer(answer);
            }
        });
        view.findViewById(R.id.answer_reply).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showReplyDialog(answer);
            }
        });
        answers_container.addView(view);
        // The view is added before its replies arrive. Each answer starts its own query, so five
        // answers mean five reply reads per reload.
        loadReplies(answer, view.findViewById(R.id.replies_container));
    }

    private void loadReplies(Answer answer, final LinearLayout replies_container) {
        answersRef().document(answer.getAnswerPath()).collection("Replies").orderBy("replyTimeStamp", Query.Direction.ASCENDING).get().addOnSuccessListener(new OnSuccessListener<QuerySnapshot>() {
            @Override
            public void onSuccess(QuerySnapshot queryDocumentSnapshots) {
                // Replies come oldest first and are drawn as plain "name: text" lines, after the
                // container is cleared of whatever it held.
                replies_container.removeAllViews();
                for (QueryDocumentSnapshot doc : queryDocumentSnapshots) {
                    Reply reply = doc.toObject(Reply.class);
                    TextView replyView = new TextView(QuestionDetailsActivity.this);
                    // setPadding takes pixels, so this puts 8 px, not 8 dp, above each reply.
                    replyView.setPadding(0, 8, 0, 0);
                    replyView.setText(reply.getReplyByName() + ": " + reply.getReplyText());
                    replies_container.addView(replyView);
                }
            }
        });
    }

    /**
     * A random UUID without its four hyphens and in upper case, giving 32 hex characters used as
     * the answer or reply id.
     */
    private String getNewId() {
        return UUID.randomUUID().toString().replaceAll("-", "").toUpperCase();
    }

    private void postAnswer(String text) {
        // The progress dialog is dismissed in both the success and the failure listener.
        final Dialog dialog = GlobalMethods.getProgressDialog(this);
        dialog.show();
        final Answer answer = new Answer();
        answer.setQuestionId(questionId);
        answer.setAnswerId(getNewId());
        answer.setAnswerTitle(text);
        answer.setAnswerById(GlobalMethods.getCustomerField(this, "customer_id"));
        answer.setAnnswerByName(GlobalMethods.getCustomerField(this, "full_name"));
        answer.setAnswerByImage(GlobalMethods.getCustomerField(this, "profile_image_url"));
        // The new count is the loaded answers plus one, so 4 loaded gives "5". It is based on the
        // local list only.
        answer.setQuestionAnswerCount(String.valueOf(answers.size() + 1));
        answer.setAttachmentUrl("");
        answer.setRawData("");
        // Milliseconds as text, the same form addAnswerView parses back for the relative date.
        answer.setTimeStamp(String.valueOf(System.currentTimeMillis()));
        answersRef().add(answer).addOnSuccessListener(new OnSuccessListener<DocumentReference>() {
            @Override
            public void onSuccess(DocumentReference documentReference) {
                dialog.dismiss();
                answer_input.setText("");
                // The question keeps its answer count and its latest answer.
                Map<String, Object> update = new HashMap<>();
                update.put("questionAnswerCount", answer.getQuestionAnswerCount());
                update.put("questionTopAnswer", answer.getAnswerTitle());
                update.put("questionTopAnswerById", answer.getAnswerById());
                update.put("questionTopAnswerByName", answer.getAnnswerByName());
                update.put("questionTopAnswerByImage", answer.getAnswerByImage());
                update.put("questionTopAnswerTimeStamp", answer.getTimeStamp());
                // merge writes only these fields, so acceptedAnswerId and the question's other
                // fields stay as they are. This write is not awaited before the reload.
                questionRef.set(update, SetOptions.merge());
                setResult(RESULT_OK);
                loadAnswers();
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                dialog.dismiss();
                GlobalMethods.showSnackBar(answer_input, "Something went wrong!\n" + e.getMessage());
            }
        });
    }

    private void showReplyDialog(final Answer answer) {
        final EditText replyInput = new EditText(this);
        replyInput.setHint("Write your reply");
        new AlertDialog.Builder(this)
                .setTitle("Reply to " + answer.getAnnswerByName())
                .setView(replyInput)
                .setPositiveButton("Reply", new android.content.DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(android.content.DialogInterface dialogInterface, int which) {
                        String text = replyInput.getText().toString().trim();
                        // An empty or blank reply closes the dialog without writing anything.
                        if (!text.isEmpty()) postReply(answer, text);
                    }
                })
                .setNegativeButton("Cancel", null)
                .show();
    }

    private void postReply(Answer answer, String text) {
        final Dialog dialog = GlobalMethods.getProgressDialog(this);
        dialog.show();
        Reply reply = new Reply();
        reply.setReplyId(getNewId());
        reply.setReplyAnswerId(answer.getAnswerId());
        reply.setReplyText(text);
        reply.setReplyById(GlobalMethods.getCustomerField(this, "customer_id"));
        reply.setReplyByName(GlobalMethods.getCustomerField(this, "full_name"));
        reply.setReplyByImage(GlobalMethods.getCustomerField(this, "profile_image_url"));
        reply.setReplyTimeStamp(String.valueOf(System.currentTimeMillis()));
        // Replies go under the answer's document id (answerPath), not under its answerId field.
        answersRef().document(answer.getAnswerPath()).collection("Replies").add(reply).addOnSuccessListener(new OnSuccessListener<DocumentReference>() {
            @Override
            public void onSuccess(DocumentReference documentReference) {
                dialog.dismiss();
                // Reloads the whole thread, every answer and all their replies, to show the one
                // new reply.
                loadAnswers();
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                dialog.dismiss();
                GlobalMethods.showSnackBar(answer_input, "Something went wrong!\n" + e.getMessage());
            }
        });
    }

    private void acceptAnswer(final Answer answer) {
        Map<String, Object> update = new HashMap<>();
        update.put("acceptedAnswerId", answer.getAnswerId());
        // merge sets only acceptedAnswerId and keeps every other field of the question.
        questionRef.set(update, SetOptions.merge()).addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                // The local id changes only after the write succeeds, so the reload draws the
                // badge and hides Accept for the newly accepted answer. Only success is handled.
                acceptedAnswerId = answer.getAnswerId();
                setResult(RESULT_OK);
                loadAnswers();
            }
        });
    }
}
