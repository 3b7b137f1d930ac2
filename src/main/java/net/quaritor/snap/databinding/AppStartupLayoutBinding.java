/*
 * Gives typed access to the single progress bar in the catalogue_device_appstartup_layout layout,
 * and creates instances either by binding a view tree that already exists or by inflating that
 * layout. Every static helper ends in the ViewDataBinding bind or inflate call with this layout's
 * resource id. The overloads without a component argument pass DataBindingUtil's default
 * component, and the overloads that take one are deprecated.
 */
package net.quaritor.snap.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import net.quaritor.snap.R;

public abstract class AppStartupLayoutBinding extends ViewDataBinding {
  @NonNull
  public final ProgressBar progressBarStartUpApp;

  protected AppStartupLayoutBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ProgressBar progressBarStartUpApp) {
    super(_bindingComponent, _root, _localFieldCount);
    this.progressBarStartUpApp = progressBarStartUpApp;
  }

  public static AppStartupLayoutBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static AppStartupLayoutBinding bind(@NonNull View view, @Nullable Object component) {
    return (AppStartupLayoutBinding)bind(component, view, R.layout.catalogue_device_appstartup_layout);
  }

  @NonNull
  public static AppStartupLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // Resolves to the two-argument component overload, which inflates with no parent and
    // attachToRoot false, so the caller attaches the returned root itself.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static AppStartupLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static AppStartupLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // The cast assumes the library returns a binding of this type for this layout id.
    return (AppStartupLayoutBinding)inflate(inflater, R.layout.catalogue_device_appstartup_layout, root, attachToRoot, component);
  }

  @Deprecated
  @NonNull
  public static AppStartupLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return (AppStartupLayoutBinding)inflate(inflater, R.layout.catalogue_device_appstartup_layout, null, false, component);
  }
}
