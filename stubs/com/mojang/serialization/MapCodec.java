// Stand-in for the serialization library's MapCodec: only unit codecs, which decode any config to a new value.
package com.mojang.serialization;

import com.google.gson.JsonObject;

import java.util.function.Supplier;

public final class MapCodec<A> {
    private final Supplier<A> factory;

    private MapCodec(Supplier<A> factory) {
        this.factory = factory;
    }

    public static <A> MapCodec<A> unit(Supplier<A> factory) {
        return new MapCodec<>(factory);
    }

    /** A unit codec reads nothing from its input. */
    public A decode(JsonObject input) {
        // The library's decode needs DynamicOps and returns a DataResult.
        return factory.get();
    }
}
