/*
 * Holds a typed reference to every view with an id in the activity_externalwidget_list layout. It
 * also offers static factories that inflate that layout or wrap a view already inflated from it.
 * The fields are final and set once by the constructor, so callers read views straight from the
 * binding instead of looking them up by id. The factories without a component argument fetch
 * DataBindingUtil's default component and forward to the overloads that take one. Those overloads
 * pass this layout's resource to ViewDataBinding, so every path builds a binding for the same
 * layout and returns it as this abstract type.
 */
package net.quaritor.snap.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.chip.ChipGroup;

import net.quaritor.snap.ui.customwidgets.applevel.CustomButton;
import net.quaritor.snap.ui.customwidgets.applevel.CustomEditText;
import net.quaritor.snap.ui.customwidgets.applevel.CustomTextView;

/**
 * Abstract, so a subclass resolves the views and runs the binding passes. Each factory casts
 * ViewDataBinding's result to this type, and the cast relies on the returned binding being the one
 * built for this layout.
 */
public abstract class ActivityExternalwidgetListBinding extends ViewDataBinding {
  /**
   * Four add buttons and, further down, two clear buttons, all typed as CustomButton so callers
   * reach that class's methods without a cast.
   */
  @NonNull
  public final CustomButton addDataSourceMultiSelectBtn;
  @NonNull
  public final CustomButton addRestApiMultiSelectBtn;
  @NonNull
  public final CustomButton addRestApiSingleSelectBtn;
  @NonNull
  public final CustomButton addSingleSelectDataSourceBtn;
  /**
   * Three bottom bars are LinearLayout here; singleSelectRestApiBottomBar, declared further down,
   * is also a LinearLayout.
   */
  @NonNull
  public final LinearLayout bottomBarDataSourceMultiSelect;
  @NonNull
  public final LinearLayout bottomBarRestAPIMultiSelect;
  @NonNull
  public final LinearLayout bottomBarSingleSelectDataSource;
  @NonNull
  public final CustomTextView cancelSearchBtn;
  /**
   * Typed as plain View rather than a layout class, so only View methods such as visibility
   * changes are available without a cast. The same holds for multiSelectSearchResultsChipsLayout
   * and statusBarViewExternalWidgetActivity.
   */
  @NonNull
  public final View chipsLayout;
  @NonNull
  public final CustomButton clearDataSourceMultiSelectBtn;
  @NonNull
  public final CustomButton clearRestApiMultiSelectBtn;
  /**
   * This is one of four ChipGroup fields. Each sits next to a matching RecyclerView and title,
   * keyed by the same name prefix.
   */
  @NonNull
  public final ChipGroup dataSourceMultiSelectSelectedItemsChipGroup;
  @NonNull
  public final ChipGroup dataSourceSingleSelectSelectedItemsChipGroup;
  @NonNull
  public final ImageView emptySearchBtn;
  @NonNull
  public final RelativeLayout multiSelectDataSourceNoResultsLayout;
  @NonNull
  public final RecyclerView multiSelectRecyclerView;
  @NonNull
  public final RelativeLayout multiSelectRestAPINoResultsLayout;
  @NonNull
  public final RelativeLayout multiSelectRestApiResultsLayout;
  @NonNull
  public final ConstraintLayout multiSelectSearchResultLayout;
  @NonNull
  public final View multiSelectSearchResultsChipsLayout;
  @NonNull
  public final CustomTextView multiSelectTitle;
  /**
   * The no-data icons, titles and messages come in four sets, one for each suffix as it stands:
   * MSDS, MSRA, SSDS and SSRA. Changing one empty state means touching the icon, title and message
   * with the same suffix.
   */
  @NonNull
  public final ImageView noDataIconMSDS;
  @NonNull
  public final ImageView noDataIconMSRA;
  @NonNull
  public final ImageView noDataIconSSDS;
  @NonNull
  public final ImageView noDataIconSSRA;
  @NonNull
  public final CustomTextView noDataMsgMSDS;
  @NonNull
  public final CustomTextView noDataMsgMSRA;
  @NonNull
  public final CustomTextView noDataMsgSSDS;
  @NonNull
  public final CustomTextView noDataMsgSSRA;
  @NonNull
  public final CustomTextView noDataTitleMSDS;
  @NonNull
  public final CustomTextView noDataTitleMSRA;
  @NonNull
  public final CustomTextView noDataTitleSSDS;
  @NonNull
  public final CustomTextView noDataTitleSSRA;
  @NonNull
  public final RecyclerView restApiMultiSelectRecyclerView;
  @NonNull
  public final ChipGroup restApiMultiSelectSelectedItemsChipGroup;
  @NonNull
  public final CustomTextView restApiMultiSelectTitle;
  @NonNull
  public final RecyclerView restApiSingleSelectRecyclerView;
  @NonNull
  public final ChipGroup restApiSingleSelectSelectedItemsChipGroup;
  @NonNull
  public final CustomTextView restApiSingleSelectTitle;
  /**
   * Root view of the layout. The subclass fills it from slot 0 of the mapped views rather than
   * from the id table used for every other field.
   */
  @NonNull
  public final ConstraintLayout rootActivityExternalWidget;
  /**
   * CustomEditText, so the search input exposes that class's API directly. searchLayout and
   * searchTextLayout below are its enclosing RelativeLayouts.
   */
  @NonNull
  public final CustomEditText searchEditText;
  @NonNull
  public final RelativeLayout searchLayout;
  @NonNull
  public final RelativeLayout searchTextLayout;
  @NonNull
  public final RelativeLayout singleSelectDataSourceNoResultsLayout;
  @NonNull
  public final RecyclerView singleSelectRecyclerView;
  @NonNull
  public final RelativeLayout singleSelectRestAPINoResultsLayout;
  @NonNull
  public final LinearLayout singleSelectRestApiBottomBar;
  @NonNull
  public final RelativeLayout singleSelectRestApiResultsLayout;
  @NonNull
  public final RelativeLayout singleSelectSearchResultsLayout;
  @NonNull
  public final CustomTextView singleSelectTitle;
  @NonNull
  public final View statusBarViewExternalWidgetActivity;

