/*
 * Ids that bindings use to name their variables: 0 stands for all of them and 1 for presenter.
 */
package androidx.databinding.library.baseAdapters;

/**
 * What the data-binding compiler generates for the base adapters library in this app: the same
 * variable ids as com.quavidor.classic.BR.
 */
public class BR {
    public static final int _all = 0;

    public static final int presenter = 1;
}
