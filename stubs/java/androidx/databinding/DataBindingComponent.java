/*
 * Stand-in for the data binding runtime (androidx.databinding), which Maven Central does not serve:
 * only the members this app's binding classes call.
 */
package androidx.databinding;

/** Holds the binding adapters of a layout; the app's bindings use none. */
public interface DataBindingComponent {
}
