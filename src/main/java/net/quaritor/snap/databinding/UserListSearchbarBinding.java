/*
 * Holds typed references to the views of the user list search bar layout and offers static
 * factories that either inflate layout_user_list_searchbar or attach to an already inflated copy
 * of it. Every overload ends in ViewDataBinding's inflate or bind with that one layout id. The
 * forms without a component argument pass DataBindingUtil's default component. The subclass in the
 * next file fills the fields from the inflated views.
 */
package net.quaritor.snap.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import net.quaritor.snap.R;
import net.quaritor.snap.ui.customwidgets.applevel.CustomEditText;
import net.quaritor.snap.ui.customwidgets.applevel.CustomTextView;

public abstract class UserListSearchbarBinding extends ViewDataBinding {
  @NonNull
  public final CustomTextView cancelBtn;

  @NonNull
  public final RelativeLayout searchBarLayout;

  @NonNull
  public final ImageView searchIconLeft;

  @NonNull
  public final ImageView searchIconRight;

  @NonNull
  public final CustomEditText userEditText;

  @NonNull
  public final CustomTextView userEditTextView;

  /**
   * Root view of the layout. The subclass fills it from slot 0 of its bindings array rather than
   * from an id lookup.
   */
  @NonNull
  public final RelativeLayout userListSearchBarLayout;

  /**
   * Only subclasses call this. It stores the views it is given as they are, so the subclass must
   * pass each one in the declared parameter order.
   */
  protected UserListSearchbarBinding(Object _bindingComponent, View _root, int _localFieldCount,
      CustomTextView cancelBtn, RelativeLayout searchBarLayout, ImageView searchIconLeft,
      ImageView searchIconRight, CustomEditText userEditText, CustomTextView userEditTextView,
      RelativeLayout userListSearchBarLayout) {
    super(_bindingComponent, _root, _localFieldCount);
    this.cancelBtn = cancelBtn;
    this.searchBarLayout = searchBarLayout;
    this.searchIconLeft = searchIconLeft;
    this.searchIconRight = searchIconRight;
    this.userEditText = userEditText;
    this.userEditTextView = userEditTextView;
    this.userListSearchBarLayout = userListSearchBarLayout;
  }

  @NonNull
  public static UserListSearchbarBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This method receives DataBindingComponent instance as type Object instead of
   * type DataBindingComponent.
   */
  @Deprecated
  @NonNull
  public static UserListSearchbarBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Passes a null parent and attachToRoot false, so the inflated root is detached and gets no
    // parent layout params. The caller must add getRoot() to a hierarchy itself.
    return ViewDataBinding.<UserListSearchbarBinding>inflate(inflater, R.layout.layout_user_list_searchbar, null, false, component);
  }

  @NonNull
  public static UserListSearchbarBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This method receives DataBindingComponent instance as type Object instead of
   * type DataBindingComponent.
   */
  @Deprecated
  @NonNull
  public static UserListSearchbarBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // With attachToRoot true the inflated views are added to root at once. With false, root only
    // supplies layout parameters.
    return ViewDataBinding.<UserListSearchbarBinding>inflate(inflater, R.layout.layout_user_list_searchbar, root, attachToRoot, component);
  }

  @NonNull
  public static UserListSearchbarBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This method receives DataBindingComponent instance as type Object instead of
   * type DataBindingComponent.
   */
  @Deprecated
  @NonNull
  public static UserListSearchbarBinding bind(@NonNull View view, @Nullable Object component) {
    // The view must be the root of layout_user_list_searchbar. The result is cast from the base
    // binding type to this class.
    return (UserListSearchbarBinding)bind(component, view, R.layout.layout_user_list_searchbar);
  }
}
