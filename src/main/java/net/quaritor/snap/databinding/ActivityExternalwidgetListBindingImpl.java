/*
 * Builds the concrete binding for activity_externalwidget_list. A static table maps each view id
 * to a slot, ViewDataBinding.mapBindings walks the inflated tree to fill a 51-slot array, and the
 * private constructor casts each slot to its widget type and passes them to the parent. The class
 * has no variables and no observed fields, so the dirty flag only records whether a binding pass
 * is still pending. invalidateAll sets the flag and schedules a rebind, executeBindings clears it,
 * and hasPendingBindings reads it, all under the instance lock.
 */
package net.quaritor.snap.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import net.quaritor.snap.R;

public class ActivityExternalwidgetListBindingImpl extends ActivityExternalwidgetListBinding {

  /**
   * Null, so mapBindings resolves only the root and the views listed in sViewsWithIds, with no
   * included layouts.
   */
  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes = null;

  /**
   * Maps view resource ids to array slots. Slot 0 is left out because the constructor reads the
   * root as bindings[0].
   */
  @Nullable
  private static final SparseIntArray sViewsWithIds;

  static {
    // Slots run from 1 to 50 with no gaps or repeats, which is why mapBindings is asked for 51
    // entries. A new view with an id would need a new slot here, a larger count and a new argument
    // at the matching position in the constructor.
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.status_bar_view_external_widget_activity, 1);
    sViewsWithIds.put(R.id.searchLayout, 2);
    sViewsWithIds.put(R.id.cancelSearchBtn, 3);
    sViewsWithIds.put(R.id.searchTextLayout, 4);
    sViewsWithIds.put(R.id.emptySearchBtn, 5);
    sViewsWithIds.put(R.id.searchEditText, 6);
    sViewsWithIds.put(R.id.singleSelectRestApiResultsLayout, 7);
    sViewsWithIds.put(R.id.restApiSingleSelectSelectedItemsChipGroup, 8);
    sViewsWithIds.put(R.id.singleSelectRestAPINoResultsLayout, 9);
    sViewsWithIds.put(R.id.noDataIconSSRA, 10);
    sViewsWithIds.put(R.id.noDataTitleSSRA, 11);
    sViewsWithIds.put(R.id.noDataMsgSSRA, 12);
    sViewsWithIds.put(R.id.restApiSingleSelectTitle, 13);
    sViewsWithIds.put(R.id.restApiSingleSelectRecyclerView, 14);
    sViewsWithIds.put(R.id.singleSelectRestApiBottomBar, 15);
    sViewsWithIds.put(R.id.addRestApiSingleSelectBtn, 16);
    sViewsWithIds.put(R.id.multiSelectRestApiResultsLayout, 17);
    sViewsWithIds.put(R.id.chipsLayout, 18);
    sViewsWithIds.put(R.id.restApiMultiSelectSelectedItemsChipGroup, 19);
    sViewsWithIds.put(R.id.multiSelectRestAPINoResultsLayout, 20);
    sViewsWithIds.put(R.id.noDataIconMSRA, 21);
    sViewsWithIds.put(R.id.noDataTitleMSRA, 22);
    sViewsWithIds.put(R.id.noDataMsgMSRA, 23);
    sViewsWithIds.put(R.id.restApiMultiSelectTitle, 24);
    sViewsWithIds.put(R.id.restApiMultiSelectRecyclerView, 25);
    sViewsWithIds.put(R.id.bottomBarRestAPIMultiSelect, 26);
    sViewsWithIds.put(R.id.clearRestApiMultiSelectBtn, 27);
    sViewsWithIds.put(R.id.addRestApiMultiSelectBtn, 28);
    sViewsWithIds.put(R.id.singleSelectSearchResultsLayout, 29);
    sViewsWithIds.put(R.id.dataSourceSingleSelectSelectedItemsChipGroup, 30);
    sViewsWithIds.put(R.id.singleSelectDataSourceNoResultsLayout, 31);
    sViewsWithIds.put(R.id.noDataIconSSDS, 32);
    sViewsWithIds.put(R.id.noDataTitleSSDS, 33);
    sViewsWithIds.put(R.id.noDataMsgSSDS, 34);
    sViewsWithIds.put(R.id.singleSelectTitle, 35);
    sViewsWithIds.put(R.id.bottomBarSingleSelectDataSource, 36);
    sViewsWithIds.put(R.id.addSingleSelectDataSourceBtn, 37);
    sViewsWithIds.put(R.id.singleSelectRecyclerView, 38);
    sViewsWithIds.put(R.id.multiSelectSearchResultLayout, 39);
    sViewsWithIds.put(R.id.multiSelectSearchResultsChipsLayout, 40);
    sViewsWithIds.put(R.id.dataSourceMultiSelectSelectedItemsChipGroup, 41);
    sViewsWithIds.put(R.id.multiSelectDataSourceNoResultsLayout, 42);
    sViewsWithIds.put(R.id.noDataIconMSDS, 43);
    sViewsWithIds.put(R.id.noDataTitleMSDS, 44);
    sViewsWithIds.put(R.id.noDataMsgMSDS, 45);
    sViewsWithIds.put(R.id.multiSelectTitle, 46);
    sViewsWithIds.put(R.id.bottomBarDataSourceMultiSelect, 47);
    sViewsWithIds.put(R.id.clearDataSourceMultiSelectBtn, 48);
    sViewsWithIds.put(R.id.addDataSourceMultiSelectBtn, 49);
    sViewsWithIds.put(R.id.multiSelectRecyclerView, 50);
  }

  /**
   * Starts with every bit set, so a pending pass is reported even before the constructor's
   * invalidateAll narrows the flag to bit 0.
   */
  private long mDirtyFlags = -1L;

  public ActivityExternalwidgetListBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    // mapBindings returns the array the private constructor unpacks. For example, the view with id
    // addDataSourceMultiSelectBtn is mapped to 49 above, so it lands in bindings[49].
    this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 51, sIncludes, sViewsWithIds));
  }

  /**
   * Arguments follow the parent constructor's parameter order, not slot order. The first view
   * passed is bindings[49] for addDataSourceMultiSelectBtn, and the root, bindings[0], comes near
   * the end as rootActivityExternalWidget. The 0 passed as field count means nothing is observed.
   */
  private ActivityExternalwidgetListBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    super(bindingComponent, root, 0
        , (net.quaritor.snap.ui.customwidgets.applevel.CustomButton) bindings[49]
        , (net.quaritor.snap.ui.customwidgets.applevel.CustomButton) bindings[28]
        , (net.quaritor.snap.ui.customwidgets.applevel.CustomButton) bindings[16]
        , (net.quaritor.snap.ui.customwidgets.applevel.CustomButton) bindings[37]
        , (android.widget.LinearLayout) bindings[47]
        , (android.widget.LinearLayout) bindings[26]
        , (android.widget.LinearLayout) bindings[36]
        , (net.quaritor.snap.ui.customwidgets.applevel.CustomTextView) bindings[3]
        , (android.view.View) bindings[18]
        , (net.quaritor.snap.ui.customwidgets.applevel.CustomButton) bindings[48]
        , (net.quaritor.snap.ui.customwidgets.applevel.CustomButton) bindings[27]
        , (com.google.android.material.chip.ChipGroup) bindings[41]
        , (com.google.android.material.chip.ChipGroup) bindings[30]
        , (android.widget.ImageView) bindings[5]
        , (android.widget.RelativeLayout) bindings[42]
        , (androidx.recyclerview.widget.RecyclerView) bindings[50]
        , (android.widget.RelativeLayout) bindings[20]
        , (android.widget.RelativeLayout) bindings[17]
        , (androidx.constraintlayout.widget.ConstraintLayout) bindings[39]
        , (android.view.View) bindings[40]
        , (net.quaritor.snap.ui.customwidgets.applevel.CustomTextView) bindings[46]
        , (android.widget.ImageView) bindings[43]
        , (android.widget.ImageView) bindings[21]
        , (android.widget.ImageView) bindings[32]
        , (android.widget.ImageView) bindings[10]
        , (net.quaritor.snap.ui.customwidgets.applevel.CustomTextView) bindings[45]
        , (net.quaritor.snap.ui.customwidgets.applevel.CustomTextView) bindings[23]
        , (net.quaritor.snap.ui.customwidgets.applevel.CustomTextView) bindings[34]
        , (net.quaritor.snap.ui.customwidgets.applevel.CustomTextView) bindings[12]
        , (net.quaritor.snap.ui.customwidgets.applevel.CustomTextView) bindings[44]
        , (net.quaritor.snap.ui.customwidgets.applevel.CustomTextView) bindings[22]
        , (net.quaritor.snap.ui.customwidgets.applevel.CustomTextView) bindings[33]
        , (net.quaritor.snap.ui.customwidgets.applevel.CustomTextView) bindings[11]
        , (androidx.recyclerview.widget.RecyclerView) bindings[25]
        , (com.google.android.material.chip.ChipGroup) bindings[19]
        , (net.quaritor.snap.ui.customwidgets.applevel.CustomTextView) bindings[24]
        , (androidx.recyclerview.widget.RecyclerView) bindings[14]
        , (com.google.android.material.chip.ChipGroup) bindings[8]
        , (net.quaritor.snap.ui.customwidgets.applevel.CustomTextView) bindings[13]
        , (androidx.constraintlayout.widget.ConstraintLayout) bindings[0]
        , (net.quaritor.snap.ui.customwidgets.applevel.CustomEditText) bindings[6]
        , (android.widget.RelativeLayout) bindings[2]
        , (android.widget.RelativeLayout) bindings[4]
        , (android.widget.RelativeLayout) bindings[31]
        , (androidx.recyclerview.widget.RecyclerView) bindings[38]
        , (android.widget.RelativeLayout) bindings[9]
        , (android.widget.LinearLayout) bindings[15]
        , (android.widget.RelativeLayout) bindings[7]
        , (android.widget.RelativeLayout) bindings[29]
        , (net.quaritor.snap.ui.customwidgets.applevel.CustomTextView) bindings[35]
        , (android.view.View) bindings[1]
        );
    // Runs after super, so the field is set. The root's tag is cleared once mapping is done,
    // before setRootTag stores this binding against root.
    this.rootActivityExternalWidget.setTag(null);
    setRootTag(root);
    // Marks bit 0 dirty and requests a rebind, so one pass of executeBindings follows. With no
    // expressions, that pass only clears the flag.
    invalidateAll();
  }

  @Override
  public boolean hasPendingBindings() {
    // Read under the same lock that invalidateAll and executeBindings use to write the flag. The
    // result is true from construction until a pass has run. There are no child bindings to check.
    synchronized(this) {
      if (mDirtyFlags != 0) {
        return true;
      }
    }
    return false;
  }

  @Override
  public boolean setVariable(int variableId, @Nullable Object variable) {
      // Returns true for every id without storing anything, because this class declares no
      // variable fields.
      return true;
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
        // Assigns rather than ORs, since bit 0 is the only one in use. requestRebind is then
        // called outside the lock.
        mDirtyFlags = 0x1L;
    }
    requestRebind();
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
      // Returns false for any id; with a field count of 0, nothing is registered that could report
      // a change.
      return false;
  }

  @Override
  protected void executeBindings() {
    synchronized(this) {
        // Only resets the flag: there are no expressions to evaluate. After this,
        // hasPendingBindings returns false until invalidateAll runs again.
        mDirtyFlags = 0;
    }
  }
}
