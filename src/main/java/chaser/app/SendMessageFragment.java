/*
 * Lists the contacts the user has sent shopping lists to, and sends the list by SMS to a newly
 * picked contact. The contacts are read from internal storage under one key in onCreate and shown
 * through ContactAdapter, which shares the same list. The button opens the system phone picker.
 * onActivityResult reads the chosen number and name, appends the contact, rewrites the whole list
 * to storage, and opens the messaging app with a body built by ShoppingListController.
 */
package chaser.app;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import chaser.app.adapters.ContactAdapter;
import chaser.app.controllers.ShoppingListController;
import chaser.app.model.Contact;
import chaser.app.util.InternalStorage;

import java.io.IOException;
import java.util.ArrayList;

public class SendMessageFragment extends ActionBarActivity {

    /**
     * The storage key used by both the read in onCreate and the write in onActivityResult. The two
     * must match for saved contacts to appear again.
     */
    private final String KEY = "chaserContacts";
    /**
     * Request code passed to the picker and matched in onActivityResult.
     */
    private static final int CONTACT_PICKER_RESULT = 1001;
    private String DEBUG_TAG = "CONTACT";
    private ListView listView;
    private Button getNew;
    private ContactAdapter ca;
    /**
     * If reading from storage throws, this empty list is kept, so the screen starts with no
     * contacts.
     */
    private ArrayList<Contact> contacts = new ArrayList<>();

    @Override
    public void onCreate (Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_send_message);
        listView = (ListView) findViewById(R.id.listView);
        getSupportActionBar().hide();

        // Load the saved contacts' names and numbers from internal storage

        try {
            contacts = (ArrayList)InternalStorage.readObject(this, KEY);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        listView.setHeaderDividersEnabled(true);
        listView.setFooterDividersEnabled(true);
        // With divider drawing enabled for headers and footers, these empty views put a divider
        // above the first contact and below the last one.
        listView.addFooterView(new LinearLayout(this));
        listView.addHeaderView(new LinearLayout(this));
        // The adapter is given the same list object that onActivityResult appends to, so calling
        // notifyDataSetChanged is enough to show a new contact.
        ca = new ContactAdapter(this, R.layout.contact_list_item, contacts);
        listView.setAdapter(ca);
        // The code below is for sending all the shopping list information

        getNew = (Button) findViewById(R.id.button);

        getNew.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                doLaunchContactPicker();

            }
        });
    }

    /**
     * Picking from phone rows means the returned URI points at a single phone entry that carries
     * both the NUMBER and DISPLAY_NAME columns.
     */
    public void doLaunchContactPicker(){
        Intent contactPickerIntent = new Intent(Intent.ACTION_PICK,
                ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
        startActivityForResult(contactPickerIntent, CONTACT_PICKER_RESULT);
    }

    /**
     * A cancelled pick only logs a warning. A successful pick adds the contact, saves the list and
     * opens the SMS app.
     */
    protected void onActivityResult (int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case CONTACT_PICKER_RESULT:
                    Uri uri = data.getData();
                    Cursor cursor = getContentResolver().query(uri, null, null, null, null);
                    cursor.moveToFirst();
                    int phoneIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
                    int nameIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);

                    String phoneNo = cursor.getString(phoneIndex);
                    String name = cursor.getString(nameIndex);
                    cursor.close();

                    Log.d(DEBUG_TAG, phoneNo);
                    Contact c = new Contact(name, phoneNo);
                    // There is no duplicate check, so picking the same contact twice stores two
                    // entries.
                    contacts.add(c);
                    ca.notifyDataSetChanged();

                    try {
                        InternalStorage.writeObject(this, KEY, contacts);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    // Viewing an "sms:" URI opens the messaging app addressed to the number, with
                    // the shopping-list text prefilled from the "sms_body" extra.
                    Uri intetnData = Uri.parse("sms:" + phoneNo);
                    Intent intent = new Intent(Intent.ACTION_VIEW, intetnData);
                    intent.putExtra("sms_body", ShoppingListController.getInstance().getSmsMessage(name));
                    startActivity(intent);
                    break;
            }
        } else {
            Log.w(DEBUG_TAG, "Warning: activity result not ok");
        }
    }
}
