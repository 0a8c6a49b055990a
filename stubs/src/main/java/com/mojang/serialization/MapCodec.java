package com.mojang.serialization;

/** Stand-in for DataFixerUpper's MapCodec: a block's codec, which the host never encodes. */
public class MapCodec<A> {
}
