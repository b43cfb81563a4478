/*
 * Binds QuizList items into two-line system rows, with the name on top and below it a details line
 * formatted from the question count, marks, duration and language. A quiz whose report id is
 * non-null counts as given, and the localized "given" word is appended to its details after a " ·
 * " separator.
 */
package com.app.EdugorillaTest1.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.app.EdugorillaTest1.Modals.QuizList;
import com.app.EdugorillaTest1.R;

import java.util.List;

/** Quiz rows: the name, then questions, marks, minutes and language, and "Given" once it has a report. */
public class QuizListAdapter extends RecyclerView.Adapter<TextHolder> {
    private final Context context;
    private final List<QuizList> list;

    public QuizListAdapter(Context context, List<QuizList> list) {
        this.context = context;
        this.list = list;
    }

    @NonNull
    @Override
    public TextHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new TextHolder(LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_2, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull TextHolder holder, int position) {
        QuizList quiz = list.get(position);
        holder.text1.setText(quiz.getName());
        // The four values fill questions_marks_minutes in this order, so that resource's
        // placeholders must match them in both order and type in every language.
        String details = context.getString(R.string.questions_marks_minutes, quiz.getQ_count(), quiz.getMarks(), quiz.getDuration(), quiz.getLang());
        holder.text2.setText(quiz.getReport_id() == null ? details : details + " · " + context.getString(R.string.given));
    }

    @Override
    public int getItemCount() {
        return list.size();
    }
}
