/*
 * Binds the relay controls of a home layout to their dry contacts and runs a countdown per slot
 * while a relay is held. The constructor looks up every view and gives all three buttons one
 * shared click listener, which has to tell them apart by view id. update fills a slot and keeps
 * its contact, which setOnHold later matches by command id. hold then cancels any earlier timer
 * for that slot, disables the buttons, and a CountDownTimer drives the ring and seconds text until
 * onFinish enables them again. Slot 0's name and enabled state are copied onto the single button,
 * so either layout shows the same relay.
 */
package com.veltenix.appli.controllers;

import android.content.Context;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cybenex.veltenix_phone.Models.Objects;
import com.veltenix.appli.R;
import com.veltenix.appli.view.DryContactEnum;

import me.tankery.lib.circularseekbar.CircularSeekBar;

/**
 * The home screen's two relay (dry contact) buttons, slot 0 for RELAY1 and 1 for RELAY2, or one
 * single button. A relay held open counts down its delay on its ring and text, and its button is
 * disabled until then.
 */
public class DryContactsController {

    private final Context context;
    private final TextView single;
    private final TextView[] buttons = new TextView[2];
    private final ImageView[] logos = new ImageView[2];
    private final CircularSeekBar[] rings = new CircularSeekBar[2];
    private final TextView[] times = new TextView[2];
    /**
     * Filled only by update. A null slot is skipped by setOnHold and gives a null id from
     * getContactId.
     */
    private final Objects.DryContact[] contacts = new Objects.DryContact[2];
    /**
     * At most one live timer per slot: hold cancels the previous one before it starts another, so
     * two countdowns never write to the same ring.
     */
    private final CountDownTimer[] timers = new CountDownTimer[2];

    public DryContactsController(View view, View.OnClickListener listener, Context context) {
        this.context = context;
        single = view.findViewById(R.id.home_button_single);
        buttons[0] = view.findViewById(R.id.home_button_0);
        buttons[1] = view.findViewById(R.id.home_button_1);
        logos[0] = view.findViewById(R.id.logo_garage);
        logos[1] = view.findViewById(R.id.logo_lumiere);
        rings[0] = view.findViewById(R.id.circualarSeekBar0);
        rings[1] = view.findViewById(R.id.circualarSeekBar1);
        times[0] = view.findViewById(R.id.text_time_contact0);
        times[1] = view.findViewById(R.id.text_time_contact1);
        single.setOnClickListener(listener);
        buttons[0].setOnClickListener(listener);
        buttons[1].setOnClickListener(listener);
    }

    /**
     * index must be 0 or 1, or the array access throws. Only slot 0's name reaches the single
     * button, which setNbButtons shows in place of the pair when there is one contact.
     */
    public void update(Objects.DryContact dryContact, int index) {
        contacts[index] = dryContact;
        buttons[index].setText(dryContact.name);
        if (index == 0) {
            single.setText(dryContact.name);
        }
        logos[index].setImageResource(DryContactEnum.fromString(dryContact.icon).getImg());
    }

    /**
     * One contact shows the single button, more show the pair.
     */
    public void setNbButtons(int nbButtons) {
        single.setVisibility(nbButtons == 1 ? View.VISIBLE : View.GONE);
        buttons[0].setVisibility(nbButtons > 1 ? View.VISIBLE : View.GONE);
        buttons[1].setVisibility(nbButtons > 1 ? View.VISIBLE : View.GONE);
    }

    /**
     * The command id (RELAY1, RELAY2) of a slot, or null when the slot has no contact.
     */
    public String getContactId(int index) {
        return contacts[index] != null ? contacts[index].commandId : null;
    }

    /**
     * The contact with this command id was activated at timestamp (ms) and stays on for delay
     * seconds: counts down what is left of it.
     */
    public void setOnHold(String commandId, long timestamp, int delay) {
        for (int i = 0; i < contacts.length; i++) {
            if (contacts[i] != null && commandId.equalsIgnoreCase(contacts[i].commandId)) {
                // Remaining ms is the end time minus now. Example: activated at t with a delay of
                // 10 s and seen 3 s later gives t + 10000 - (t + 3000) = 7000 ms. The match
                // ignores case and can hit both slots if they share an id.
                hold(i, timestamp + delay * 1000L - System.currentTimeMillis(), delay);
            }
        }
    }

    private void hold(final int index, long remaining, int delay) {
        if (timers[index] != null) {
            timers[index].cancel();
        }
        // The old timer is already cancelled at this point, so a hold that has already ended
        // starts nothing and leaves the buttons as they were.
        if (remaining <= 0) {
            return;
        }
        // The ring's range is the full delay while progress starts from the remaining seconds, so
        // a hold joined late shows a ring that is already partly empty.
        rings[index].setMax(delay);
        setEnabled(index, false);
        timers[index] = new CountDownTimer(remaining, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Rounds up so the text never reads 0 while time is left. Example: 6200 ms gives
                // 6.2, shown as 7.
                int seconds = (int) Math.ceil(millisUntilFinished / 1000.0);
                rings[index].setProgress(seconds);
                times[index].setText(context.getString(R.string.dry_contact_seconds, seconds));
            }

            @Override
            public void onFinish() {
                // Clears the ring and text and enables the button again, together with the single
                // button for slot 0.
                rings[index].setProgress(0);
                times[index].setText("");
                setEnabled(index, true);
            }
        }.start();
    }

    private void setEnabled(int index, boolean enabled) {
        buttons[index].setEnabled(enabled);
        if (index == 0) {
            single.setEnabled(enabled);
        }
    }
}
