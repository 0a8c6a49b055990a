package com.mojang.serialization;

/**
 * Stand-in for DataFixerUpper's Codec. The host does not serialize stacks or blocks with codecs, so a
 * codec here only names the type it stands for.
 */
public interface Codec<A> {
    Codec<String> STRING = new Codec<>() {};
}
