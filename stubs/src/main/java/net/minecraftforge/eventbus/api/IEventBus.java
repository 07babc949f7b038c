// Stand-in for Forge's IEventBus (not Forge's code): subscribe listeners and post events to them.
package net.minecraftforge.eventbus.api;

import java.util.function.Consumer;

public interface IEventBus {
    /** Subscribes every @SubscribeEvent instance method of the object, or every static one when a Class is passed. */
    void register(Object target);

    /** Subscribes a listener for the event type of its parameter. */
    <T extends Event> void addListener(Consumer<T> listener);

    /** Hands the event to every listener of a matching type; returns whether it ended cancelled. */
    boolean post(Event event);
}
