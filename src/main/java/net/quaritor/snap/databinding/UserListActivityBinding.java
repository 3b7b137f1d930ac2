/*
 * Declares typed, non-null fields for the views of the activity_user_list layout and for the
 * binding of its included search bar, all fixed at construction, plus static helpers that produce
 * a concrete binding for that layout. The helpers either bind a view tree that is already inflated
 * or inflate the layout. The short overloads supply DataBindingUtil's default component and
 * forward to deprecated overloads that take it explicitly, and those end in the ViewDataBinding
 * bind or inflate call with this layout's id. Subclasses pass the views they locate to the
 * protected constructor in its parameter order.
 */
package net.quaritor.snap.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import net.quaritor.snap.R;
import net.quaritor.snap.ui.customwidgets.applevel.CustomButton;
import net.quaritor.snap.ui.customwidgets.applevel.CustomTextView;

public abstract class UserListActivityBinding extends ViewDataBinding {
  @NonNull
  public final CustomButton addUsersBtn;

  @NonNull
  public final RelativeLayout addUsersBtnLayout;

  @NonNull
  public final CustomTextView centerSubTxtVwNUL;

  @NonNull
  public final CustomTextView centerSubTxtVwOL;

  @NonNull
  public final CustomTextView centerTxtVwNUL;

  @NonNull
  public final CustomTextView centerTxtVwOL;

  @NonNull
  public final ScrollView noUserLayout;

  @NonNull
  public final ImageView noUserLayoutImage;

  @NonNull
  public final ScrollView offlineLayout;

  @NonNull
  public final CustomButton refreshBtnOL;

  @NonNull
  public final ConstraintLayout rootActivityUserList;

  @NonNull
  public final LinearLayout searchResultsLayout;

  @NonNull
  public final RecyclerView selectedUsersRecycleView;

  @NonNull
  public final View statusBarViewUserList;

  @NonNull
  public final LinearLayout userListParentLayout;

  @NonNull
  public final ProgressBar userListProgressBar;

  /**
   * Not a view: this is the binding object of the included search bar layout, and that layout's
   * own views are reached through it.
   */
  @NonNull
  public final UserListSearchbarBinding userListSearchBar;

  @NonNull
  public final RecyclerView usersListRecycleView;

  /**
   * Parameters follow the alphabetical order of the fields, and subclasses supply views by
   * position, so any change here must be mirrored in every subclass's super call; _localFieldCount
   * tells the base class how many observed local fields the subclass handles.
   */
  protected UserListActivityBinding(Object _bindingComponent, View _root, int _localFieldCount,
      CustomButton addUsersBtn, RelativeLayout addUsersBtnLayout, CustomTextView centerSubTxtVwNUL,
      CustomTextView centerSubTxtVwOL, CustomTextView centerTxtVwNUL, CustomTextView centerTxtVwOL,
      ScrollView noUserLayout, ImageView noUserLayoutImage, ScrollView offlineLayout,
      CustomButton refreshBtnOL, ConstraintLayout rootActivityUserList,
      LinearLayout searchResultsLayout, RecyclerView selectedUsersRecycleView,
      View statusBarViewUserList, LinearLayout userListParentLayout, ProgressBar userListProgressBar,
      UserListSearchbarBinding userListSearchBar, RecyclerView usersListRecycleView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.addUsersBtn = addUsersBtn;
    this.addUsersBtnLayout = addUsersBtnLayout;
    this.centerSubTxtVwNUL = centerSubTxtVwNUL;
    this.centerSubTxtVwOL = centerSubTxtVwOL;
    this.centerTxtVwNUL = centerTxtVwNUL;
    this.centerTxtVwOL = centerTxtVwOL;
    this.noUserLayout = noUserLayout;
    this.noUserLayoutImage = noUserLayoutImage;
    this.offlineLayout = offlineLayout;
    this.refreshBtnOL = refreshBtnOL;
    this.rootActivityUserList = rootActivityUserList;
    this.searchResultsLayout = searchResultsLayout;
    this.selectedUsersRecycleView = selectedUsersRecycleView;
    this.statusBarViewUserList = statusBarViewUserList;
    this.userListParentLayout = userListParentLayout;
    this.userListProgressBar = userListProgressBar;
    this.userListSearchBar = userListSearchBar;
    this.usersListRecycleView = usersListRecycleView;
  }

  /**
   * Shortcut for the component overload, using the default component.
   */
  public static UserListActivityBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static UserListActivityBinding bind(@NonNull View view, @Nullable Object component) {
    return (UserListActivityBinding)bind(component, view, R.layout.activity_user_list);
  }

  @NonNull
  public static UserListActivityBinding inflate(@NonNull LayoutInflater inflater) {
    // Resolves to the overload taking (inflater, component), which inflates with no parent and
    // attachToRoot false.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static UserListActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Keeps the caller's parent and attach choice and only fills in the default component.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static UserListActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // When root is given it supplies the layout parameters, and with attachToRoot true the
    // inflated tree is also added to it. The cast relies on the library returning a binding of
    // this type for this layout id.
    return (UserListActivityBinding)inflate(inflater, R.layout.activity_user_list, root, attachToRoot, component);
  }

  @Deprecated
  @NonNull
  public static UserListActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // With a null parent the root's layout attributes are not resolved against any parent, and
    // nothing is attached.
    return (UserListActivityBinding)inflate(inflater, R.layout.activity_user_list, null, false, component);
  }
}
