/*
 * Copies the views of an inflated job row into the fields of a JobAdapter.ViewHolder, and clears
 * them again. bind looks up each id with findOptionalView, so a layout without that id leaves the
 * field null instead of failing. castView then converts the view to the field's type and takes the
 * field name as its description. unbind sets the same seven fields back to null.
 */
package com.tallalin.taskme.adapter;

import android.support.v7.widget.CardView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.tallalin.taskme.R;

public class JobAdapter$ViewHolder$$ViewBinder<T extends JobAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
  /**
   * ButterKnife.bind, called from the ViewHolder constructor, supplies the holder as target and
   * the row view as source.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findOptionalView(source, R.id.card_view, null);
    target.card_view = finder.castView(view, R.id.card_view, "field 'card_view'");
    view = finder.findOptionalView(source, R.id.jobStepAddress, null);
    target.jobStepAddress = finder.castView(view, R.id.jobStepAddress, "field 'jobStepAddress'");
    view = finder.findOptionalView(source, R.id.jobStepStatus, null);
    target.jobStepStatus = finder.castView(view, R.id.jobStepStatus, "field 'jobStepStatus'");
    view = finder.findOptionalView(source, R.id.jobReferenceNumber, null);
    target.jobReferenceNumber = finder.castView(view, R.id.jobReferenceNumber, "field 'jobReferenceNumber'");
    view = finder.findOptionalView(source, R.id.jobDropOffDate, null);
    target.jobDropOffDate = finder.castView(view, R.id.jobDropOffDate, "field 'jobDropOffDate'");
    view = finder.findOptionalView(source, R.id.layoutNoInternet, null);
    target.layoutNoInternet = finder.castView(view, R.id.layoutNoInternet, "field 'layoutNoInternet'");
    view = finder.findOptionalView(source, R.id.textNoInternet, null);
    target.textNoInternet = finder.castView(view, R.id.textNoInternet, "field 'textNoInternet'");
  }

  /**
   * This releases the holder's references to the row views, in the same field set that bind fills.
   */
  @Override public void unbind(T target) {
    target.card_view = null;
    target.jobStepAddress = null;
    target.jobStepStatus = null;
    target.jobReferenceNumber = null;
    target.jobDropOffDate = null;
    target.layoutNoInternet = null;
    target.textNoInternet = null;
  }
}
