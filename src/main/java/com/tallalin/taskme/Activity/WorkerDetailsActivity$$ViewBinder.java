/*
 * Assigns WorkerDetailsActivity's six annotated view fields from a view source, and clears them
 * again on unbind. Each lookup is optional, so a missing id leaves that field null rather than
 * failing. castView checks the view's type and uses the field description in its error message.
 */
package com.tallalin.taskme.Activity;

import android.view.View;

import butterknife.ButterKnife;

import com.tallalin.taskme.R;

public class WorkerDetailsActivity$$ViewBinder<T extends WorkerDetailsActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findOptionalView(source, R.id.workerName, null);
    target.workerName = finder.castView(view, R.id.workerName, "field 'workerName'");
    view = finder.findOptionalView(source, R.id.workerPhoneNum, null);
    target.workerPhoneNum = finder.castView(view, R.id.workerPhoneNum, "field 'workerPhoneNum'");
    view = finder.findOptionalView(source, R.id.workerEmail, null);
    target.workerEmail = finder.castView(view, R.id.workerEmail, "field 'workerEmail'");
    view = finder.findOptionalView(source, R.id.userProfileImage, null);
    target.userProfileImage = finder.castView(view, R.id.userProfileImage, "field 'userProfileImage'");
    view = finder.findOptionalView(source, R.id.completedOrder, null);
    target.completedOrder = finder.castView(view, R.id.completedOrder, "field 'completedOrder'");
    view = finder.findOptionalView(source, R.id.currentOrder, null);
    target.currentOrder = finder.castView(view, R.id.currentOrder, "field 'currentOrder'");
  }

  /**
   * Nulling all six fields drops the activity's references to its views.
   */
  @Override public void unbind(T target) {
    target.workerName = null;
    target.workerPhoneNum = null;
    target.workerEmail = null;
    target.userProfileImage = null;
    target.completedOrder = null;
    target.currentOrder = null;
  }
}
