/*
 * A yes-or-no test on one value, as SoapboxAdapter.removeEntries uses to pick entries.
 */
package com.elnovik.utilities;

public interface Predicate<T> {

    boolean apply(T t);
}
