/*
 * Fills cell_contact_one rows for the are-you-safe screen through bindPerson. The follow-me and
 * countdown adapters also call bindPerson, so the name, phone and flag rules are the same on all
 * three screens. Here both action buttons stay hidden as well.
 */
package com.bralenia.panikbutton.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bralenia.panikbutton.R;
import com.bralenia.panikbutton.main.tabs.home.areyousafe.AreYouSafeMainActivity;
import com.bralenia.panikbutton.network.model.UsersForFollow;

import java.util.ArrayList;

/**
 * Shows the user's contacts on the are-you-safe screen, one cell_contact_one row each with its
 * family and call-list flags; a null list shows none. Rows take no action.
 */
public class ContantsForAreYouSafeRecyclerAdapter extends RecyclerView.Adapter<ContantsForAreYouSafeRecyclerAdapter.ViewHolder> {
    private ArrayList<UsersForFollow> persons;

    class ViewHolder extends RecyclerView.ViewHolder {
        public ViewHolder(View view) {
            super(view);
        }
    }

    /**
     * Only the list is kept; the activity argument is not stored.
     */
    public ContantsForAreYouSafeRecyclerAdapter(ArrayList<UsersForFollow> persons, AreYouSafeMainActivity areYouSafeMainActivity) {
        this.persons = persons;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_contact_one, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        View v = holder.itemView;
        bindPerson(v, persons.get(position));
        // The add and delete controls are hidden here because these rows are read-only. The other
        // adapters set them after bindPerson.
        v.findViewById(R.id.addLL).setVisibility(View.GONE);
        v.findViewById(R.id.deleteLL).setVisibility(View.GONE);
    }

    /** Fills a cell_contact_one row with a person's name, phone and flags; the list controls stay hidden. */
    static void bindPerson(View v, UsersForFollow person) {
        ((TextView) v.findViewById(R.id.nameTV)).setText(person.Name);
        ((TextView) v.findViewById(R.id.rowTV)).setText(person.MobilePhone);
        // Boolean.TRUE.equals treats a null flag as false, so a missing flag hides its badge
        // instead of throwing.
        v.findViewById(R.id.familyFlagRL).setVisibility(Boolean.TRUE.equals(person.IsFamilyList) ? View.VISIBLE : View.GONE);
        v.findViewById(R.id.callListFlagRL).setVisibility(Boolean.TRUE.equals(person.IsCallList) ? View.VISIBLE : View.GONE);
        // These four controls are hidden for every caller. Each caller decides on addLL and
        // deleteLL itself.
        v.findViewById(R.id.processFlagRL).setVisibility(View.GONE);
        v.findViewById(R.id.orderLL).setVisibility(View.GONE);
        v.findViewById(R.id.reSendSmsLL).setVisibility(View.GONE);
        v.findViewById(R.id.editBtn).setVisibility(View.GONE);
    }

    @Override
    public int getItemCount() {
        // A null list gives zero rows.
        return persons == null ? 0 : persons.size();
    }
}
