// Stand-in for Forge's Event (not Forge's code): the base of every event, with a cancelled flag.
package net.minecraftforge.eventbus.api;

public class Event {
    private boolean canceled;

    public Event() {}

    public void setCanceled(boolean cancel) { this.canceled = cancel; }

    public boolean isCanceled() { return canceled; }
}
