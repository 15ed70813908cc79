// Replacement for com.gu:option's Option, which is not served: the members that
// net.rdrei.android.dirchooser 3.2's DirectoryChooserFragment calls. An Option holds a value or
// none.
package com.gu.option;

import java.util.NoSuchElementException;

public class Option<T> {
    private final T value;

    private Option(T value) {
        this.value = value;
    }

    public static <T> Option<T> none() {
        return new Option<>(null);
    }

    public static <T> Option<T> some(T value) {
        if (value == null) {
            throw new NullPointerException("some(null)");
        }
        return new Option<>(value);
    }

    /** some(value), or none() when value is null. */
    public static <T> Option<T> option(T value) {
        return new Option<>(value);
    }

    public T get() {
        if (value == null) {
            throw new NoSuchElementException("none.get()");
        }
        return value;
    }

    public void foreach(UnitFunction<T> function) {
        if (value != null) {
            function.apply(value);
        }
    }
}
