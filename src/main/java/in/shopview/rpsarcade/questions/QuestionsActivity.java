/*
 * Shows a scrollable feed of questions read from the Firestore path "Questions" + context / LIVE /
 * 2020, newest first by questionAskedTimeStamp, and lets the user ask, open, share, delete or
 * report them. The list `questions` is shared with QuestionAdapter and always holds a placeholder
 * at index 0, with real documents after it. Every fetch callback changes that list and then
 * notifies the adapter, while the `loading` flag keeps scroll events from starting overlapping
 * page loads. Login, asking and detail screens are started for a result, and onActivityResult
 * chooses a refresh for each request code. A popup menu per question offers delete or report,
 * depending on ownership, plus share, which posts a new question whose raw data is JSON describing
 * the original.
 */
package in.shopview.rpsarcade.questions;

import android.app.Dialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;
import com.google.firebase.messaging.FirebaseMessaging;

import in.shopview.rpsarcade.BaseActivity;
import in.shopview.rpsarcade.LoginActivity;
import in.shopview.rpsarcade.R;
import in.shopview.rpsarcade.questions.adapters.QuestionAdapter;
import in.shopview.rpsarcade.questions.models.Question;
import in.shopview.rpsarcade.utilities.GlobalMethods;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

public class QuestionsActivity extends BaseActivity {

