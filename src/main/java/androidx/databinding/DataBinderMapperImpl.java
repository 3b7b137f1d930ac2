package androidx.databinding;

import android.view.View;

import net.quaritor.snap.R;
import net.quaritor.snap.databinding.ActivityExternalwidgetListBindingImpl;
import net.quaritor.snap.databinding.EnrollmentQrCodeTenantBinding;
import net.quaritor.snap.databinding.StartUpAppBinding;
import net.quaritor.snap.databinding.UserListActivityBindingImpl;
import net.quaritor.snap.databinding.UserListSearchbarBindingImpl;

/**
 * The app's layout-to-binding map for the data binding runtime (DataBindingUtil finds it by this
 * name): a layout id gives the checked-in binding class (net.quaritor.snap.databinding) that binds
 * that layout's views.
 */
public class DataBinderMapperImpl extends DataBinderMapper {

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId) {
        if (layoutId == R.layout.enrollmentqrcodelayout) {
            return new EnrollmentQrCodeTenantBinding(bindingComponent, view);
        }
        if (layoutId == R.layout.activity_user_list) {
            return new UserListActivityBindingImpl(bindingComponent, view);
        }
        if (layoutId == R.layout.activity_externalwidget_list) {
            return new ActivityExternalwidgetListBindingImpl(bindingComponent, view);
        }
        if (layoutId == R.layout.layout_user_list_searchbar) {
            return new UserListSearchbarBindingImpl(bindingComponent, view);
        }
        if (layoutId == R.layout.catalogue_device_appstartup_layout) {
            return new StartUpAppBinding(bindingComponent, view);
        }
        return null;
    }
}
