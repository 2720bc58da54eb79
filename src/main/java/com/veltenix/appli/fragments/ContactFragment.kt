/*
 * Lists the current visiophone's contacts and routes row actions to calling, emailing or opening
 * the contact form. The adapter is handed three callbacks. onStart resubmits the manager's contact
 * list each time the fragment becomes visible, so changes made by the form show up on return. Only
 * admins see the add button and can open a contact for editing.
 */
package com.veltenix.appli.fragments

import android.Manifest
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.cybenex.veltenix_phone.Models.Objects
import com.veltenix.appli.ContactFormActivity
import com.veltenix.appli.R
import com.veltenix.appli.application.MainApplication
import com.veltenix.appli.manager.VeltenixObjectsManager
import com.veltenix.appli.view.adapters.ContactAdatper
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.tbruyelle.rxpermissions.RxPermissions
import javax.inject.Inject
import rx.Subscriber

class ContactFragment() : Fragment() {
    @Inject
    lateinit var objectsManager: VeltenixObjectsManager
    /**
     * The call and mail callbacks receive the contact object, while the click callback receives
     * its index, which the form uses to find the same entry in the manager's list.
     */
    private val adapter: ContactAdatper = ContactAdatper(
        { contact -> onCallContact(contact) },
        { contact -> onMailContact(contact) },
        { contactIndex -> onClickContact(contactIndex) },
    )

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        MainApplication.getComponent().inject(this)

        val view = inflater.inflate(R.layout.fragment_contact, container, false)

        view.findViewById<RecyclerView>(R.id.rv_contacts).adapter = adapter

        view.findViewById<FloatingActionButton>(R.id.fab_contacts).setOnClickListener {
            startActivity(ContactFormActivity.newIntent(requireContext(), null))
        }

        return view
    }

    override fun onStart() {
        super.onStart()

        // A missing visiophone or contact list shows an empty list rather than failing.
        val contacts =
            objectsManager.currentVisophone?.contacts ?: emptyList()

        adapter.submitList(contacts)

        view?.findViewById<FloatingActionButton>(R.id.fab_contacts)?.visibility =
            if (objectsManager.currentVisophone?.isAdmin ?: false) {
                View.VISIBLE
            } else {
                View.GONE
            }
    }

    fun onCallContact(contact: Objects.VisiophoneContact) {
        // The call starts only after CALL_PHONE is granted; a refusal or an error does nothing
        // visible.
        RxPermissions.getInstance(requireContext())
            .request(Manifest.permission.CALL_PHONE)
            .subscribe(object : Subscriber<Boolean>() {
                override fun onCompleted() {
                }

                override fun onError(e: Throwable) {
                }

                override fun onNext(granted: Boolean) {
                    if (!granted)
                        return

                    val intent = Intent(Intent.ACTION_CALL)
                    intent.data = Uri.parse("tel:" + contact.mobile)
                    requireContext().startActivity(intent)
                }
            })
    }

    fun onMailContact(contact: Objects.VisiophoneContact) {
        // The mailto URI carries the contact's address, and the chooser lets the user pick a mail
        // app.
        val intent = Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", contact.email, null))
        requireContext().startActivity(Intent.createChooser(intent, "Email"))
    }

    fun onClickContact(contactIndex: Int) {
        // For non-admins, tapping a row has no effect.
        if (objectsManager.currentVisophone?.isAdmin ?: false) {
            startActivity(ContactFormActivity.newIntent(requireContext(), contactIndex))
        }
    }
}
