/*
 * Connects the fragment's bound fields and click handlers to the inflated layout. The constructor
 * looks up each view by id, casts it to the field's type and assigns it, then attaches debounced
 * listeners to the add-user and log-out views. unbind undoes all of this and may run only once.
 */
package com.veltenix.appli.fragments;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.UiThread;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.veltenix.appli.R;
import com.veltenix.appli.view.CustomUserView;

public class AccountsFragment_ViewBinding implements Unbinder {
  /**
   * Cleared by unbind; once it is null, the bindings count as released.
   */
  private AccountsFragment target;

  /**
   * Kept so unbind can remove the add-user click listener.
   */
  private View view7f09004f;

  /**
   * Kept so unbind can remove the log-out click listener.
   */
  private View view7f0901c2;

  @UiThread
  public AccountsFragment_ViewBinding(final AccountsFragment target, View source) {
    this.target = target;

    View view;
    // Required lookups throw if the layout lacks the id or holds a view of another type, so layout
    // and field types must agree.
    target.cvUserMe = Utils.findRequiredViewAsType(source, R.id.cvUserMe, "field 'cvUserMe'", CustomUserView.class);
    target.rvUsers = Utils.findRequiredViewAsType(source, R.id.rvUsers, "field 'rvUsers'", RecyclerView.class);
    target.nsvAccounts = Utils.findRequiredViewAsType(source, R.id.nsvAccounts, "field 'nsvAccounts'", NestedScrollView.class);
    target.tvOther = Utils.findRequiredViewAsType(source, R.id.tvOther, "field 'tvOther'", TextView.class);
    target.tvInvitations = Utils.findRequiredViewAsType(source, R.id.tvInvitations, "field 'tvInvitations'", TextView.class);
    target.rvUsersInvitation = Utils.findRequiredViewAsType(source, R.id.rvUsersInvitation, "field 'rvUsersInvitation'", RecyclerView.class);
    // The addUser view is looked up once and serves both as the bound field and as the click
    // target.
    view = Utils.findRequiredView(source, R.id.addUser, "field 'addUser' and method 'onClick'");
    target.addUser = Utils.castView(view, R.id.addUser, "field 'addUser'", TextView.class);
    view7f09004f = view;
    // Debouncing drops a repeated click that arrives before the previous one is handled, so a
    // double tap opens a single dialog.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick();
      }
    });
    // log_out has no field and is only a click target.
    view = Utils.findRequiredView(source, R.id.log_out, "method 'onLogOutClick'");
    view7f0901c2 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onLogOutClick();
      }
    });
  }

  @Override
  public void unbind() {
    AccountsFragment target = this.target;
    // A second unbind throws instead of clearing the bindings twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.cvUserMe = null;
    target.rvUsers = null;
    target.nsvAccounts = null;
    target.tvOther = null;
    target.tvInvitations = null;
    target.rvUsersInvitation = null;
    target.addUser = null;

    view7f09004f.setOnClickListener(null);
    view7f09004f = null;
    view7f0901c2.setOnClickListener(null);
    view7f0901c2 = null;
  }
}
