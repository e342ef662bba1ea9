/*
 * Shows Question objects as expandable rows. Each row has TemplateName as its title and shows
 * TemplateContent only while the question's IsOpen flag is set, with an up or down icon to match.
 * Tapping a row flips IsOpen and calls notifyDataSetChanged, so the list redraws in the new state.
 * The list given to the constructor also backs the ArrayAdapter, so the open state lives in the
 * caller's Question objects.
 */
package com.bralenia.panikbutton.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bralenia.panikbutton.R;
import com.bralenia.panikbutton.network.model.Question;

import java.util.ArrayList;

public class SSSAdapter extends ArrayAdapter<Question> {
    private final Context context;
    private final ArrayList<Question> questions;
    private final LayoutInflater inflater;

    public SSSAdapter(Context context, ArrayList<Question> questions) {
        super(context, 0, questions);
        this.context = context;
        this.questions = questions;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports the same id, 0.
        return 0;
    }

    @Override
    public int getCount() {
        return questions.size();
    }

    @Override
    public Question getItem(int position) {
        return questions.get(position);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Inflates a new row on every call, so each row's look comes entirely from the Question's
        // IsOpen flag and not from any earlier view.
        View cellView = inflater.inflate(R.layout.cell_sss, null);
        ImageView iconIV = (ImageView)cellView.findViewById(R.id.iconIV);
        TextView titleTV = (TextView)cellView.findViewById(R.id.titleTV);
        TextView detailTV = (TextView)cellView.findViewById(R.id.detailTV);
        detailTV.setVisibility(View.GONE);

        Question question = questions.get(position);
        titleTV.setText(question.TemplateName);
        detailTV.setText(question.TemplateContent);
        if (question.IsOpen) {
            detailTV.setVisibility(View.VISIBLE);
            iconIV.setImageResource(R.mipmap.up);
        } else {
            detailTV.setVisibility(View.GONE);
            iconIV.setImageResource(R.mipmap.down);
        }

        cellView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                Question question = questions.get(position);
                question.IsOpen = !question.IsOpen;
                // The toggle has already changed the object in place; set writes that same object
                // back into its slot.
                questions.set(position, question);

                // Triggers getView for the visible rows, which re-reads IsOpen and swaps the
                // detail visibility and icon.
                notifyDataSetChanged();
            }
        });

        return cellView;
    }
}
