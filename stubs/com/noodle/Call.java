// Stand-in for the Noodle store's Call, which no registry serves: the result of a store operation.
// The stand-in's operations finish before they return, so value() only hands on their result.
package com.noodle;

public class Call<T> {
    private final T value;

    Call(T value) {
        this.value = value;
    }

    public T value() {
        return value;
    }
}
