/*
 * Stand-in for the data binding runtime's DataBindingComponent (com.android.databinding:library):
 * the holder of binding adapters; the app defines none, so it is empty.
 */
package android.databinding;

public interface DataBindingComponent {
}
