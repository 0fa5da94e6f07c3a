// Stand-in for Minecraft's Registry: registered objects by their "namespace:name" id.
package net.minecraft.core;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class Registry<T> {
    private final Map<String, T> entries = new ConcurrentHashMap<>();

    public void register(String id, T value) {
        if (entries.putIfAbsent(id, value) != null) throw new IllegalStateException("Duplicate registration " + id);
    }

    public T get(String id) {
        return entries.get(id);
    }
}
