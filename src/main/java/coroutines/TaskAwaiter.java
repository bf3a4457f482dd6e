package coroutines;

import ba.h_2;

import h6.a_2;
import h6.e_2;
import h6.j_2;

import java.util.concurrent.CancellationException;

import sa.l_2;
import sa.m_2;

import v9.n_2;

import z9.d_2;

/**
 * Coroutine extension for Tasks.
 */
public abstract class TaskAwaiter {

    /**
     * Awaits the task with no cancellation token.
     */
    public static final Object await(j_2 await, d_2 continuation) {
        return awaitInternal(await, null, continuation);
    }

    private static final Object awaitInternal(final j_2 await, final a_2 cancellationToken,
                                              final d_2 continuation) {
        try {
            // When p() is true, nothing suspends: the outcome is thrown or returned straight away.
            if (await.p()) {
                Exception ex = await.l();
                // l() is checked before o(), so a stored exception wins over cancellation; the
                // listener below keeps the same order.
                if (ex != null) {
                    throw ex;
                } else {
                    if (await.o()) {
                        throw (new CancellationException("Task " + await + " was cancelled normally."));
                    } else {
                        return await.m();
                    }
                }
            } else {
                // Only a task for which p() is false reaches here and registers a listener.
                final m_2 continuationImpl = new m_2(aa.b_2.b(continuation), 1);
                final l_2 callback = continuationImpl;
                continuationImpl.B();
                j_2 pendingTask = await;
                cb.a_2 executor = cb.a_2.m;
                // Each outcome ends in exactly one call on callback: cancel, a result, or a
                // failure wrapped from ex.
                e_2 listener = new e_2() {
                    @Override
                    public final void a(j_2 task) {
                        Exception ex = task.l();
                        if (ex == null) {
                            if (task.o()) {
                                l_2.a_2.a(callback, null, 1, null);
                            } else {
                                d_2 delegate = callback;
                                Object result = task.m();
                                delegate.d(v9.m_2.a(result));
                            }
                        } else {
                            callback.d(v9.m_2.a(n_2.a(ex)));
                        }

                    }
                };
                // The listener runs on executor cb.a_2.m.
                pendingTask.c(executor, listener);
                Object result = continuationImpl.y();
                // When y() returns the aa.b_2.c() marker, continuation goes to h_2.c first; the
                // marker is still returned.
                if (result == aa.b_2.c()) {
                    h_2.c(continuation);
                }

                return result;
            }
        } catch (Throwable thrown) {
            // Checked exceptions from l() leave here without being declared.
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows any throwable without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