  /**
   * Takes every view already resolved by the subclass, in a fixed order that must match the
   * subclass's argument list exactly. Many neighbouring parameters share a type, such as the runs
   * of CustomTextView and RelativeLayout. Swapping two of them would still compile but wire the
   * wrong view to a field. _localFieldCount tells ViewDataBinding how many observable fields to
   * track.
   */
  protected ActivityExternalwidgetListBinding(Object _bindingComponent, View _root,
      int _localFieldCount, CustomButton addDataSourceMultiSelectBtn,
      CustomButton addRestApiMultiSelectBtn, CustomButton addRestApiSingleSelectBtn,
      CustomButton addSingleSelectDataSourceBtn, LinearLayout bottomBarDataSourceMultiSelect,
      LinearLayout bottomBarRestAPIMultiSelect, LinearLayout bottomBarSingleSelectDataSource,
      CustomTextView cancelSearchBtn, View chipsLayout, CustomButton clearDataSourceMultiSelectBtn,
      CustomButton clearRestApiMultiSelectBtn, ChipGroup dataSourceMultiSelectSelectedItemsChipGroup,
      ChipGroup dataSourceSingleSelectSelectedItemsChipGroup, ImageView emptySearchBtn,
      RelativeLayout multiSelectDataSourceNoResultsLayout, RecyclerView multiSelectRecyclerView,
      RelativeLayout multiSelectRestAPINoResultsLayout, RelativeLayout multiSelectRestApiResultsLayout,
      ConstraintLayout multiSelectSearchResultLayout, View multiSelectSearchResultsChipsLayout,
      CustomTextView multiSelectTitle, ImageView noDataIconMSDS, ImageView noDataIconMSRA,
      ImageView noDataIconSSDS, ImageView noDataIconSSRA, CustomTextView noDataMsgMSDS,
      CustomTextView noDataMsgMSRA, CustomTextView noDataMsgSSDS, CustomTextView noDataMsgSSRA,
      CustomTextView noDataTitleMSDS, CustomTextView noDataTitleMSRA, CustomTextView noDataTitleSSDS,
      CustomTextView noDataTitleSSRA, RecyclerView restApiMultiSelectRecyclerView,
      ChipGroup restApiMultiSelectSelectedItemsChipGroup, CustomTextView restApiMultiSelectTitle,
      RecyclerView restApiSingleSelectRecyclerView,
      ChipGroup restApiSingleSelectSelectedItemsChipGroup, CustomTextView restApiSingleSelectTitle,
      ConstraintLayout rootActivityExternalWidget, CustomEditText searchEditText,
      RelativeLayout searchLayout, RelativeLayout searchTextLayout,
      RelativeLayout singleSelectDataSourceNoResultsLayout, RecyclerView singleSelectRecyclerView,
      RelativeLayout singleSelectRestAPINoResultsLayout, LinearLayout singleSelectRestApiBottomBar,
      RelativeLayout singleSelectRestApiResultsLayout, RelativeLayout singleSelectSearchResultsLayout,
      CustomTextView singleSelectTitle, View statusBarViewExternalWidgetActivity) {
    // Must run before the assignments, as Java requires. ViewDataBinding records the component,
    // root and field count here.
    super(_bindingComponent, _root, _localFieldCount);
    this.addDataSourceMultiSelectBtn = addDataSourceMultiSelectBtn;
    this.addRestApiMultiSelectBtn = addRestApiMultiSelectBtn;
    this.addRestApiSingleSelectBtn = addRestApiSingleSelectBtn;
    this.addSingleSelectDataSourceBtn = addSingleSelectDataSourceBtn;
    this.bottomBarDataSourceMultiSelect = bottomBarDataSourceMultiSelect;
    this.bottomBarRestAPIMultiSelect = bottomBarRestAPIMultiSelect;
    this.bottomBarSingleSelectDataSource = bottomBarSingleSelectDataSource;
    this.cancelSearchBtn = cancelSearchBtn;
    this.chipsLayout = chipsLayout;
    this.clearDataSourceMultiSelectBtn = clearDataSourceMultiSelectBtn;
    this.clearRestApiMultiSelectBtn = clearRestApiMultiSelectBtn;
    this.dataSourceMultiSelectSelectedItemsChipGroup = dataSourceMultiSelectSelectedItemsChipGroup;
    this.dataSourceSingleSelectSelectedItemsChipGroup = dataSourceSingleSelectSelectedItemsChipGroup;
    this.emptySearchBtn = emptySearchBtn;
    this.multiSelectDataSourceNoResultsLayout = multiSelectDataSourceNoResultsLayout;
    this.multiSelectRecyclerView = multiSelectRecyclerView;
    this.multiSelectRestAPINoResultsLayout = multiSelectRestAPINoResultsLayout;
    this.multiSelectRestApiResultsLayout = multiSelectRestApiResultsLayout;
    this.multiSelectSearchResultLayout = multiSelectSearchResultLayout;
    this.multiSelectSearchResultsChipsLayout = multiSelectSearchResultsChipsLayout;
    this.multiSelectTitle = multiSelectTitle;
    this.noDataIconMSDS = noDataIconMSDS;
    this.noDataIconMSRA = noDataIconMSRA;
    this.noDataIconSSDS = noDataIconSSDS;
    this.noDataIconSSRA = noDataIconSSRA;
    this.noDataMsgMSDS = noDataMsgMSDS;
    this.noDataMsgMSRA = noDataMsgMSRA;
    this.noDataMsgSSDS = noDataMsgSSDS;
    this.noDataMsgSSRA = noDataMsgSSRA;
    this.noDataTitleMSDS = noDataTitleMSDS;
    this.noDataTitleMSRA = noDataTitleMSRA;
    this.noDataTitleSSDS = noDataTitleSSDS;
    this.noDataTitleSSRA = noDataTitleSSRA;
    this.restApiMultiSelectRecyclerView = restApiMultiSelectRecyclerView;
    this.restApiMultiSelectSelectedItemsChipGroup = restApiMultiSelectSelectedItemsChipGroup;
    this.restApiMultiSelectTitle = restApiMultiSelectTitle;
    this.restApiSingleSelectRecyclerView = restApiSingleSelectRecyclerView;
    this.restApiSingleSelectSelectedItemsChipGroup = restApiSingleSelectSelectedItemsChipGroup;
    this.restApiSingleSelectTitle = restApiSingleSelectTitle;
    this.rootActivityExternalWidget = rootActivityExternalWidget;
    this.searchEditText = searchEditText;
    this.searchLayout = searchLayout;
    this.searchTextLayout = searchTextLayout;
    this.singleSelectDataSourceNoResultsLayout = singleSelectDataSourceNoResultsLayout;
    this.singleSelectRecyclerView = singleSelectRecyclerView;
    this.singleSelectRestAPINoResultsLayout = singleSelectRestAPINoResultsLayout;
    this.singleSelectRestApiBottomBar = singleSelectRestApiBottomBar;
    this.singleSelectRestApiResultsLayout = singleSelectRestApiResultsLayout;
    this.singleSelectSearchResultsLayout = singleSelectSearchResultsLayout;
    this.singleSelectTitle = singleSelectTitle;
    this.statusBarViewExternalWidgetActivity = statusBarViewExternalWidgetActivity;
  }

