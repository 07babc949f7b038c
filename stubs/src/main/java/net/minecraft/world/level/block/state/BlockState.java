// Stand-in for Minecraft's BlockState (not the game's code): a block with one value per property.
package net.minecraft.world.level.block.state;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.properties.Property;

public class BlockState {
    private final Block block;
    private final Map<Property<?>, Comparable<?>> values;

    BlockState(Block block, Map<Property<?>, Comparable<?>> values) {
        this.block = block;
        this.values = values;
    }

    /** setValue: fails for a property the block lacks or a value outside its range. */
    public <T extends Comparable<T>, V extends T> BlockState m_61124_(Property<T> property, V value) {
        if (!values.containsKey(property)) throw new IllegalArgumentException("Cannot set property " + property + " on " + block);
        if (!property.getPossibleValues().contains(value)) throw new IllegalArgumentException("Cannot set " + property + " to " + value);
        // Each call builds a new state object, while the game returns one shared instance per
        // combination of values, so compare states with equals here, because == between equal
        // states is false.
        Map<Property<?>, Comparable<?>> copy = new LinkedHashMap<>(values);
        copy.put(property, value);
        return new BlockState(block, copy);
    }

    /** getValue */
    @SuppressWarnings("unchecked")
    public <T extends Comparable<T>> T m_61143_(Property<T> property) {
        if (!values.containsKey(property)) throw new IllegalArgumentException("No property " + property + " on " + block);
        return (T) values.get(property);
    }

    /** is */
    public boolean m_60713_(Block other) { return block == other; }

    /** getBlock */
    public Block m_60734_() { return block; }

    /** canBeReplaced */
    public boolean m_60629_(BlockPlaceContext ctx) { return block.isReplaceable(); }

    @Override public boolean equals(Object o) {
        return o instanceof BlockState s && s.block == block && s.values.equals(values);
    }

    @Override public int hashCode() { return System.identityHashCode(block) * 31 + values.hashCode(); }

    @Override public String toString() { return block + "" + values; }
}
