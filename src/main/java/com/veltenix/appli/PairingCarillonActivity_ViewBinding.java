/*
 * Finds the buy and pairing buttons in the activity's view tree, stores them in its fields, and
 * routes their clicks to openBuyCarillon and startPairing. It keeps the two views so that unbind
 * can detach the listeners as well as clear the fields.
 */
package com.veltenix.appli;

import android.view.View;
import android.widget.Button;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class PairingCarillonActivity_ViewBinding implements Unbinder {
  private PairingCarillonActivity target;

  private View buyCarillonView;

  private View pairingView;

  public PairingCarillonActivity_ViewBinding(PairingCarillonActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public PairingCarillonActivity_ViewBinding(final PairingCarillonActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws if the id is missing, and castView throws if the view is not a
    // Button. The string names the field and method for that error message.
    view = Utils.findRequiredView(source, R.id.buy_carillon_webview, "field 'buyCarillonBtn' and method 'openBuyCarillon'");
    target.buyCarillonBtn = Utils.castView(view, R.id.buy_carillon_webview, "field 'buyCarillonBtn'", Button.class);
    buyCarillonView = view;
    // DebouncingOnClickListener filters rapid repeated clicks before calling the target method.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.openBuyCarillon();
      }
    });
    view = Utils.findRequiredView(source, R.id.pairing_button, "field 'pairingBtn' and method 'startPairing'");
    target.pairingBtn = Utils.castView(view, R.id.pairing_button, "field 'pairingBtn'", Button.class);
    pairingView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.startPairing();
      }
    });
  }

  @Override
  public void unbind() {
    PairingCarillonActivity target = this.target;
    // Unbinding twice throws, because target is null after the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.buyCarillonBtn = null;
    target.pairingBtn = null;

    buyCarillonView.setOnClickListener(null);
    buyCarillonView = null;
    pairingView.setOnClickListener(null);
    pairingView = null;
  }
}
