/*
 * Shows a list of VisiophoneContact items as rows and reports taps on a row, its phone icon or its
 * mail icon to the three callbacks given to the constructor. Listeners are attached once per view
 * holder when it is created, and each one looks up the row's current position only when tapped, so
 * a recycled holder keeps working after it is rebound. Binding fills the text fields and hides any
 * icon or company line whose field is null or blank.
 */
package com.veltenix.appli.view.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView

import com.cybenex.veltenix_phone.Models.Objects.VisiophoneContact
import com.veltenix.appli.R

/**
 * ListAdapter to display VisiophoneContact items in a RecyclerView
 * onPhoneContact: (VisiophoneContact) -> Unit,
 * onMailContact: (VisiophoneContact) -> Unit,
 * onClickContact: (Int) -> Unit
 */
class ContactAdatper(
    private val onPhoneContact: (VisiophoneContact) -> Unit,
    private val onMailContact: (VisiophoneContact) -> Unit,
    private val onClickContact: (Int) -> Unit
) : ListAdapter<VisiophoneContact, ContactAdatper.ContactViewHolder>(ContactDiffUtil()) {
    /**
     * Looks up the row's child views once so that binding and listeners reuse them rather than
     * searching the view tree each time.
     */
    class ContactViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val ivPhone: ImageView = itemView.findViewById<ImageView>(R.id.iv_phone)
        val ivMail: ImageView = itemView.findViewById<ImageView>(R.id.iv_mail)
        val tvName: TextView = itemView.findViewById<TextView>(R.id.tv_name)
        val tvCompany: TextView = itemView.findViewById<TextView>(R.id.tv_company)
        val tvPhone: TextView = itemView.findViewById<TextView>(R.id.tv_phone)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ContactViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.contact_cell, parent, false)
        val holder = ContactViewHolder(view)
        holder.ivPhone.setOnClickListener {
            // The position is read at tap time, not captured at creation, because the same holder
            // is rebound to different items as the list scrolls or changes.
            val position = holder.bindingAdapterPosition
            // NO_POSITION means the row is being removed or not yet laid out, so the tap is
            // ignored rather than calling getItem with an invalid index.
            if (position == RecyclerView.NO_POSITION) return@setOnClickListener
            val item = getItem(position)
            onPhoneContact.invoke(item)
        }
        holder.ivMail.setOnClickListener {
            val position = holder.bindingAdapterPosition
            if (position == RecyclerView.NO_POSITION) return@setOnClickListener
            val item = getItem(position)
            onMailContact.invoke(item)
        }
        holder.itemView.setOnClickListener {
            val position = holder.bindingAdapterPosition
            if (position == RecyclerView.NO_POSITION) return@setOnClickListener
            // Unlike the icon taps, a row tap passes the adapter position and not the item, so the
            // receiver must resolve it against the same list.
            onClickContact.invoke(position)
        }
        return holder
    }

    override fun onBindViewHolder(holder: ContactViewHolder, position: Int) {
        val item = getItem(position)
        // For example, firstname "Ana" and lastname "Li" give "Ana Li".
        holder.tvName.text = "${item.firstname} ${item.lastname}"
        holder.tvCompany.apply {
            // A null or blank company removes the line entirely with GONE, so it takes no space in
            // the row.
            visibility = if (item.company.isNullOrBlank()) View.GONE
            else View.VISIBLE
        }
        holder.tvCompany.text = item.company
        // The phone icon is hidden when there is no mobile number, so its tap callback can only
        // fire for contacts that have one.
        holder.ivPhone.visibility = if (item.mobile.isNullOrBlank()) View.GONE
        else View.VISIBLE
        holder.tvPhone.text = item.mobile
        // The mail icon follows the same rule, based on email.
        holder.ivMail.visibility = if (item.email.isNullOrBlank()) View.GONE
        else View.VISIBLE
    }
}
