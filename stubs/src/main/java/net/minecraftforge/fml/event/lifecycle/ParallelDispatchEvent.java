// Stand-in for the host (Forge 47): a lifecycle event whose enqueued work runs after its dispatch.
package net.minecraftforge.fml.event.lifecycle;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.function.Supplier;
import net.minecraftforge.fml.ModContainer;
import net.minecraftforge.fml.ModLoadingContext;

public class ParallelDispatchEvent extends ModLifecycleEvent {
    /** Work queued by listeners, with the mod that queued it. */
    private static final List<Runnable> QUEUE = new ArrayList<>();

    public ParallelDispatchEvent(ModContainer container) {
        super(container);
    }

    /** Queues work; the loader runs it after every mod has handled this event. */
    public CompletableFuture<Void> enqueueWork(Runnable work) {
        return enqueueWork(() -> {
            work.run();
            return null;
        });
    }

    public <T> CompletableFuture<T> enqueueWork(Supplier<T> work) {
        CompletableFuture<T> future = new CompletableFuture<>();
        ModContainer owner = ModLoadingContext.get().getActiveContainer();
        synchronized (QUEUE) {
            QUEUE.add(() -> {
                ModContainer previous = ModLoadingContext.get().getActiveContainer();
                ModLoadingContext.get().setActiveContainer(owner);
                try {
                    future.complete(work.get());
                } catch (RuntimeException | Error e) {
                    future.completeExceptionally(e);
                    throw e;
                } finally {
                    ModLoadingContext.get().setActiveContainer(previous);
                }
            });
        }
        return future;
    }

    /** Runs (and clears) the queued work in order; the loader calls it after each dispatch. */
    public static void runEnqueuedWork() {
        while (true) {
            Runnable next;
            synchronized (QUEUE) {
                if (QUEUE.isEmpty()) return;
                next = QUEUE.remove(0);
            }
            next.run();
        }
    }
}
