/*
 * Connects BaseActivity's annotated fields and click handlers to the views of its layout when
 * ButterKnife.bind runs. bind looks up each view by id in source, stores nine of them in the
 * target's fields, and attaches click listeners that call the target's handler methods. The send,
 * buy, FAQ, free and help buttons get only a listener and no field. unbind clears the nine fields
 * again. Every lookup is required, so the layout must contain all fourteen ids.
 */
package de.cymelix.spooftext.activities;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import de.cymelix.spooftext.R;

public class BaseActivity$$ViewBinder<T extends de.cymelix.spooftext.activities.BaseActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * findRequiredView raises an error that quotes the given description when the id is not in the
   * layout, and castView casts the found view to the field's type. The description strings only
   * serve those error messages.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.textSend, "field 'textSend'");
    target.textSend = finder.castView(view, R.id.textSend, "field 'textSend'");
    view = finder.findRequiredView(source, R.id.textBuy, "field 'textBuy'");
    target.textBuy = finder.castView(view, R.id.textBuy, "field 'textBuy'");
    view = finder.findRequiredView(source, R.id.textFAQ, "field 'textFAQ'");
    target.textFAQ = finder.castView(view, R.id.textFAQ, "field 'textFAQ'");
    view = finder.findRequiredView(source, R.id.textFree, "field 'textFree'");
    target.textFree = finder.castView(view, R.id.textFree, "field 'textFree'");
    view = finder.findRequiredView(source, R.id.textLogin, "field 'textLogin'");
    target.textLogin = finder.castView(view, R.id.textLogin, "field 'textLogin'");
    view = finder.findRequiredView(source, R.id.accountButton, "field 'accountButton' and method 'onAccountClick'");
    target.accountButton = finder.castView(view, R.id.accountButton, "field 'accountButton'");
    // Each listener is ButterKnife's DebouncingOnClickListener, whose doClick forwards to the
    // target. The clicked view p0 is not passed on, so the handler methods take no arguments.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onAccountClick();
      }
    });
    view = finder.findRequiredView(source, R.id.loginButton, "field 'loginButton' and method 'onLoginClick'");
    target.loginButton = finder.castView(view, R.id.loginButton, "field 'loginButton'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onLoginClick();
      }
    });
    view = finder.findRequiredView(source, R.id.termsButton, "field 'termsButton' and method 'onTermsClick'");
    target.termsButton = finder.castView(view, R.id.termsButton, "field 'termsButton'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onTermsClick();
      }
    });
    view = finder.findRequiredView(source, R.id.logOutButton, "field 'logOutButton' and method 'onLogOutClick'");
    target.logOutButton = finder.castView(view, R.id.logOutButton, "field 'logOutButton'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onLogOutClick();
      }
    });
    // These ids have no matching field, so each view is only held long enough to attach its
    // listener.
    view = finder.findRequiredView(source, R.id.sendButton, "method 'onSendClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onSendClick();
      }
    });
    view = finder.findRequiredView(source, R.id.buyButton, "method 'onBuyClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onBuyClick();
      }
    });
    view = finder.findRequiredView(source, R.id.faqButton, "method 'onFAQClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onFAQClick();
      }
    });
    view = finder.findRequiredView(source, R.id.freeButton, "method 'onFreeClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onFreeClick();
      }
    });
    view = finder.findRequiredView(source, R.id.helpButton, "method 'onHelpClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onHelpClick();
      }
    });
  }

  /**
   * Only the fields are set back to null. The click listeners stay on the views and keep their
   * reference to target.
   */
  @Override public void unbind(T target) {
    target.textSend = null;
    target.textBuy = null;
    target.textFAQ = null;
    target.textFree = null;
    target.textLogin = null;
    target.accountButton = null;
    target.loginButton = null;
    target.termsButton = null;
    target.logOutButton = null;
  }
}
