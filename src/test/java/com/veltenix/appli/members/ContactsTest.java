/*
 * Drives the contact form and the contact list of the logged-in user's Hi under Robolectric, with
 * TestHost as the server. Each test gets a new TestHost and logs in through Session.logIn; the
 * session starts with one contact. The form is built through ContactFormActivity's newIntent: a
 * null index adds a contact, and a number edits the contact at that position. After each form
 * click the test waits for the form to finish, then checks both the server's contacts array and
 * the contacts held by the objects manager, so every change must reach both.
 */
package com.veltenix.appli.members;

import static com.veltenix.appli.members.Session.HI;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.veltenix.appli.ContactFormActivity;
import com.veltenix.appli.R;
import com.veltenix.appli.TestHost;
import com.veltenix.appli.fragments.ContactFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The Hi's contacts: the form adds, edits and deletes; the list (which nothing in the app opens) shows them. */
@RunWith(RobolectricTestRunner.class)
public class ContactsTest {
    private TestHost host;

    @Before
    public void setUp() {
        host = new TestHost();
        Session.logIn(host, "user@example.com", "password1");
    }

    @After
    public void tearDown() {
        host.close();
    }

    /**
     * Reads the contacts array from the server's record of the Hi with id HI, not from the app.
     */
    private JsonArray contacts() {
        return host.hi(HI).getAsJsonArray("contacts");
    }

    private ContactFormActivity form(Integer index) {
        return Robolectric.buildActivity(ContactFormActivity.class,
                ContactFormActivity.Companion.newIntent(RuntimeEnvironment.getApplication(), index)).setup().get();
    }

    private static void type(ContactFormActivity form, int id, String text) {
        ((EditText) form.findViewById(id)).setText(text);
    }

    @Test
    public void theFormAddsEditsAndDeletesAContact() {
        ContactFormActivity add = form(null);
        // A new contact has nothing to delete, so the delete button must be hidden.
        assertEquals(View.GONE, add.findViewById(R.id.bt_delete).getVisibility());
        type(add, R.id.et_first_name, "Ana");
        type(add, R.id.et_last_name, "Roy");
        type(add, R.id.et_mobile, "+33600000002");
        add.findViewById(R.id.bt_validate).performClick();
        // The save completes asynchronously, and the form finishing marks the end of it; the
        // counts are read only after that.
        host.waitFor(add::isFinishing);
        assertEquals(2, contacts().size());
        assertEquals(2, Session.objects().getCurrentVisophone().getContacts().size());
        // The new contact goes after the one the session starts with, hence index 1, and it must
        // already be in the app's own list.
        assertEquals("Ana", Session.objects().getCurrentVisophone().getContacts().get(1).firstname);

        ContactFormActivity edit = form(1);
        assertEquals("+33600000002", ((EditText) edit.findViewById(R.id.et_mobile)).getText().toString());
        // Only the company is typed here; the firstname check below shows that saving keeps the
        // fields the edit did not touch.
        type(edit, R.id.et_company, "Roy & Co");
        edit.findViewById(R.id.bt_validate).performClick();
        host.waitFor(edit::isFinishing);
        JsonObject stored = contacts().get(1).getAsJsonObject();
        assertEquals("Roy & Co", stored.get("company").getAsString());
        assertEquals("Ana", stored.get("firstname").getAsString());

        // Deleting index 0 removes the original contact, so the added one moves to index 0 on the
        // server and in the app alike.
        ContactFormActivity delete = form(0);
        delete.findViewById(R.id.bt_delete).performClick();
        host.waitFor(delete::isFinishing);
        assertEquals(1, contacts().size());
        assertEquals("Ana", contacts().get(0).getAsJsonObject().get("firstname").getAsString());
        assertEquals("Ana", Session.objects().getCurrentVisophone().getContacts().get(0).firstname);
    }

    @Test
    public void theListShowsTheContactsAndOffersMailAndAddToAdmins() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new ContactFragment()).commitNow();
        // Runs the main looper long enough for the fragment to load the contacts and bind the
        // single row.
        Session.idle(200);
        RecyclerView list = activity.findViewById(R.id.rv_contacts);
        assertEquals(1, list.getChildCount());
        assertTrue(TestHost.shows(list, "Lee Morel"));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.fab_contacts).getVisibility());

        // The mail icon starts a chooser that wraps a mailto intent; the address after the scheme
        // is the contact's email.
        list.getChildAt(0).findViewById(R.id.iv_mail).performClick();
        Intent mail = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, mail.getAction());
        Intent send = mail.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("mailto", send.getData().getScheme());
        assertEquals("caretaker@example.com", send.getData().getSchemeSpecificPart());

        list.getChildAt(0).performClick();
        // Tapping a row starts an activity with the row's position in the "contact" extra, 0 here;
        // the -1 default would show if the extra were missing.
        assertEquals(0, shadowOf(activity).getNextStartedActivity().getIntExtra("contact", -1));
        activity.findViewById(R.id.fab_contacts).performClick();
        assertEquals(ContactFormActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
