/*
 * Wires the register fragment's form views into its fields and sends clicks on the terms check
 * image and the register button to the fragment's termsClick and registerClick handlers. The
 * constructor looks up each view by id in the given root view. It also keeps both clickable views
 * so that unbind can detach their listeners later. unbind clears every bound field and listener
 * and works once; a second call throws IllegalStateException.
 */
package com.belravel.nba.mobile.application.sso.fragments;

import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.fenbenor.cavaliers.R;

public class GigyaSSORegisterFragment_ViewBinding implements Unbinder {
  /**
   * Held until unbind; null marks the binding as already cleared.
   */
  private GigyaSSORegisterFragment target;

  /**
   * Kept so unbind can remove the click listener; the fragment holds its own cast ImageView in
   * termsCheck.
   */
  private View termsCheckView;
  private View registerButtonView;

  public GigyaSSORegisterFragment_ViewBinding(final GigyaSSORegisterFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws, naming the field description, if the id is absent from source
    // or the view has another type. A layout missing any of these ids therefore fails at bind
    // time, not later.
    target.emailField = Utils.findRequiredViewAsType(source, R.id.gigya_register_email, "field 'emailField'", EditText.class);
    target.passField = Utils.findRequiredViewAsType(source, R.id.gigya_register_password, "field 'passField'", EditText.class);
    target.fnameField = Utils.findRequiredViewAsType(source, R.id.gigya_register_fname, "field 'fnameField'", EditText.class);
    target.lnameField = Utils.findRequiredViewAsType(source, R.id.gigya_register_lname, "field 'lnameField'", EditText.class);
    target.genderField = Utils.findRequiredViewAsType(source, R.id.gigya_register_gender, "field 'genderField'", Spinner.class);
    target.zipField = Utils.findRequiredViewAsType(source, R.id.gigya_register_zip, "field 'zipField'", EditText.class);
    target.countryField = Utils.findRequiredViewAsType(source, R.id.gigya_register_country, "field 'countryField'", Spinner.class);
    target.dob = Utils.findRequiredViewAsType(source, R.id.gigya_register_dob, "field 'dob'", DatePicker.class);
    // One lookup serves both the field and the click handler, so the description names both for
    // the error message.
    view = Utils.findRequiredView(source, R.id.gigya_terms_check, "field 'termsCheck' and method 'termsClick'");
    target.termsCheck = Utils.castView(view, R.id.gigya_terms_check, "field 'termsCheck'", ImageView.class);
    termsCheckView = view;
    // ButterKnife's debouncing listener ignores further clicks until the current one has passed
    // through the main loop, so a fast double tap reaches termsClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.termsClick();
      }
    });
    target.terms = Utils.findRequiredViewAsType(source, R.id.gigya_register_terms_txt, "field 'terms'", TextView.class);
    // The register button gets no field, only a listener; its view is kept in registerButtonView
    // for unbind.
    view = Utils.findRequiredView(source, R.id.gigya_register_btn, "method 'registerClick'");
    registerButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.registerClick();
      }
    });
  }

  @Override
  public void unbind() {
    // The field is copied and nulled before the views are cleared, so a repeated call hits the
    // guard.
    GigyaSSORegisterFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.emailField = null;
    target.passField = null;
    target.fnameField = null;
    target.lnameField = null;
    target.genderField = null;
    target.zipField = null;
    target.countryField = null;
    target.dob = null;
    target.termsCheck = null;
    target.terms = null;

    // Detaching the listeners means the views stop holding the anonymous listeners, which
    // reference the fragment.
    termsCheckView.setOnClickListener(null);
    termsCheckView = null;
    registerButtonView.setOnClickListener(null);
    registerButtonView = null;
  }
}
