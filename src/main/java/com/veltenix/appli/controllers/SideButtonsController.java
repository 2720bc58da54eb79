/*
 * Keeps up to three side buttons of a call screen in step with the commands they send. update
 * stores each slot's command id and sets its label and top icon. setNbButtons shows only the
 * leading slots, and the shared click listener can map a pressed slot back to its id through
 * getContactId.
 */
package com.veltenix.appli.controllers;

import android.view.View;
import android.widget.TextView;

import com.cybenex.veltenix_phone.Models.Objects;
import com.veltenix.appli.R;
import com.veltenix.appli.view.DryContactEnum;

/**
 * The side buttons of the call screen: up to three, one per dry contact plus the alarm, each
 * showing its contact's name and icon.
 */
public class SideButtonsController {

    private final TextView[] buttons = new TextView[3];
    private final String[] commandIds = new String[3];

    public SideButtonsController(View view, View.OnClickListener listener) {
        buttons[0] = view.findViewById(R.id.side_button0);
        buttons[1] = view.findViewById(R.id.side_button1);
        buttons[2] = view.findViewById(R.id.side_button2);
        for (TextView button : buttons) {
            button.setOnClickListener(listener);
        }
    }

    public void update(Objects.DryContact dryContact, int index) {
        // Delegates to the four-value overload, so callers without a DryContact object can fill a
        // slot from plain values.
        update(dryContact.commandId, dryContact.name, dryContact.icon, index);
    }

    /**
     * Slots past the third are ignored.
     */
    public void update(String commandId, String name, String icon, int index) {
        if (index >= buttons.length) {
            return;
        }
        commandIds[index] = commandId;
        buttons[index].setText(name);
        // The icon goes in the top drawable position, above the label.
        buttons[index].setCompoundDrawablesWithIntrinsicBounds(0, DryContactEnum.fromString(icon).getImg(), 0, 0);
    }

    /**
     * Shows the first nbButtons buttons and hides the others.
     */
    public void setNbButtons(int nbButtons) {
        for (int i = 0; i < buttons.length; i++) {
            buttons[i].setVisibility(i < nbButtons ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Gives null for a slot that was never filled and for an index of three or more. A negative
     * index throws.
     */
    public String getContactId(int index) {
        return index < commandIds.length ? commandIds[index] : null;
    }
}