  /**
   * Inflates without a parent through the four-argument overload's sibling. The root therefore
   * gets no parent layout params and is attached to nothing.
   */
  @NonNull
  public static ActivityExternalwidgetListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, androidx.databinding.DataBindingUtil.getDefaultComponent());
  }

  /**
   * The root argument supplies layout params for the inflated tree. With attachToRoot true, the
   * tree is also added to root.
   */
  @NonNull
  public static ActivityExternalwidgetListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, androidx.databinding.DataBindingUtil.getDefaultComponent());
  }

  /**
   * Every inflate path ends here or in the next overload. inflateInternal inflates
   * activity_externalwidget_list and returns its binding, which the cast narrows to this type.
   */
  @Deprecated
  @NonNull
  public static ActivityExternalwidgetListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return (ActivityExternalwidgetListBinding)ViewDataBinding.inflateInternal(inflater, net.quaritor.snap.R.layout.activity_externalwidget_list, root, attachToRoot, component);
  }

  /**
   * Same as the four-argument form with a null parent and attachToRoot false, so the result stays
   * detached.
   */
  @Deprecated
  @NonNull
  public static ActivityExternalwidgetListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return (ActivityExternalwidgetListBinding)ViewDataBinding.inflateInternal(inflater, net.quaritor.snap.R.layout.activity_externalwidget_list, null, false, component);
  }

  /**
   * Wraps a view already inflated from this layout, for example one set as an activity's content.
   * The lookup in the overload below is keyed on activity_externalwidget_list, so the view must
   * come from that layout.
   */
  public static ActivityExternalwidgetListBinding bind(@NonNull View view) {
    return bind(view, androidx.databinding.DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivityExternalwidgetListBinding bind(@NonNull View view, @Nullable Object component) {
    // Argument order here is component, view, layout, unlike the inflate calls above, which take
    // the inflater first.
    return (ActivityExternalwidgetListBinding)ViewDataBinding.bind(component, view, net.quaritor.snap.R.layout.activity_externalwidget_list);
  }
}
