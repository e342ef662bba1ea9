/*
 * Serves a fixed set of contacts to the app through Android's content resolver. install registers
 * the provider and fills its rows. query then builds cursors for the contacts, phone and e-mail
 * tables from those rows. A contact's id is its index plus one, and each phone's id is that
 * contact id times 100 plus the phone's index. picked builds the same phone id, so a URI it
 * returns can be looked up again through query. Writes change nothing.
 */
package com.bralenia.panikbutton.membership;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.util.ArrayList;
import java.util.List;

/**
 * The phone's address book for the tests: the contacts, phone and e-mail tables the app reads,
 * under ContactsContract's authority.
 */
public class JobTestContactsProvider extends ContentProvider {
    /**
     * Each entry is one contact: [0] is the name, [1] is null or phones joined by "/", and an
     * optional [2] is the e-mail.
     */
    private final List<String[]> rows = new ArrayList<>();

    /** Installs an address book holding these contacts (name, phone or phones split by "/", e-mail) and lets the app read it. */
    public static void install(String[]... contacts) {
        // Registering under ContactsContract.AUTHORITY sends the app's contact queries to this new
        // instance.
        JobTestContactsProvider p = Robolectric.setupContentProvider(JobTestContactsProvider.class, ContactsContract.AUTHORITY);
        for (String[] c : contacts) p.rows.add(c);
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
    }

    /** The URI the phone picker hands back for this phone (0: the first) of the contact at this index. */
    public static Uri picked(int index, int phone) {
        // For example, the second phone of the third contact (index 2, phone 1) gets id 301.
        return Uri.withAppendedPath(Phone.CONTENT_URI, String.valueOf((index + 1) * 100 + phone));
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        // Only the path is matched here, not the selection string. Any URI outside the three
        // tables gets a null cursor.
        String path = uri.getPath();
        MatrixCursor c;
        // "/contacts" lists every contact and "/contacts/N" lists only contact N. HAS_PHONE_NUMBER
        // is "0" when the phone entry is null.
        if (path.equals("/contacts") || path.matches("/contacts/\\d+")) {
            c = new MatrixCursor(new String[]{Contacts._ID, Contacts.DISPLAY_NAME, Contacts.HAS_PHONE_NUMBER});
            for (int i = 0; i < rows.size(); i++)
                if (path.equals("/contacts") || path.equals("/contacts/" + (i + 1)))
                    c.addRow(new Object[]{String.valueOf(i + 1), rows.get(i)[0], rows.get(i)[1] == null ? "0" : "1"});
        } else if (uri.equals(Phone.CONTENT_URI) || path.startsWith("/data/phones/")) {
            // If args is given, args[0] limits rows to one contact id and an optional args[1] to
            // one phone id. A "/data/phones/<id>" path returns just that phone. For example, a
            // contact at index 0 with "111/222" yields phone ids 100 and 101.
            c = new MatrixCursor(new String[]{Phone._ID, Phone.CONTACT_ID, Phone.DISPLAY_NAME, Phone.NUMBER});
            for (int i = 0; i < rows.size(); i++)
                if (rows.get(i)[1] != null && (args == null || args[0].equals(String.valueOf(i + 1))))
                    for (int k = 0; k < rows.get(i)[1].split("/").length; k++) {
                        String id = String.valueOf((i + 1) * 100 + k);
                        // Both the args filter and the path filter must pass. The full phone table
                        // URI skips the path check.
                        if ((args == null || args.length < 2 || args[1].equals(id)) && (uri.equals(Phone.CONTENT_URI) || path.endsWith("/" + id)))
                            c.addRow(new Object[]{id, String.valueOf(i + 1), rows.get(i)[0], rows.get(i)[1].split("/")[k]});
                    }
        } else if (uri.equals(Email.CONTENT_URI)) {
            // Only contacts given a third element appear in the e-mail table.
            c = new MatrixCursor(new String[]{Email.CONTACT_ID, Email.DISPLAY_NAME, Email.DATA});
            for (int i = 0; i < rows.size(); i++)
                if (rows.get(i).length > 2) c.addRow(new Object[]{String.valueOf(i + 1), rows.get(i)[0], rows.get(i)[2]});
        } else return null;
        return c;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    /**
     * Inserts return null, and delete and update below report 0 rows changed.
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
