// Stand-in for Forge's ParallelDispatchEvent (not Forge's code): a setup event that collects work to run on the main thread.
package net.minecraftforge.fml.event.lifecycle;

import java.util.ArrayList;
import java.util.List;
import net.minecraftforge.eventbus.api.Event;

public abstract class ParallelDispatchEvent extends Event {
    private final List<Runnable> work = new ArrayList<>();

    public void enqueueWork(Runnable runnable) { work.add(runnable); }

    /** Called by the host after posting the event: runs the enqueued work in order. */
    public void runEnqueuedWork() {
        for (Runnable r : new ArrayList<>(work)) r.run();
        work.clear();
    }
}
