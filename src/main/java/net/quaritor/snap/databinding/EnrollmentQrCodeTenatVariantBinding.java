/*
 * Binds a headerTenatDetails variant of the enrollment QR layout, which lacks enrollmentView and
 * headerTenantDetails and so leaves those base fields null. With no variables declared, its only
 * work is in construction. It gathers 13 views by id and passes them to the base class in its
 * parameter order. It then tags the root with this binding, and invalidateAll marks it dirty.
 */
package net.quaritor.snap.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.appbar.AppBarLayout;

public class EnrollmentQrCodeTenatVariantBinding extends EnrollmentQrCodeActivityBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        // Slot 0 is the root, so these 12 ids take 1 to 12 and the array size given to mapBindings
        // is 13; keep both in step when adding a view.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(net.quaritor.snap.R.id.top_appbarlayout, 1);
        sViewsWithIds.put(net.quaritor.snap.R.id.toolbar, 2);
        sViewsWithIds.put(net.quaritor.snap.R.id.toolbar_title, 3);
        sViewsWithIds.put(net.quaritor.snap.R.id.headerTenatDetails, 4);
        sViewsWithIds.put(net.quaritor.snap.R.id.channelHeader, 5);
        sViewsWithIds.put(net.quaritor.snap.R.id.imgChannelName, 6);
        sViewsWithIds.put(net.quaritor.snap.R.id.lblChannelName, 7);
        sViewsWithIds.put(net.quaritor.snap.R.id.lblDescription, 8);
        sViewsWithIds.put(net.quaritor.snap.R.id.imgQRCode, 9);
        sViewsWithIds.put(net.quaritor.snap.R.id.viewPEnrollmentID, 10);
        sViewsWithIds.put(net.quaritor.snap.R.id.lblEnrollment, 11);
        sViewsWithIds.put(net.quaritor.snap.R.id.imgCopyIcon, 12);
    }
    /**
     * Every bit is set at start, so hasPendingBindings is true until the first executeBindings.
     */
    private long dirtyFlags = -1L;

    public EnrollmentQrCodeTenatVariantBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 13, sIncludes, sViewsWithIds));
    }
    private EnrollmentQrCodeTenatVariantBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Base order differs from slot order: the second and third positions get null, and
        // headerTenatDetails comes from bindings[4]. lblEnrollment, put at 11, comes from
        // bindings[11].
        super(bindingComponent, root, 0
            , (LinearLayout) bindings[5]
            , null
            , null
            , (RelativeLayout) bindings[4]
            , (ImageView) bindings[6]
            , (ImageView) bindings[12]
            , (ImageView) bindings[9]
            , (TextView) bindings[7]
            , (TextView) bindings[8]
            , (TextView) bindings[11]
            , (ConstraintLayout) bindings[0]
            , (Toolbar) bindings[2]
            , (TextView) bindings[3]
            , (AppBarLayout) bindings[1]
            , (RelativeLayout) bindings[10]
            );
        // Cleared only after mapBindings has read it, so the slot mapping is unaffected.
        this.rootLayoutEnrollmentQrCodeActivity.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                dirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Reads the flag under the same lock that invalidateAll and executeBindings use when
            // writing it.
            if (dirtyFlags != 0) {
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
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            this.dirtyFlags = 0;
        }
    }

}
