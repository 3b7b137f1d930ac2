/*
 * Stand-in for the data binding runtime (androidx.databinding), which Maven Central does not serve.
 */
package androidx.databinding;

import android.view.View;

/** Builds the binding of a layout from its inflated root. The app supplies the mapping. */
public abstract class DataBinderMapper {
    public abstract ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId);
}
