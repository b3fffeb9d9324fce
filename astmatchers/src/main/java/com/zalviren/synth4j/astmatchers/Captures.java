/*
 * Keeps captured values either under a name or, when no name is given, in a list indexed by
 * insertion order.
 */
package com.zalviren.synth4j.astmatchers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

/**
 * Stores captures under anonymous or named scopes
 */
public class Captures<T> {
    private final Map<String, T> namedCaptures = new HashMap<>();
    private final List<T> anonymousCaptures = new ArrayList<>();

    public T get(String name) {
        return namedCaptures.get(name);
    }

    public T get(int index) {
        return anonymousCaptures.get(index);
    }

    /**
     * A repeated name overwrites the earlier value. get(String) returns null for an unknown name.
     */
    void add(Optional<String> name, T value) {
        if (name.isPresent()) {
            namedCaptures.put(name.get(), value);
        } else {
            anonymousCaptures.add(value);
        }
    }
}
