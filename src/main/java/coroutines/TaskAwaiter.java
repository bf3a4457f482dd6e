package coroutines;

import kotlin.coroutines.jvm.internal.DebugProbesKt;

import com.google.android.gms.tasks.CancellationTokenSource;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import java.util.concurrent.CancellationException;

import kotlinx.coroutines.CancellableContinuation;
import kotlinx.coroutines.CancellableContinuationImpl;

import kotlin.ResultKt;

import kotlin.coroutines.Continuation;

/**
 * Coroutine extension for Tasks.
 */
public abstract class TaskAwaiter {

    /**
     * Awaits the task with no cancellation token.
     */
    public static final Object await(Task task, Continuation continuation) {
        return awaitInternal(task, null, continuation);
    }

    private static final Object awaitInternal(final Task task, final CancellationTokenSource cancellationToken,
                                              final Continuation continuation) {
        try {
            // When isComplete() is true, nothing suspends: the outcome is thrown or returned straight away.
            if (task.isComplete()) {
                Exception ex = task.getException();
                // getException() is checked before isCanceled(), so a stored exception wins over cancellation; the
                // listener below keeps the same order.
                if (ex != null) {
                    throw ex;
                } else {
                    if (task.isCanceled()) {
                        throw (new CancellationException("Task " + task + " was cancelled normally."));
                    } else {
                        return task.getResult();
                    }
                }
            } else {
                // Only a task for which isComplete() is false reaches here and registers a listener.
                final CancellableContinuationImpl continuationImpl = new CancellableContinuationImpl(kotlin.coroutines.intrinsics.IntrinsicsKt.intercepted(continuation), 1);
                final CancellableContinuation callback = continuationImpl;
                continuationImpl.initCancellability();
                java.util.concurrent.Executor executor = Runnable::run;
                // Each outcome ends in exactly one call on callback: cancel, a result, or a
                // failure wrapped from ex.
                OnCompleteListener listener = new OnCompleteListener() {
                    @Override
                    public final void onComplete(Task task) {
                        Exception ex = task.getException();
                        if (ex == null) {
                            if (task.isCanceled()) {
                                callback.cancel(null);
                            } else {
                                callback.resumeWith(task.getResult());
                            }
                        } else {
                            callback.resumeWith(ResultKt.createFailure(ex));
                        }

                    }
                };
                // The listener runs on executor Runnable::run.
                task.addOnCompleteListener(executor, listener);
                Object result = continuationImpl.getResult();
                // When getResult() returns the COROUTINE_SUSPENDED marker, continuation goes to probeCoroutineSuspended first; the
                // marker is still returned.
                if (result == kotlin.coroutines.intrinsics.IntrinsicsKt.getCOROUTINE_SUSPENDED()) {
                    DebugProbesKt.probeCoroutineSuspended(continuation);
                }

                return result;
            }
        } catch (Throwable thrown) {
            // Checked exceptions from getException() leave here without being declared.
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows any throwable without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
