// Stand-in for androidx data binding's runtime (databinding-runtime is not served here).
package androidx.databinding;

public interface DataBindingComponent {
}
