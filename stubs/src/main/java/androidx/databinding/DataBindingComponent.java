// Replacement for the androidx.databinding.DataBindingComponent that the data binding compiler
// generates in an app: the app has no instance binding adapters, so it declares no getters.
// DataBinderMapper's abstract members name this type.
package androidx.databinding;

public interface DataBindingComponent {
}
