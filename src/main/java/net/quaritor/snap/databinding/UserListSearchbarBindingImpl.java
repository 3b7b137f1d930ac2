/*
 * Concrete binding for the search bar layout. It collects the layout's views into a seven-slot
 * array, hands them to the parent constructor and tracks pending work in a single dirty-flag word.
 * No variables or observed fields are handled here, so executing bindings only clears that word.
 */
package net.quaritor.snap.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import net.quaritor.snap.R;

public class UserListSearchbarBindingImpl extends UserListSearchbarBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;

    static {
        sIncludes = null;
        // Maps each child view id to its slot in the bindings array. Slot 0 is kept for the root,
        // so ids start at 1 and mapBindings is asked for 7 slots.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.cancelBtn, 1);
        sViewsWithIds.put(R.id.searchBarLayout, 2);
        sViewsWithIds.put(R.id.searchIconLeft, 3);
        sViewsWithIds.put(R.id.searchIconRight, 4);
        sViewsWithIds.put(R.id.userEditText, 5);
        sViewsWithIds.put(R.id.userEditTextView, 6);
    }

    public UserListSearchbarBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds));
    }

    private UserListSearchbarBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 0 is the count of observed local fields. Each cast must match its slot; for example,
        // slot 5 holds the view with id userEditText.
        super(bindingComponent, root, 0
                , (net.quaritor.snap.ui.customwidgets.applevel.CustomTextView) bindings[1]
                , (android.widget.RelativeLayout) bindings[2]
                , (android.widget.ImageView) bindings[3]
                , (android.widget.ImageView) bindings[4]
                , (net.quaritor.snap.ui.customwidgets.applevel.CustomEditText) bindings[5]
                , (net.quaritor.snap.ui.customwidgets.applevel.CustomTextView) bindings[6]
                , (android.widget.RelativeLayout) bindings[0]
        );
        // Clears the root's tag, which mapBindings used to find it. setRootTag then ties this
        // binding to the root so a later lookup on that view returns it.
        this.userListSearchBarLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // The word starts with every bit set. This narrows it to one bit, still nonzero, so
            // hasPendingBindings reports true until executeBindings sets it to 0, and the lock
            // keeps those reads and writes consistent.
            mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        boolean variableSet = true;
        return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private long mDirtyFlags = 0xffffffffffffffffL;
}
