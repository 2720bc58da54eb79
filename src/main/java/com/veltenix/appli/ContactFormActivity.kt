/*
 * Shows a form for adding, editing or deleting one contact of the current visiophone held by the
 * injected objects manager. A launch intent with a contact index opens edit mode and pre-fills the
 * fields from that list entry. One without an index opens add mode and hides the delete button.
 * Save and delete go through the visiophone service with callbacks, and the shared isLoading flag
 * blocks a second request and the up button while one is pending. After a successful change the
 * manager's contact list is refreshed or edited before the activity finishes.
 */
package com.veltenix.appli

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.cybenex.veltenix_phone.VeltenixAPI
import com.cybenex.veltenix_phone.Models.Objects
import com.cybenex.veltenix_phone.Models.Responses
import com.veltenix.appli.application.MainApplication
import com.veltenix.appli.manager.VeltenixObjectsManager
import com.veltenix.appli.utils.ActionBarUtils
import javax.inject.Inject

class ContactFormActivity : AppCompatActivity() {
    companion object {
        private const val CONTACT_KEY: String = "contact"
        /**
         * A null index leaves the extra out, so onCreate reads the default -1 and opens in add
         * mode; index 2, for example, opens the third contact for editing.
         */
        fun newIntent(context: Context, contactIndex: Int?): Intent {
            val intent = Intent(context, ContactFormActivity::class.java)
            if (contactIndex != null) {
                intent.putExtra(CONTACT_KEY, contactIndex)
            }
            return intent
        }
    }

    @Inject
    lateinit var objectsManager: VeltenixObjectsManager

    var isLoading = false

    /**
     * Position in the manager's contact list being edited, or -1 for a new contact; save and
     * delete also use it to look up the contact's _id.
     */
    private var contactIndex: Int = -1

    private lateinit var etFirstName: EditText
    private lateinit var etLastName: EditText
    private lateinit var etCompany: EditText
    private lateinit var etOccupation: EditText
    private lateinit var etEmail: EditText
    private lateinit var etMobile: EditText

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Injection must run before the action bar setup, which already reads objectsManager.
        MainApplication.getComponent().inject(this)

        ActionBarUtils.setActionBar(
            supportActionBar, objectsManager,
            this, false, false
        )
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        setContentView(R.layout.activity_contact_form)

        etFirstName = findViewById(R.id.et_first_name)
        etLastName = findViewById(R.id.et_last_name)
        etCompany = findViewById(R.id.et_company)
        etOccupation = findViewById(R.id.et_occupation)
        etEmail = findViewById(R.id.et_email)
        etMobile = findViewById(R.id.et_mobile)

        findViewById<Button>(R.id.bt_validate).setOnClickListener { validateContact() }
        findViewById<Button>(R.id.bt_delete).setOnClickListener { deleteContact() }

        contactIndex = intent.getIntExtra(CONTACT_KEY, -1)
        if (contactIndex == -1) {
            findViewById<Button>(R.id.bt_delete).visibility = View.GONE
            return
        }

        // If the manager holds no current visiophone or contact list, the screen closes instead of
        // showing empty fields.
        val contact = objectsManager.currentVisophone?.contacts?.get(contactIndex)

        if (contact == null) {
            finish()
            return
        }

        etFirstName.setText(contact.firstname)
        etLastName.setText(contact.lastname)
        etCompany.setText(contact.company)
        etOccupation.setText(contact.occupation)
        etEmail.setText(contact.email)
        etMobile.setText(contact.mobile)
    }

    private fun validateContact() {
        if (isLoading)
            return

        // A fresh object is filled from every field, so an update passes all six values, including
        // untouched or empty ones.
        val contact = Objects.UpdatableVisiophoneContact()
        contact.firstname = etFirstName.text.toString()
        contact.lastname = etLastName.text.toString()
        contact.company = etCompany.text.toString()
        contact.occupation = etOccupation.text.toString()
        contact.email = etEmail.text.toString()
        contact.mobile = etMobile.text.toString()

        isLoading = true

        val saveCallback = object : VeltenixAPI.SuccessCallback {
            override fun onSuccess() {
                // After a save the visiophone is fetched again and its contact list replaces the
                // manager's copy, so the list screen shows the server's result; a failed fetch
                // still closes the form and leaves the old list.
                MainApplication.getApplication().veltenixAPI.visiophoneService()
                    .get(
                        objectsManager.currentVisophone.vuid,
                        object : VeltenixAPI.ResponseCallback<Responses.Visiophone> {
                            override fun onSuccess(visiophone: Responses.Visiophone) {
                                objectsManager.currentVisophone.contacts = visiophone.contacts
                                isLoading = false
                                finish()
                            }

                            override fun onFailure(ex: Throwable) {
                                isLoading = false
                                finish()
                            }
                        })
            }

            // A failed save keeps the form open with its input and clears the flag so the user can
            // retry.
            override fun onFailure(ex: Throwable) {
                isLoading = false
                Toast.makeText(
                    applicationContext,
                    R.string.try_again,
                    Toast.LENGTH_SHORT
                ).show()
            }
        }

        // Index -1 selects creation; otherwise the existing contact's _id identifies the entry to
        // update.
        if (contactIndex == -1) {
            VeltenixAPI.getInstance().visiophoneService().addContact(
                objectsManager.currentVisophone.vuid,
                contact, saveCallback
            )
        } else {
            VeltenixAPI.getInstance().visiophoneService().updateContact(
                objectsManager.currentVisophone.vuid,
                objectsManager.currentVisophone.contacts[contactIndex]._id,
                contact, saveCallback
            )
        }
    }

    private fun deleteContact() {
        if (isLoading)
            return

        isLoading = true

        VeltenixAPI.getInstance().visiophoneService().deleteContact(
            objectsManager.currentVisophone.vuid,
            objectsManager.currentVisophone.contacts[contactIndex]._id,
            object : VeltenixAPI.SuccessCallback {
                override fun onSuccess() {
                    // The list is copied into a new ArrayList and the entry is removed from that
                    // copy, so the manager is left with a list one shorter without a re-fetch.
                    objectsManager.currentVisophone.contacts =
                        ArrayList(objectsManager.currentVisophone.contacts)
                    objectsManager.currentVisophone.contacts.removeAt(contactIndex)
                    this@ContactFormActivity.finish()
                }

                override fun onFailure(ex: Throwable) {
                    isLoading = false
                    Toast.makeText(
                        applicationContext,
                        R.string.try_again,
                        Toast.LENGTH_SHORT
                    ).show()
                }
            })
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            // The up press is consumed even while a request is pending, so the form cannot be
            // closed this way mid-request.
            if (!isLoading)
                finish()
            return true
        }
        return super.onOptionsItemSelected(item)
    }
}
