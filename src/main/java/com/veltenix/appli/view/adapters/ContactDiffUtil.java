/*
 * Tells DiffUtil how to match contacts between an old list and a new one: the same item when the
 * _id values are equal, and unchanged when seven text fields all match.
 */
package com.veltenix.appli.view.adapters;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DiffUtil;

import com.cybenex.veltenix_phone.Models.Objects;

/**
 * A contact is the same item when its id is, and unchanged when every shown field is.
 */
public class ContactDiffUtil extends DiffUtil.ItemCallback<Objects.VisiophoneContact> {

    @Override
    public boolean areItemsTheSame(@NonNull Objects.VisiophoneContact oldItem, @NonNull Objects.VisiophoneContact newItem) {
        // Objects.equals counts two null ids as equal, so two contacts that have no id are treated
        // as the same item.
        return java.util.Objects.equals(oldItem._id, newItem._id);
    }

    @Override
    public boolean areContentsTheSame(@NonNull Objects.VisiophoneContact oldItem, @NonNull Objects.VisiophoneContact newItem) {
        // Any one of these fields that differs, including null against a value, makes DiffUtil
        // rebind the row; a change in any other field leaves the row as it was drawn.
        return java.util.Objects.equals(oldItem.firstname, newItem.firstname)
                && java.util.Objects.equals(oldItem.lastname, newItem.lastname)
                && java.util.Objects.equals(oldItem.company, newItem.company)
                && java.util.Objects.equals(oldItem.occupation, newItem.occupation)
                && java.util.Objects.equals(oldItem.phone, newItem.phone)
                && java.util.Objects.equals(oldItem.mobile, newItem.mobile)
                && java.util.Objects.equals(oldItem.email, newItem.email);
    }
}
