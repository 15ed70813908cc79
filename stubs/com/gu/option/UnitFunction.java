// Replacement for com.gu:option's UnitFunction, which is not served: the member that
// net.rdrei.android.dirchooser 3.2's DirectoryChooserFragment calls.
package com.gu.option;

public interface UnitFunction<T> {
    void apply(T value);
}