  private QuestionAdapter adapter;
  private ArrayList<Question> questions;
  /**
   * Log tag, taken from AskQuestionActivity's simple name.
   */
  private String TAG = AskQuestionActivity.class.getSimpleName();
  private FirebaseFirestore db;
  private RecyclerView recyclerView;
  /**
   * Set true when a query starts and back to false only in its success callback; the scroll
   * listener will not request another page while it is true.
   */
  private boolean loading = false;
  private View noContent;
  /**
   * Overlay shown behind the options popup and hidden again when the popup is dismissed.
   */
  private View frameView;
  private int LOGIN_REQUEST = 100;
  private int NEW_QUESTION_REQUEST = 101;
  private int INTERACT_QUESTION_REQUEST = 102;
  /**
   * Question most recently opened in QuestionDetailsActivity, kept so that a RESULT_OK from that
   * screen can reload just this entry.
   */
  private Question interactedQuestion = null;
  private LottieAnimationView progressBar;
  /**
   * Suffix appended to the "Questions" collection name, so it selects which question collection
   * every read, write and delete uses; it is also forwarded to each child screen.
   */
  private String context = "";

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) getWindow().setStatusBarColor(getResources().getColor(R.color.colorBg));
    Bundle bundle = getIntent().getExtras();
    // Read before any Firestore path is built, because every query concatenates this value into
    // the collection name.
    context = bundle.getString("context");
    setContentView(R.layout.activity_questions);
    // If the user is not logged in, this only starts the login screen; the feed below still loads,
    // and onActivityResult closes this activity unless login returns RESULT_OK.
    checkLogIn();
    db = FirebaseFirestore.getInstance();
    initViews();
    progressBar.setAnimation("loading.json");
    questions = new ArrayList<>();
    recyclerView.setLayoutManager(new LinearLayoutManager(this));
    // The adapter gets the same list instance, so the later add and remove calls on `questions`
    // must be followed by a notify call to appear on screen.
    adapter = new QuestionAdapter(this, questions);
    recyclerView.setAdapter(adapter);
    recyclerView.setHasFixedSize(true);
    loadQuestions();
    // Subscribes to the same topic that sendNotificationToAll targets, so this device also
    // receives the posts it shares.
    FirebaseMessaging.getInstance().subscribeToTopic("Questions");
    recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
      @Override
      public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        // Any downward scroll (dy > 0) while no query is running asks for the next page, even if
        // the list end is not yet visible; the loading flag limits this to one request in flight.
        if (dy > 0 && !loading) {
          getMoreQuestions();
        }
      }
    });
  }

  private void initViews() {
    noContent = findViewById(R.id.noContent);
    recyclerView = findViewById(R.id.recyclerView);
    progressBar = findViewById(R.id.progressBar);
    frameView = findViewById(R.id.frameView);
  }

  private void checkLogIn() {
    String customerId = GlobalMethods.getCustomerField(this, "customer_id");
    // A stored customer id of "-1" is treated as logged out.
    if (customerId.equalsIgnoreCase("-1")) {
      Intent intent = new Intent(QuestionsActivity.this, LoginActivity.class);
      startActivityForResult(intent, LOGIN_REQUEST);
    }
  }

  public void onAskQuestion(View view) {
    Intent intent = new Intent(QuestionsActivity.this, AskQuestionActivity.class);
    intent.putExtra("context", context);
    startActivityForResult(intent, NEW_QUESTION_REQUEST);
  }

  /**
   * Opens the details screen with answerNow set to "yes"; onAnswerDetails below sends the same
   * extras but with "no".
   */
  public void onAnswerQuestion(View view, Question question) {
    interactedQuestion = question;
    Intent intent = new Intent(QuestionsActivity.this, QuestionDetailsActivity.class);
    intent.putExtra("questionId", question.getQuestionPath());
    intent.putExtra("image", question.getQuestionAskedImage());
    intent.putExtra("date", question.getQuestionAskedTimeStamp());
    intent.putExtra("text", question.getQuestionTitle());
    intent.putExtra("name", question.getQuestionAskedBy());
    intent.putExtra("answerCount", question.getQuestionAnswerCount());
    intent.putExtra("rawData", question.getQuestionRawData());
    intent.putExtra("answerNow", "yes");
    intent.putExtra("acceptedAnswerId", question.getAcceptedAnswerId());
    intent.putExtra("questionById", question.getQuestionAskedId());
    intent.putExtra("attachmentUrl", question.getAttachmentUrl());
    intent.putExtra("context", context);
    startActivityForResult(intent, INTERACT_QUESTION_REQUEST);
  }

  private void loadQuestions() {
    // Placeholder entry kept at index 0; real questions follow it
    Question question = new Question();
    question.setQuestionId("-1");
    questions.add(question);
    getQuestions();
  }

  /**
   * Fetches the five newest questions and appends any that `questions.contains` does not already
   * find, so repeat calls do not duplicate entries that Question's equality treats as the same.
   */
  private void getQuestions() {
    CollectionReference questionsRef = db.collection("Questions" + context).document("LIVE").collection("2020");
    loading = true;
    questionsRef.orderBy("questionAskedTimeStamp", Query.Direction.DESCENDING).limit(5).get().addOnSuccessListener(new OnSuccessListener<QuerySnapshot>() {
      @Override
      public void onSuccess(QuerySnapshot queryDocumentSnapshots) {
        loading = false;
        for (QueryDocumentSnapshot doc : queryDocumentSnapshots) {
          Question question = doc.toObject(Question.class);
          // The Firestore document id becomes the question path, which the detail, delete and
          // report actions later use to address this document.
          question.setQuestionPath(doc.getId());
          if (!questions.contains(question)) questions.add(question);
        }
        adapter.notifyDataSetChanged();
        progressBar.setVisibility(View.GONE);
        // The threshold is 1 because the placeholder counts: with zero documents the size stays 1
        // and the empty view is shown, and with one document the size becomes 2 and it is hidden.
        if (questions.size() > 1) noContent.setVisibility(View.GONE);
        else noContent.setVisibility(View.VISIBLE);
      }
    });
  }

  private void getMoreQuestions() {
    CollectionReference questionsRef = db.collection("Questions" + context).document("LIVE").collection("2020");
    loading = true;
    // Keyset paging: it resumes strictly after the timestamp of the last loaded entry. For
    // example, after the first page the entries at indices 1 to 5 are loaded, and this query
    // returns the next five whose timestamps sort after index 5's value in descending order.
    Query nextQuery = questionsRef.orderBy("questionAskedTimeStamp", Query.Direction.DESCENDING).limit(5).startAfter(questions.get(questions.size() - 1).getQuestionAskedTimeStamp());
    nextQuery.get().addOnSuccessListener(new OnSuccessListener<QuerySnapshot>() {
      @Override
      public void onSuccess(QuerySnapshot queryDocumentSnapshots) {
        loading = false;
        for (QueryDocumentSnapshot doc : queryDocumentSnapshots) {
          Question question = doc.toObject(Question.class);
          question.setQuestionPath(doc.getId());
          if (!questions.contains(question)) questions.add(question);
        }
        adapter.notifyDataSetChanged();
        progressBar.setVisibility(View.GONE);
        if (questions.size() > 1) noContent.setVisibility(View.GONE);
        else noContent.setVisibility(View.VISIBLE);
      }
    });
  }

  public void onCloseClick(View view) {
    finish();
  }

  public void onAnswerDetails(View view, Question question) {
    interactedQuestion = question;
    Intent intent = new Intent(QuestionsActivity.this, QuestionDetailsActivity.class);
    intent.putExtra("questionId", question.getQuestionPath());
    intent.putExtra("image", question.getQuestionAskedImage());
    intent.putExtra("date", question.getQuestionAskedTimeStamp());
    intent.putExtra("text", question.getQuestionTitle());
    intent.putExtra("name", question.getQuestionAskedBy());
    intent.putExtra("answerCount", question.getQuestionAnswerCount());
    intent.putExtra("answerNow", "no");
    intent.putExtra("rawData", question.getQuestionRawData());
    intent.putExtra("acceptedAnswerId", question.getAcceptedAnswerId());
    intent.putExtra("questionById", question.getQuestionAskedId());
    intent.putExtra("attachmentUrl", question.getAttachmentUrl());
    intent.putExtra("context", context);
    startActivityForResult(intent, INTERACT_QUESTION_REQUEST);
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // The three request codes are checked independently; only a non-OK login result closes the
    // screen, and non-OK results for the other two are ignored.
    if (requestCode == LOGIN_REQUEST) {
      switch (resultCode) {
        case RESULT_OK:
          break;
        default:
          finish();
          break;
      }
    }
    if (requestCode == NEW_QUESTION_REQUEST) {
      switch (resultCode) {
        case RESULT_OK:
          getNewQuestion();
          break;
        default:
          break;
      }
    }
    if (requestCode == INTERACT_QUESTION_REQUEST) {
      switch (resultCode) {
        case RESULT_OK:
          updateInteractedQuestion();
          break;
        default:
          break;
      }
    }
  }

  /**
   * Reloads only the single newest document, which after a successful post should be the one just
   * added, and puts it right after the placeholder.
   */
  private void getNewQuestion() {
    CollectionReference questionsRef = db.collection("Questions" + context).document("LIVE").collection("2020");
    loading = true;
    questionsRef.orderBy("questionAskedTimeStamp", Query.Direction.DESCENDING).limit(1).get().addOnSuccessListener(new OnSuccessListener<QuerySnapshot>() {
      @Override
      public void onSuccess(QuerySnapshot queryDocumentSnapshots) {
        loading = false;
        for (QueryDocumentSnapshot doc : queryDocumentSnapshots) {
          Question question = doc.toObject(Question.class);
          question.setQuestionPath(doc.getId());
          if (!questions.contains(question)) {
            // Index 1, not 0, keeps the placeholder first; notifyItemInserted(1) animates only
            // that row instead of rebinding the whole list.
            questions.add(1, question);
            adapter.notifyItemInserted(1);
          }
        }
        // Scrolls to the top so the placeholder and the newly inserted row come into view.
        recyclerView.smoothScrollToPosition(0);
        progressBar.setVisibility(View.GONE);
        if (questions.size() > 1) noContent.setVisibility(View.GONE);
        else noContent.setVisibility(View.VISIBLE);
      }
    });
  }

  private void updateInteractedQuestion() {
    CollectionReference questionsRef = db.collection("Questions" + context).document("LIVE").collection("2020");
    loading = true;
    // Ordering by descending timestamp with startAt and limit(1) returns the first document whose
    // timestamp is at or below the interacted one, which is that same question when timestamps are
    // unique; this refreshes its counts and accepted answer.
    questionsRef.orderBy("questionAskedTimeStamp", Query.Direction.DESCENDING).limit(1).startAt(interactedQuestion.getQuestionAskedTimeStamp()).get().addOnSuccessListener(new OnSuccessListener<QuerySnapshot>() {
      @Override
      public void onSuccess(QuerySnapshot queryDocumentSnapshots) {
        loading = false;
        for (QueryDocumentSnapshot doc : queryDocumentSnapshots) {
          Question question = doc.toObject(Question.class);
          question.setQuestionPath(doc.getId());
          // The position is taken before removal so the refreshed copy goes back into the same
          // slot and the list order does not change.
          int position = questions.indexOf(interactedQuestion);
          questions.remove(interactedQuestion);
          if (!questions.contains(question)) {
            questions.add(position, question);
          }
        }
        adapter.notifyDataSetChanged();
      }
    });
  }

  public void onOptionsClick(View view, Question question) {
    LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
    View popupView = inflater.inflate(R.layout.question_options, null);
    int width = LinearLayout.LayoutParams.WRAP_CONTENT;
    // PopupWindow sizes are in pixels, so the popup is 600 px tall on every screen density while
    // its width wraps the content.
    int height = 600;
    boolean focusable = true;
    final PopupWindow mypopupWindow = new PopupWindow(popupView, width, height, focusable);
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) mypopupWindow.setElevation(10.0f);
    View mainView, deleteView, shareView, reportView;
    mainView = popupView.findViewById(R.id.mainView);
    deleteView = popupView.findViewById(R.id.delete);
    shareView = popupView.findViewById(R.id.share);
    reportView = popupView.findViewById(R.id.report);
    // Ownership check: when the asker id equals the logged-in customer id (ignoring case) the user
    // may delete the question, and otherwise may only report it.
    if (question.getQuestionAskedId().equalsIgnoreCase(GlobalMethods.getCustomerField(this, "customer_id"))) {
      deleteView.setVisibility(View.VISIBLE);
      reportView.setVisibility(View.GONE);
    } else {
      deleteView.setVisibility(View.GONE);
      reportView.setVisibility(View.VISIBLE);
    }
    mainView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // Tapping the popup's root view dismisses it, which runs the dismiss listener below.
        mypopupWindow.dismiss();
      }
    });
    deleteView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        deleteQuestion(question);
        mypopupWindow.dismiss();
      }
    });
    shareView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        shareQuestion(question);
        mypopupWindow.dismiss();
      }
    });
    reportView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        reportQuestion(question.getQuestionPath());
        mypopupWindow.dismiss();
      }
    });
    mypopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
      @Override
      public void onDismiss() {
        // Undoes the dimming done just before showAsDropDown; every action above calls dismiss, so
        // the overlay and status bar colour are restored on every exit path.
        frameView.setVisibility(View.GONE);
        getWindow().setStatusBarColor(getResources().getColor(R.color.colorBg));
      }
    });
    frameView.setVisibility(View.VISIBLE);
    getWindow().setStatusBarColor(getResources().getColor(R.color.colorBgDarker));
    mypopupWindow.showAsDropDown(view);
  }

  private void deleteQuestion(Question question) {
    Dialog dialog = GlobalMethods.getProgressDialog(QuestionsActivity.this);
    dialog.show();
    // Deletes the Firestore document first; the local list is changed only in the success
    // callback, so a failed delete leaves the row visible.
    db.collection("Questions" + context).document("LIVE").collection("2020").document(question.getQuestionPath())
      .delete()
      .addOnSuccessListener(new OnSuccessListener<Void>() {
        @Override
        public void onSuccess(Void aVoid) {
          dialog.dismiss();
          GlobalMethods.showSnackBar(recyclerView, "Question deleted!");
          // The index is looked up at callback time because the list may have changed while the
          // delete was in progress.
          int position = questions.indexOf(question);
          questions.remove(position);
          adapter.notifyItemRemoved(position);
          Log.d(TAG, "DocumentSnapshot successfully deleted!");
        }
      })
      .addOnFailureListener(new OnFailureListener() {
        @Override
        public void onFailure(Exception e) {
          dialog.dismiss();
          Log.w(TAG, "Error deleting document", e);
        }
      });
  }

  private void reportQuestion(String questionPath) {
    Dialog dialog = GlobalMethods.getProgressDialog(QuestionsActivity.this);
    dialog.show();
    // Each report is added as a new auto-id document in a subcollection named after the question
    // path, so repeated reports of the same question create separate documents.
    CollectionReference reportRef = db.collection("QuestionReports").document("LIVE").collection(questionPath);
    Map<String, Object> reportData = new HashMap<>();
    reportData.put("customerId", GlobalMethods.getCustomerField(this, "customer_id"));
    // Stored as a decimal string of epoch milliseconds, the same format used for
    // questionAskedTimeStamp.
    reportData.put("timeStamp", String.valueOf(System.currentTimeMillis()));
    reportRef.add(reportData).addOnSuccessListener(new OnSuccessListener<DocumentReference>() {
      @Override
      public void onSuccess(DocumentReference documentReference) {
        dialog.dismiss();
        GlobalMethods.showSnackBar(recyclerView, "Thanks for reporting, we will check this soon!");
      }
    }).addOnFailureListener(new OnFailureListener() {
      @Override
      public void onFailure(Exception e) {
        dialog.dismiss();
        GlobalMethods.showSnackBar(recyclerView, "Something went wrong!\n" + e.getMessage());
      }
    });
  }

  private void shareQuestion(Question question) {
    try {
      // putOpt skips null values instead of failing, so missing fields of the original are simply
      // left out of the JSON; onInternalAnswerDetails later reads each key back with optString,
      // which returns "" when the key is absent.
      JSONObject jsonObject = new JSONObject();
      jsonObject.putOpt("refPath", question.getQuestionPath());
      jsonObject.putOpt("refId", question.getQuestionId());
      jsonObject.putOpt("refImage", question.getQuestionAskedImage());
      jsonObject.putOpt("refName", question.getQuestionAskedBy());
      jsonObject.putOpt("refDate", question.getQuestionAskedTimeStamp());
      jsonObject.putOpt("refTitle", question.getQuestionTitle());
      jsonObject.putOpt("refViewCount", question.getQuestionTotalViews());
      jsonObject.putOpt("refAnswerCount", question.getQuestionAnswerCount());
      jsonObject.putOpt("rawData", question.getQuestionRawData());
      jsonObject.putOpt("acceptedAnswerId", question.getAcceptedAnswerId());
      jsonObject.putOpt("questionById", question.getQuestionAskedId());
      jsonObject.putOpt("attachmentUrl", question.getAttachmentUrl());
      // A share is posted as a new question titled "Can you help?", with the original's
      // description as its raw data, rather than as a link to the original.
      uploadQuestion("Can you help?", jsonObject.toString());
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  private String getQuestionId() {
    // A random UUID has 36 characters with four dashes; removing them leaves 32 upper-case hex
    // digits.
    return UUID.randomUUID().toString().replaceAll("-", "").toUpperCase();
  }

  /**
   * Expects values[0] as the title and values[1] as the raw data, so callers must pass at least
   * two values.
   */
  private void uploadQuestion(String... values) {
    Question question = new Question();
    Dialog dialog = GlobalMethods.getProgressDialog(QuestionsActivity.this);
    dialog.show();
    question.setQuestionId(getQuestionId());
    question.setQuestionAskedTimeStamp(String.valueOf(System.currentTimeMillis()));
    question.setQuestionAskedBy(GlobalMethods.getCustomerField(QuestionsActivity.this, "full_name"));
    question.setQuestionAskedId(GlobalMethods.getCustomerField(QuestionsActivity.this, "customer_id"));
    question.setQuestionAskedImage(GlobalMethods.getCustomerField(QuestionsActivity.this, "profile_image_url"));
    question.setQuestionTitle(values[0]);
    question.setQuestionAskedMobile(GlobalMethods.getCustomerField(this, "mobile"));
    // The counts are stored as strings, and a new post starts with zero answers and zero views.
    question.setQuestionAnswerCount("0");
    question.setQuestionTotalViews("0");
    question.setQuestionRawData(values[1]);
    db.collection("Questions" + context).document("LIVE").collection("2020").add(question).addOnSuccessListener(new OnSuccessListener<DocumentReference>() {
      @Override
      public void onSuccess(DocumentReference documentReference) {
        dialog.dismiss();
        Log.d(TAG, "DocumentSnapshot added with ID: " + documentReference.getId());
        // The notification subtitle is passed as an empty string, so only the "<name> has shared a
        // question:" title carries text.
        sendNotificationToAll("");
        // Reloads the newest question so the post just written appears at index 1 without
        // reloading the whole feed.
        getNewQuestion();
      }
    }).addOnFailureListener(new OnFailureListener() {
      @Override
      public void onFailure(Exception e) {
        dialog.dismiss();
        Log.w(TAG, "Error adding document", e);
        GlobalMethods.showSnackBar(recyclerView, "Something went wrong!\n" + e.getMessage());
      }
    });
  }

  public void onInternalAnswerDetails(View view, Question question) {
    try {
      // Unpacks the JSON built by shareQuestion and maps its ref* keys back to the extras
      // QuestionDetailsActivity reads, so a shared post opens the original question. For example,
      // refPath becomes questionId and refTitle becomes text.
      JSONObject jsonObject = new JSONObject(question.getQuestionRawData());
      Intent intent = new Intent(QuestionsActivity.this, QuestionDetailsActivity.class);
      intent.putExtra("questionId", jsonObject.optString("refPath"));
      intent.putExtra("image", jsonObject.optString("refImage"));
      intent.putExtra("date", jsonObject.optString("refDate"));
      intent.putExtra("text", jsonObject.optString("refTitle"));
      intent.putExtra("name", jsonObject.optString("refName"));
      intent.putExtra("answerCount", jsonObject.optString("refAnswerCount"));
      intent.putExtra("rawData", jsonObject.optString("rawData"));
      intent.putExtra("answerNow", "yes");
      intent.putExtra("acceptedAnswerId", jsonObject.optString("acceptedAnswerId"));
      intent.putExtra("questionById", jsonObject.optString("questionById"));
      intent.putExtra("attachmentUrl", jsonObject.optString("attachmentUrl"));
      intent.putExtra("context", context);
      // Started without a request code, so returning from this screen does not trigger
      // updateInteractedQuestion.
      startActivity(intent);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  private void sendNotificationToAll(String questionTitle) {
    try {
      String CUSTOMER_NAME = GlobalMethods.getCustomerField(QuestionsActivity.this, "full_name");
      String MAIN_TITLE = CUSTOMER_NAME + " has shared a question:";
      String SUB_TITLE = questionTitle;
      // Matches the "Questions" topic subscribed in onCreate, so every subscriber of that topic is
      // targeted.
      String TOPIC = "/topics/Questions";
      String IMAGE_URL = "";
      // Forwards this activity's own intent extras, including context, along with this class name,
      // so the notification carries what is needed to rebuild this screen for the same collection.
      String EXTRA_STRING = GlobalMethods.getStringFromBundle(getIntent().getExtras());
      String ACTIVITY = QuestionsActivity.class.getName();
      GlobalMethods.sendNotificationToPerson(MAIN_TITLE, SUB_TITLE, TOPIC, IMAGE_URL, EXTRA_STRING, ACTIVITY);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
}
