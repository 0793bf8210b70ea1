/*
 * Stands in for the contacts provider in Robolectric tests. install builds one with fixed rows and
 * registers it with the shadow content resolver, so app code that queries or updates contacts
 * through the resolver reaches it. Each query builds a new cursor from the same rows and ignores
 * the URI, selection and sort order.
 */
package com.obraren.callshow;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;

import org.robolectric.shadows.ShadowContentResolver;

/**
 * Test support: the phone's contacts, as a provider under ContactsContract.AUTHORITY. Every query
 * answers the given people (contact id, name, number) in the columns asked for; an update (a
 * contact's ringtone) succeeds.
 */
public class FakeContacts extends ContentProvider {
    private final String[][] people;

    private FakeContacts(String[][] people) {
        this.people = people;
    }

    public static FakeContacts install(String[]... people) {
        FakeContacts provider = new FakeContacts(people);
        ShadowContentResolver.registerProviderInternal(ContactsContract.AUTHORITY, provider);
        return provider;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
        // Values go in by position: a row's first entry lands in the first projected column,
        // whatever that column's name. A row whose length differs from the projection's makes
        // addRow throw.
        MatrixCursor cursor = new MatrixCursor(projection);
        for (String[] person : people) {
            cursor.addRow(person);
        }
        return cursor;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 1;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }
}
