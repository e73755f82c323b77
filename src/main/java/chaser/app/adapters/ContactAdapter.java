/*
 * Binds each saved Contact to a row showing name and number. Each row also gets a click handler
 * that opens an SMS view addressed to the contact's number, prefilled with the text
 * ShoppingListController builds for that contact's name.
 */
package chaser.app.adapters;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import chaser.app.R;
import chaser.app.controllers.ShoppingListController;
import chaser.app.model.Contact;

import java.util.List;

/**
 * Saved contacts, name and number; a tap opens the SMS with the list text for that contact, as
 * picking a contact does.
 */
public class ContactAdapter extends ArrayAdapter<Contact> {

    private final int resource;

    public ContactAdapter(Context context, int resource, List<Contact> contacts) {
        super(context, resource, contacts);
        this.resource = resource;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses a recycled row when the list offers one and inflates the given layout only
        // otherwise.
        View row = convertView;
        if (row == null) {
            row = LayoutInflater.from(getContext()).inflate(resource, parent, false);
        }
        final Contact contact = getItem(position);
        ((TextView) row.findViewById(R.id.contact_name)).setText(contact.getName());
        ((TextView) row.findViewById(R.id.contact_number)).setText(contact.getNumber());
        // A fresh listener is set on every bind, so a recycled row always messages the contact it
        // now shows, not the one it held before.
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("sms:" + contact.getNumber()));
                // sms_body is the extra that SMS apps read as the prefilled message text.
                intent.putExtra("sms_body", ShoppingListController.getInstance().getSmsMessage(contact.getName()));
                getContext().startActivity(intent);
            }
        });
        return row;
    }
}
