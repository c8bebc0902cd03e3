// Stand-in for androidx data binding's runtime (databinding-runtime is not served here): the base of
// generated bindings; this app has none.
package androidx.databinding;

public abstract class ViewDataBinding {
}
