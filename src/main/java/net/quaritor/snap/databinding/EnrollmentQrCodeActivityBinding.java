/*
 * Exposes typed references to the widgets of the enrollmentqrcodelayout screen, plus static entry
 * points that inflate or bind that layout. Each factory ends in the inherited ViewDataBinding bind
 * or inflate call with that layout id. When the caller gives no component, it uses
 * DataBindingUtil's default one, and it casts the result to this abstract type. The concrete
 * subclasses in this package fill every final field through the protected constructor, each from
 * its own slot table. Three RelativeLayout fields are nullable because some of those subclasses
 * pass null for them.
 */
package net.quaritor.snap.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.appbar.AppBarLayout;

public abstract class EnrollmentQrCodeActivityBinding extends ViewDataBinding {
  @NonNull

  public final LinearLayout channelHeader;

  /**
   * Non-null only in the four subclasses that register enrollmentView; the two that register
   * headerTenatDetails pass null here.
   */
  @Nullable

  public final RelativeLayout enrollmentView;

  @Nullable

  public final RelativeLayout headerTenantDetails;

  /**
   * Filled only by the two subclasses that register the headerTenatDetails id; the other four pass
   * null.
   */
  @Nullable

  public final RelativeLayout headerTenatDetails;

  @NonNull

  public final ImageView imgChannelName;

  @NonNull

  public final ImageView imgCopyIcon;

  @NonNull

  public final ImageView imgQRCode;

  @NonNull

  public final TextView lblChannelName;

  @NonNull

  public final TextView lblDescription;

  @NonNull

  public final TextView lblEnrollment;

  @NonNull

  public final ConstraintLayout rootLayoutEnrollmentQrCodeActivity;

  @NonNull

  public final Toolbar toolbar;

  @NonNull

  public final TextView toolbarTitle;

  @NonNull

  public final AppBarLayout topAppbarLayout;

  @NonNull

  public final RelativeLayout viewPEnrollmentID;

  /**
   * Arguments must come in this exact order. Several neighbours share a type, such as the
   * RelativeLayouts and TextViews, so a misplaced argument still compiles but wires the wrong
   * view. Every subclass here passes 0 for _localFieldCount, so no observable fields are tracked.
   */
  protected EnrollmentQrCodeActivityBinding(Object _bindingComponent, View _root,
      int _localFieldCount, LinearLayout channelHeader, RelativeLayout enrollmentView,
      RelativeLayout headerTenantDetails, RelativeLayout headerTenatDetails,
      ImageView imgChannelName, ImageView imgCopyIcon, ImageView imgQRCode,
      TextView lblChannelName, TextView lblDescription, TextView lblEnrollment,
      ConstraintLayout rootLayoutEnrollmentQrCodeActivity, Toolbar toolbar, TextView toolbarTitle,
      AppBarLayout topAppbarlayout, RelativeLayout viewPEnrollmentID) {
    super(_bindingComponent, _root, _localFieldCount);
    this.channelHeader = channelHeader;
    this.enrollmentView = enrollmentView;
    this.headerTenantDetails = headerTenantDetails;
    this.headerTenatDetails = headerTenatDetails;
    this.imgChannelName = imgChannelName;
    this.imgCopyIcon = imgCopyIcon;
    this.imgQRCode = imgQRCode;
    this.lblChannelName = lblChannelName;
    this.lblDescription = lblDescription;
    this.lblEnrollment = lblEnrollment;
    this.rootLayoutEnrollmentQrCodeActivity = rootLayoutEnrollmentQrCodeActivity;
    this.toolbar = toolbar;
    this.toolbarTitle = toolbarTitle;
    this.topAppbarLayout = topAppbarlayout;
    this.viewPEnrollmentID = viewPEnrollmentID;
  }

  public static EnrollmentQrCodeActivityBinding bind(@NonNull View view) {
    return bindWithComponent(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static EnrollmentQrCodeActivityBinding bindWithComponent(@NonNull View view,
      @Nullable Object component) {
    // The cast relies on the binding produced for this layout id being one of this type's
    // subclasses.
    return (EnrollmentQrCodeActivityBinding)bind(component, view, net.quaritor.snap.R.layout.enrollmentqrcodelayout);
  }

  @NonNull
  public static EnrollmentQrCodeActivityBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the new tree is not attached and its root's layout params are
    // not resolved against a container.
    return inflateWithComponent(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static EnrollmentQrCodeActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // A non-null root supplies layout params for the new view; attachToRoot true also adds the
    // view to that root.
    return inflateAttachedWithComponent(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static EnrollmentQrCodeActivityBinding inflateAttachedWithComponent(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot,
      @Nullable Object component) {
    return (EnrollmentQrCodeActivityBinding)inflate(inflater, net.quaritor.snap.R.layout.enrollmentqrcodelayout, root, attachToRoot, component);
  }

  @Deprecated
  @NonNull
  public static EnrollmentQrCodeActivityBinding inflateWithComponent(
      @NonNull LayoutInflater inflater, @Nullable Object component) {
    return (EnrollmentQrCodeActivityBinding)inflate(inflater, net.quaritor.snap.R.layout.enrollmentqrcodelayout, null, false, component);
  }
}
