/*
 * Binds the question list that QuestionsActivity passes in. The adapter keeps that same ArrayList,
 * so the activity changes it and then notifies the adapter. getItemViewType picks the ask row or a
 * question row from the question id, onCreateViewHolder inflates the matching layout, and
 * onBindViewHolder fills only question rows. Every click is handed back to the activity with the
 * view and, for question rows, the question.
 */
package in.shopview.rpsarcade.questions.adapters;

import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import in.shopview.rpsarcade.R;
import in.shopview.rpsarcade.questions.QuestionsActivity;
import in.shopview.rpsarcade.questions.models.Question;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * The questions list. Entry 0 is the placeholder (question id "-1") that QuestionsActivity keeps at the
 * top: it shows a prompt to ask a question. Every other entry is a question with its asker, date,
 * attachment and answer count; a question shared from another one (raw data with "refPath") also
 * shows the original, which opens that original's details.
 */
public class QuestionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Row kinds returned by getItemViewType and read back in onCreateViewHolder.
     */
    private static final int TYPE_ASK = 0, TYPE_QUESTION = 1;
    private QuestionsActivity activity;
    private ArrayList<Question> questions;

    public QuestionAdapter(QuestionsActivity activity, ArrayList<Question> questions) {
        this.activity = activity;
        this.questions = questions;
    }

    @Override
    public int getItemViewType(int position) {
        // The literal comes first, so a null question id counts as a question row.
        return "-1".equals(questions.get(position).getQuestionId()) ? TYPE_ASK : TYPE_QUESTION;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == TYPE_ASK) {
            View view = inflater.inflate(R.layout.question_adapter_ask, parent, false);
            // The ask row carries no per-position data, so its click is set once when the holder
            // is created.
            view.setOnClickListener(v -> activity.onAskQuestion(v));
            // RecyclerView.ViewHolder is abstract, so an empty anonymous subclass wraps the ask
            // row.
            return new RecyclerView.ViewHolder(view) {
            };
        }
        return new QuestionViewHolder(inflater.inflate(R.layout.question_adapter_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        // Ask rows have nothing to bind.
        if (!(viewHolder instanceof QuestionViewHolder)) return;
        QuestionViewHolder holder = (QuestionViewHolder) viewHolder;
        final Question question = questions.get(position);
        holder.askedBy.setText(question.getQuestionAskedBy());
        holder.title.setText(question.getQuestionTitle());
        holder.answerCount.setText(question.getQuestionAnswerCount() + " answers");
        try {
            holder.date.setText(DateUtils.getRelativeTimeSpanString(Long.parseLong(question.getQuestionAskedTimeStamp())));
        } catch (Exception e) {
            holder.date.setText("");
        }
        Glide.with(activity).load(question.getQuestionAskedImage()).placeholder(R.drawable.ic_user).into(holder.image);
        // Both branches set visibility because holders are reused. Without this, a row with no
        // attachment would keep the image of the question it showed before.
        if (question.getAttachmentUrl() == null || question.getAttachmentUrl().isEmpty()) {
            holder.attachment.setVisibility(View.GONE);
        } else {
            holder.attachment.setVisibility(View.VISIBLE);
            Glide.with(activity).load(question.getAttachmentUrl()).into(holder.attachment);
        }
        // Hidden first for the same reason; only a parsed raw-data object with refPath shows it
        // again.
        holder.shared.setVisibility(View.GONE);
        try {
            // Null or non-JSON raw data throws and lands in the catch.
            // {"refPath":"q","refName":"Asker","refTitle":"Which size?"} shows "Asker: Which
            // size?".
            JSONObject ref = new JSONObject(question.getQuestionRawData());
            if (ref.has("refPath")) {
                holder.shared.setText(ref.optString("refName") + ": " + ref.optString("refTitle"));
                holder.shared.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            // no raw data: a question of its own
        }
        // Listeners are set on every bind so each one captures the question now at this position.
        // A GONE shared line takes no clicks.
        holder.shared.setOnClickListener(v -> activity.onInternalAnswerDetails(v, question));
        holder.itemView.setOnClickListener(v -> activity.onAnswerDetails(v, question));
        holder.answer.setOnClickListener(v -> activity.onAnswerQuestion(v, question));
        holder.options.setOnClickListener(v -> activity.onOptionsClick(v, question));
    }

    @Override
    public int getItemCount() {
        return questions.size();
    }

    static class QuestionViewHolder extends RecyclerView.ViewHolder {
        ImageView image, attachment;
        TextView askedBy, date, title, shared, answerCount, answer, options;

        QuestionViewHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.question_image);
            askedBy = itemView.findViewById(R.id.question_asked_by);
            date = itemView.findViewById(R.id.question_date);
            options = itemView.findViewById(R.id.question_options);
            title = itemView.findViewById(R.id.question_title);
            attachment = itemView.findViewById(R.id.question_attachment);
            shared = itemView.findViewById(R.id.question_shared);
            answerCount = itemView.findViewById(R.id.question_answer_count);
            answer = itemView.findViewById(R.id.question_answer);
        }
    }
}
