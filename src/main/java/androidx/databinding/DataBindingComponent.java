package androidx.databinding;

/**
 * What the data-binding compiler generates for this app: the component through which bindings
 * reach instance binding adapters. The app's layouts use no instance binding adapters, so it has
 * no getters.
 */
public interface DataBindingComponent {
}
