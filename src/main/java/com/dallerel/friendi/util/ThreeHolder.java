/*
 * Immutable generic triple; Lombok generates public final fields, getters, a constructor in field
 * order, and value-based equals, hashCode and toString.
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
public class ThreeHolder<A, B, C> {
    A a;
    B b;
    C c;

    public static <A, B, C> ThreeHolder<A, B, C> create(A a, B b, C c) {
        return new ThreeHolder<>(a, b, c);
    }
}
