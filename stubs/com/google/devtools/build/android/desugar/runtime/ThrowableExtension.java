// Stand-in for the desugar runtime's ThrowableExtension (a desugaring helper that no registry serves).
package com.google.devtools.build.android.desugar.runtime;

/**
 * The sources call the helper the desugarer emits for Throwable methods; on a real runtime the
 * plain Throwable method does the job.
 */
public final class ThrowableExtension {
    private ThrowableExtension() {
    }

    public static void printStackTrace(Throwable throwable) {
        throwable.printStackTrace();
    }
}
