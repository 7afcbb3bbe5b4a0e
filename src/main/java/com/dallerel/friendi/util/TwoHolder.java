/*
 * Immutable generic pair with public final fields; Lombok generates getters, the constructor
 * create uses, and value-based equals, hashCode and toString.
 */
package com.dallerel.friendi.util;

import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.ToString;
import lombok.experimental.FieldDefaults;

import static lombok.AccessLevel.PUBLIC;

@Getter
@EqualsAndHashCode
@ToString
@AllArgsConstructor
@FieldDefaults(level = PUBLIC, makeFinal = true)
public class TwoHolder<A, B> {
    A a;
    B b;

    public static <A, B> TwoHolder<A, B> create(A a, B b) {
        return new TwoHolder<>(a, b);
    }
}
