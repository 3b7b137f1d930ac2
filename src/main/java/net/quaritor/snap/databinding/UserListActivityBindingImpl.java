/*
 * Creates the concrete binding for UserListActivityBinding. One pass over the view tree fills an
 * 18-slot array, using a table of view ids plus an include rule that puts the search bar's own
 * binding in slot 2, and the private constructor hands the slots by position to the superclass.
 * The included binding is then adopted as a child, so invalidation, pending checks, the lifecycle
 * owner and binding execution are all passed on to it. mDirtyFlags uses two bits: invalidateAll
 * sets one, a field-0 change reported by the search bar sets the other, and executeBindings clears
 * both.
 */
package net.quaritor.snap.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

public class UserListActivityBindingImpl extends UserListActivityBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        // The table is sized to the 18 binding slots. The rule below says the view in slot 1
        // contains an include of layout_user_list_searchbar, and the binding object of that
        // include goes into slot 2.
        sIncludes = new ViewDataBinding.IncludedLayouts(18);
        sIncludes.setIncludes(1, 
            new String[] {"layout_user_list_searchbar"},
            new int[] {2},
            new int[] {net.quaritor.snap.R.layout.layout_user_list_searchbar});
        // Slots 1 and 2 are absent from this id table: slot 1 is found by its tag and slot 2 comes
        // from the include rule, so the ids run from 3 to 17.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(net.quaritor.snap.R.id.status_bar_view_user_list, 3);
        sViewsWithIds.put(net.quaritor.snap.R.id.selectedUsersRecycleView, 4);
        sViewsWithIds.put(net.quaritor.snap.R.id.searchResultsLayout, 5);
        sViewsWithIds.put(net.quaritor.snap.R.id.usersListRecycleView, 6);
        sViewsWithIds.put(net.quaritor.snap.R.id.offlineLayout, 7);
        sViewsWithIds.put(net.quaritor.snap.R.id.centerTxtVwOL, 8);
        sViewsWithIds.put(net.quaritor.snap.R.id.centerSubTxtVwOL, 9);
        sViewsWithIds.put(net.quaritor.snap.R.id.refreshBtnOL, 10);
        sViewsWithIds.put(net.quaritor.snap.R.id.noUserLayout, 11);
        sViewsWithIds.put(net.quaritor.snap.R.id.noUserLayoutImage, 12);
        sViewsWithIds.put(net.quaritor.snap.R.id.centerTxtVwNUL, 13);
        sViewsWithIds.put(net.quaritor.snap.R.id.centerSubTxtVwNUL, 14);
        sViewsWithIds.put(net.quaritor.snap.R.id.addUsersBtnLayout, 15);
        sViewsWithIds.put(net.quaritor.snap.R.id.addUsersBtn, 16);
        sViewsWithIds.put(net.quaritor.snap.R.id.userListProgressBar, 17);
    }

    public UserListActivityBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 18, sIncludes, sViewsWithIds));
    }
    private UserListActivityBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 1 is the count of observed local fields, of which field 0 is the search bar handled
        // in onFieldChange. bindings[2] is cast to the included binding type rather than to a
        // view, and bindings[0] is the root layout.
        super(bindingComponent, root, 1
            , (net.quaritor.snap.ui.customwidgets.applevel.CustomButton) bindings[16]
            , (android.widget.RelativeLayout) bindings[15]
            , (net.quaritor.snap.ui.customwidgets.applevel.CustomTextView) bindings[14]
            , (net.quaritor.snap.ui.customwidgets.applevel.CustomTextView) bindings[9]
            , (net.quaritor.snap.ui.customwidgets.applevel.CustomTextView) bindings[13]
            , (net.quaritor.snap.ui.customwidgets.applevel.CustomTextView) bindings[8]
            , (android.widget.ScrollView) bindings[11]
            , (android.widget.ImageView) bindings[12]
            , (android.widget.ScrollView) bindings[7]
            , (net.quaritor.snap.ui.customwidgets.applevel.CustomButton) bindings[10]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[0]
            , (android.widget.LinearLayout) bindings[5]
            , (androidx.recyclerview.widget.RecyclerView) bindings[4]
            , (android.view.View) bindings[3]
            , (android.widget.LinearLayout) bindings[1]
            , (android.widget.ProgressBar) bindings[17]
            , (net.quaritor.snap.databinding.UserListSearchbarBinding) bindings[2]
            , (androidx.recyclerview.widget.RecyclerView) bindings[6]
            );
        this.rootActivityUserList.setTag(null);
        // Slot 1 was located by its tag, so that tag is cleared just as the root's is.
        this.userListParentLayout.setTag(null);
        // Makes this binding the container of the search bar binding, so the child's rebind
        // requests go through this one.
        setContainedBinding(this.userListSearchBar);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x2L;
        }
        userListSearchBar.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        // Also true when only the search bar has work pending; the child is asked after this
        // binding's lock has been released.
        if (userListSearchBar.hasPendingBindings()) {
            return true;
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
            case 0 :
                return onSearchBarChanged((net.quaritor.snap.databinding.UserListSearchbarBinding) object, fieldId);
        }
        return false;
    }
    /**
     * Only field id 0 sets bit 0x1 and returns true, and any other id changes nothing. For
     * example, flags at 0x2 become 0x3.
     */
    private boolean onSearchBarChanged(net.quaritor.snap.databinding.UserListSearchbarBinding SearchBar, int fieldId) {
        switch (fieldId) {
            case 0: {
                synchronized(this) {
                        mDirtyFlags |= 0x1L;
                }
                return true;
            }
        }
        return false;
    }

    @Override
    public void setLifecycleOwner(@Nullable androidx.lifecycle.LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        // The search bar gets the same owner, so its lifecycle-aware updates follow this binding's
        // owner.
        userListSearchBar.setLifecycleOwner(lifecycleOwner);
    }
    @Override
    protected void executeBindings() {
        synchronized(this) {
            mDirtyFlags = 0;
        }
        // Flags are cleared first and then the search bar's pending bindings run; this class
        // pushes nothing to its own views.
        executeBindingsOn(userListSearchBar);
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): userListSearchBar
        flag 1 (0x2L): null
    flag mapping end*/
}
