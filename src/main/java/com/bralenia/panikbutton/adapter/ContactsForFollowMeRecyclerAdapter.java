/*
 * Lists the people who may follow the user, one row each. Each row shows add or delete depending
 * on whether that person follows now. A tap builds a one-entry FollowUser list with followData and
 * passes it to FollowMeDialogActivity.setFollowUsers. The adapter changes nothing itself and
 * relies on the activity to reload. followData is static so the countdown adapter builds its
 * entries the same way.
 */
package com.bralenia.panikbutton.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.bralenia.panikbutton.R;
import com.bralenia.panikbutton.main.tabs.home.FollowMeDialogActivity;
import com.bralenia.panikbutton.network.model.FollowUser;
import com.bralenia.panikbutton.network.model.UsersForFollow;

import java.util.ArrayList;

/**
 * One cell_contact_one row per person who may follow the user. addLL starts sharing with a person
 * who doesn't follow, deleteLL stops it for one who does; either sends that one person through
 * FollowMeDialogActivity.setFollowUsers, which reloads the list.
 */
public class ContactsForFollowMeRecyclerAdapter extends RecyclerView.Adapter<ContactsForFollowMeRecyclerAdapter.ViewHolder> {
    private ArrayList<UsersForFollow> persons;
    private FollowMeDialogActivity followMeDialogActivity;

    class ViewHolder extends RecyclerView.ViewHolder {
        public ViewHolder(View view) {
            super(view);
        }
    }

    public ContactsForFollowMeRecyclerAdapter(ArrayList<UsersForFollow> persons, FollowMeDialogActivity followMeDialogActivity) {
        this.persons = persons;
        this.followMeDialogActivity = followMeDialogActivity;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_contact_one, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final UsersForFollow person = persons.get(position);
        // IsFollow is a Boolean that may be null. Boolean.TRUE.equals counts null as not following
        // without unboxing it.
        final boolean isFollow = Boolean.TRUE.equals(person.IsFollow);
        View v = holder.itemView;
        // The shared filler sets the name, phone and flags and hides the unrelated controls. This
        // adapter then shows only one of its own two buttons.
        ContantsForAreYouSafeRecyclerAdapter.bindPerson(v, person);
        // Exactly one of addLL and deleteLL is visible: add for a non-follower, delete for a
        // follower.
        v.findViewById(R.id.addLL).setVisibility(isFollow ? View.GONE : View.VISIBLE);
        v.findViewById(R.id.deleteLL).setVisibility(isFollow ? View.VISIBLE : View.GONE);

        // Both buttons share one listener, which always sends the opposite of the current state. A
        // person not following gets IsFollow true, and a follower gets false.
        View.OnClickListener choose = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The row is not updated here. It changes when the activity reloads the list after
                // the call.
                followMeDialogActivity.setFollowUsers(followData(person, !isFollow));
            }
        };
        v.findViewById(R.id.addLL).setOnClickListener(choose);
        v.findViewById(R.id.deleteLL).setOnClickListener(choose);
    }

    /** The one-person follow list that setFollowUsers sends, built as followOrUnfollowAll builds each entry. */
    static ArrayList<FollowUser> followData(UsersForFollow person, boolean follow) {
        FollowUser followUser = new FollowUser();
        followUser.FollowerID = person.ID;
        // FollowerType is 1 for a family-list person and 2 for everyone else, including when
        // IsFamilyList is null.
        followUser.FollowerType = Boolean.TRUE.equals(person.IsFamilyList) ? 1 : 2;
        followUser.IsFollow = follow;
        ArrayList<FollowUser> jsonFollowData = new ArrayList<>();
        jsonFollowData.add(followUser);
        return jsonFollowData;
    }

    @Override
    public int getItemCount() {
        // A null list gives zero rows instead of throwing.
        return persons == null ? 0 : persons.size();
    }
}
