/*
 * Connects GigyaSSOLoginFragment to its inflated layout. The constructor finds the email and
 * password fields and stores them on the fragment, then attaches click listeners that call
 * loginClick and forgotPassClick. It keeps the two clickable views so that unbind can remove their
 * listeners and clear the fragment's fields.
 */
package com.belravel.nba.mobile.application.sso.fragments;

import android.view.View;
import android.widget.EditText;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.fenbenor.cavaliers.R;
import com.google.android.material.textfield.TextInputEditText;

public class GigyaSSOLoginFragment_ViewBinding implements Unbinder {
  private GigyaSSOLoginFragment target;

  private View view7f0a0907;

  private View view7f0a0909;

  @UiThread
  public GigyaSSOLoginFragment_ViewBinding(final GigyaSSOLoginFragment target, View source) {
    this.target = target;

    View view;
    // The findRequired calls throw an IllegalStateException naming the described field or method
    // when the id is missing from the layout.
    target.emailField = Utils.findRequiredViewAsType(source, R.id.gigya_login_email, "field 'emailField'", TextInputEditText.class);
    target.passField = Utils.findRequiredViewAsType(source, R.id.gigya_login_password, "field 'passField'", EditText.class);
    view = Utils.findRequiredView(source, R.id.gigya_login_btn, "method 'loginClick'");
    view7f0a0907 = view;
    // DebouncingOnClickListener drops rapid repeat clicks, so a fast double tap does not start two
    // logins.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.loginClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.gigya_login_forgot_pass, "method 'forgotPassClick'");
    view7f0a0909 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.forgotPassClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    GigyaSSOLoginFragment target = this.target;
    // A second unbind throws, since the first one sets target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.emailField = null;
    target.passField = null;

    view7f0a0907.setOnClickListener(null);
    view7f0a0907 = null;
    view7f0a0909.setOnClickListener(null);
    view7f0a0909 = null;
  }
}
