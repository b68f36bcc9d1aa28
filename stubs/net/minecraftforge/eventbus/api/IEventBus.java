// Stand-in for Forge's IEventBus.
package net.minecraftforge.eventbus.api;

import java.util.function.Consumer;

public interface IEventBus {
    /** Subscribes each public @SubscribeEvent method of the object to events of its parameter's type. */
    void register(Object target);

    /**
     * Forge reads the listener's event type from the lambda; the stand-in cannot, so the listener
     * gets every event posted on this bus. The stand-in posts only FMLCommonSetupEvent on a mod bus.
     */
    <T extends Event> void addListener(Consumer<T> listener);

    /** Calls every listener whose event type matches. */
    boolean post(Event event);
}
