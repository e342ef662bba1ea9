/*
 * Backs a ListView of phone contacts. The count, items and ids come straight from the list given
 * to the constructor. getView builds a new row for each position and fills it from that
 * ContactModel. The row's go button carries the constructor's smsText into an SMS compose intent.
 */
package com.bralenia.panikbutton.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bralenia.panikbutton.R;
import com.bralenia.panikbutton.network.model.ContactModel;

import java.util.List;

/**
 * One row per phone contact. Its invite button opens the SMS app to that number with smsText as
 * the body; the user sends it there.
 */
public class ContactListAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    private Context mContext;
    private List<ContactModel> contacts;
    private String smsText;

    public ContactListAdapter(Context c, List<ContactModel> contacts, String smsText) {
        mContext = c;
        this.contacts = contacts;
        this.smsText = smsText;
        // The inflater is taken once from the given context and used by every getView call.
        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return contacts.size();
    }

    @Override
    public Object getItem(int position) {
        return contacts.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id names a slot in the list, not a particular
        // contact.
        return position;
    }

    public View getView(final int position, View convertView, final ViewGroup parent) {
        // Each call inflates a new row and ignores convertView. No row therefore keeps an earlier
        // contact's photo or click listener.
        convertView = mInflater.inflate(R.layout.row_contact, null);

        final ContactModel contact = contacts.get(position);
        ((TextView) convertView.findViewById(R.id.nameTV)).setText(contact.name);
        ((TextView) convertView.findViewById(R.id.rowTV)).setText(contact.mobileNumber);
        // Without a photo, the icon keeps the layout's own image. Since rows are never reused, no
        // earlier contact's bitmap can remain.
        if (contact.photo != null)
            ((ImageView) convertView.findViewById(R.id.iconIV)).setImageBitmap(contact.photo);

        convertView.findViewById(R.id.goBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The smsto: URI addresses the compose screen to this contact's number, and the
                // sms_body extra fills in the text.
                Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + contact.mobileNumber));
                intent.putExtra("sms_body", smsText);
                // The list's own context is the screen, so no new task is needed.
                parent.getContext().startActivity(intent);
            }
        });
        return convertView;
    }
}
