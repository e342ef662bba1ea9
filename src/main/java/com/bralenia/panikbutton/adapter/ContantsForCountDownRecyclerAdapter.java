/*
 * Lets the user pick contacts for the countdown. The chosen phones are kept in a stored list read
 * through BraleniaHelper. On every bind, a row checks that list to decide between add and delete.
 * A tap first updates the stored list and redraws the row. It then sends the matching follow state
 * to the activity's setFollowUsers, so the stored list and the follow data change together.
 */
package com.bralenia.panikbutton.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.bralenia.panikbutton.R;
import com.bralenia.panikbutton.main.tabs.home.countdown.CountDownShareDialogActivity;
import com.bralenia.panikbutton.network.model.UsersForFollow;
import com.bralenia.panikbutton.utilityclasses.BraleniaHelper;

import java.util.ArrayList;

/**
 * One cell_contact_one row per contact; a null list shows none. A contact whose phone is in the
 * stored countdown phone list is chosen (deleteLL shown), others can be added (addLL shown); the
 * countdown's cancel notifications go to that list. Either also sends that one person through
 * CountDownShareDialogActivity.setFollowUsers, so he sees the countdown, and reloads the list.
 */
public class ContantsForCountDownRecyclerAdapter extends RecyclerView.Adapter<ContantsForCountDownRecyclerAdapter.ViewHolder> {
    private ArrayList<UsersForFollow> persons;
    private Context context;
    private CountDownShareDialogActivity countDownShareDialogActivity;

    class ViewHolder extends RecyclerView.ViewHolder {
        public ViewHolder(View view) {
            super(view);
        }
    }

    public ContantsForCountDownRecyclerAdapter(ArrayList<UsersForFollow> persons, CountDownShareDialogActivity countDownShareDialogActivity) {
        this.persons = persons;
        // The context is taken from the activity's mContext and used only for the stored phone
        // list.
        this.context = countDownShareDialogActivity.mContext;
        this.countDownShareDialogActivity = countDownShareDialogActivity;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_contact_one, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final UsersForFollow person = persons.get(position);
        // The stored list is read on every bind and matched by exact phone string. The same number
        // written another way counts as not chosen.
        final boolean isChosen = BraleniaHelper.getPhoneListForCountDown(context).contains(person.MobilePhone);
        View v = holder.itemView;
        ContantsForAreYouSafeRecyclerAdapter.bindPerson(v, person);
        v.findViewById(R.id.addLL).setVisibility(isChosen ? View.GONE : View.VISIBLE);
        v.findViewById(R.id.deleteLL).setVisibility(isChosen ? View.VISIBLE : View.GONE);

        View.OnClickListener choose = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // isChosen is the state when the row was bound, so a tap toggles from that state:
                // remove if chosen, add if not.
                if (isChosen)
                    BraleniaHelper.removePhoneFromListForCountDown(context, person.MobilePhone);
                else
                    BraleniaHelper.addPhoneToListForCountDown(context, person.MobilePhone);
                // Rebinding this row re-reads the stored list, so add and delete swap at once
                // without waiting for the activity.
                notifyItemChanged(holder.getAdapterPosition());
                // The follow state sent is the new chosen state. Adding a contact makes him follow
                // and removing one unfollows him, built as the follow-me screen builds it.
                countDownShareDialogActivity.setFollowUsers(ContactsForFollowMeRecyclerAdapter.followData(person, !isChosen));
            }
        };
        v.findViewById(R.id.addLL).setOnClickListener(choose);
        v.findViewById(R.id.deleteLL).setOnClickListener(choose);
    }

    @Override
    public int getItemCount() {
        return persons == null ? 0 : persons.size();
    }
}
