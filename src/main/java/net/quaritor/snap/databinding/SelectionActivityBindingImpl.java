/*
 * Walks the inflated view tree once to collect the root and fifty id-mapped views into a 51-slot
 * array, then passes them by position to the superclass constructor, which exposes them as fields.
 * The static id table fixes which slot each view lands in, and the private constructor's casts
 * depend on those slot numbers. There are no variables or observed fields, so the dirty-flag
 * methods only record that a rebind was asked for, and executeBindings just clears that record.
 * Construction goes through the public constructor, which builds the array before delegating.
 */
package net.quaritor.snap.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

public class SelectionActivityBindingImpl extends ActivityExternalwidgetListBinding  {

    /**
     * No included layout carries a binding of its own, so mapBindings is given null here.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Keys are view resource ids and values are slots in the bindings array; slot 0 is kept for
     * the root, so numbering starts at 1. For example, searchEditText maps to 6, and bindings[6]
     * is what the private constructor casts to CustomEditText.
     */
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(net.quaritor.snap.R.id.status_bar_view_external_widget_activity, 1);
        sViewsWithIds.put(net.quaritor.snap.R.id.searchLayout, 2);
        sViewsWithIds.put(net.quaritor.snap.R.id.cancelSearchBtn, 3);
        sViewsWithIds.put(net.quaritor.snap.R.id.searchTextLayout, 4);
        sViewsWithIds.put(net.quaritor.snap.R.id.emptySearchBtn, 5);
        sViewsWithIds.put(net.quaritor.snap.R.id.searchEditText, 6);
        sViewsWithIds.put(net.quaritor.snap.R.id.singleSelectRestApiResultsLayout, 7);
        sViewsWithIds.put(net.quaritor.snap.R.id.restApiSingleSelectSelectedItemsChipGroup, 8);
        sViewsWithIds.put(net.quaritor.snap.R.id.singleSelectRestAPINoResultsLayout, 9);
        sViewsWithIds.put(net.quaritor.snap.R.id.noDataIconSSRA, 10);
        sViewsWithIds.put(net.quaritor.snap.R.id.noDataTitleSSRA, 11);
        sViewsWithIds.put(net.quaritor.snap.R.id.noDataMsgSSRA, 12);
        sViewsWithIds.put(net.quaritor.snap.R.id.restApiSingleSelectTitle, 13);
        sViewsWithIds.put(net.quaritor.snap.R.id.restApiSingleSelectRecyclerView, 14);
        sViewsWithIds.put(net.quaritor.snap.R.id.singleSelectRestApiBottomBar, 15);
        sViewsWithIds.put(net.quaritor.snap.R.id.addRestApiSingleSelectBtn, 16);
        sViewsWithIds.put(net.quaritor.snap.R.id.multiSelectRestApiResultsLayout, 17);
        sViewsWithIds.put(net.quaritor.snap.R.id.chipsLayout, 18);
        sViewsWithIds.put(net.quaritor.snap.R.id.restApiMultiSelectSelectedItemsChipGroup, 19);
        sViewsWithIds.put(net.quaritor.snap.R.id.multiSelectRestAPINoResultsLayout, 20);
        sViewsWithIds.put(net.quaritor.snap.R.id.noDataIconMSRA, 21);
        sViewsWithIds.put(net.quaritor.snap.R.id.noDataTitleMSRA, 22);
        sViewsWithIds.put(net.quaritor.snap.R.id.noDataMsgMSRA, 23);
        sViewsWithIds.put(net.quaritor.snap.R.id.restApiMultiSelectTitle, 24);
        sViewsWithIds.put(net.quaritor.snap.R.id.restApiMultiSelectRecyclerView, 25);
        sViewsWithIds.put(net.quaritor.snap.R.id.bottomBarRestAPIMultiSelect, 26);
        sViewsWithIds.put(net.quaritor.snap.R.id.clearRestApiMultiSelectBtn, 27);
        sViewsWithIds.put(net.quaritor.snap.R.id.addRestApiMultiSelectBtn, 28);
        sViewsWithIds.put(net.quaritor.snap.R.id.singleSelectSearchResultsLayout, 29);
        sViewsWithIds.put(net.quaritor.snap.R.id.dataSourceSingleSelectSelectedItemsChipGroup, 30);
        sViewsWithIds.put(net.quaritor.snap.R.id.singleSelectDataSourceNoResultsLayout, 31);
        sViewsWithIds.put(net.quaritor.snap.R.id.noDataIconSSDS, 32);
        sViewsWithIds.put(net.quaritor.snap.R.id.noDataTitleSSDS, 33);
        sViewsWithIds.put(net.quaritor.snap.R.id.noDataMsgSSDS, 34);
        sViewsWithIds.put(net.quaritor.snap.R.id.singleSelectTitle, 35);
        sViewsWithIds.put(net.quaritor.snap.R.id.bottomBarSingleSelectDataSource, 36);
        sViewsWithIds.put(net.quaritor.snap.R.id.addSingleSelectDataSourceBtn, 37);
        sViewsWithIds.put(net.quaritor.snap.R.id.singleSelectRecyclerView, 38);
        sViewsWithIds.put(net.quaritor.snap.R.id.multiSelectSearchResultLayout, 39);
        sViewsWithIds.put(net.quaritor.snap.R.id.multiSelectSearchResultsChipsLayout, 40);
        sViewsWithIds.put(net.quaritor.snap.R.id.dataSourceMultiSelectSelectedItemsChipGroup, 41);
        sViewsWithIds.put(net.quaritor.snap.R.id.multiSelectDataSourceNoResultsLayout, 42);
        sViewsWithIds.put(net.quaritor.snap.R.id.noDataIconMSDS, 43);
        sViewsWithIds.put(net.quaritor.snap.R.id.noDataTitleMSDS, 44);
        sViewsWithIds.put(net.quaritor.snap.R.id.noDataMsgMSDS, 45);
        sViewsWithIds.put(net.quaritor.snap.R.id.multiSelectTitle, 46);
        sViewsWithIds.put(net.quaritor.snap.R.id.bottomBarDataSourceMultiSelect, 47);
        sViewsWithIds.put(net.quaritor.snap.R.id.clearDataSourceMultiSelectBtn, 48);
        sViewsWithIds.put(net.quaritor.snap.R.id.addDataSourceMultiSelectBtn, 49);
        // 50 is the highest slot in the table, which is why the public constructor asks for an
        // array of 51.
        sViewsWithIds.put(net.quaritor.snap.R.id.multiSelectRecyclerView, 50);
    }

    public SelectionActivityBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // The count 51 covers slots 0 to 50; a smaller count would leave no room for the view
        // mapped to slot 50.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 51, sIncludes, sViewsWithIds));
    }
    private SelectionActivityBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Arguments are matched by position: the nth cast must fit the nth parameter of the
        // superclass constructor, and its slot must hold a view of that type, otherwise
        // construction fails with a ClassCastException or a field receives the wrong view. The 0
        // before the views is the number of observed local fields, consistent with the empty
        // switch in onFieldChange, and bindings[0] is the root layout.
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
        // Clears the tag through which mapBindings placed the root in slot 0, leaving the view's
        // plain tag free; setRootTag then stores this binding on the root under the library's own
        // key, so the binding can later be found from the view.
        this.rootActivityExternalWidget.setTag(null);
        setRootTag(root);
        // A new instance ends with flag 0x1 set and a rebind requested; this runs after the field
        // initializer, so the all-ones starting value of mDirtyFlags never survives construction.
        invalidateAll();
    }

    /**
     * Bit 0x1 is the only flag this class ever sets. It is written under the instance lock because
     * executeBindings clears the same field, and requestRebind then asks the library to schedule
     * executeBindings.
     */
    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): null
    flag mapping end*/
}
