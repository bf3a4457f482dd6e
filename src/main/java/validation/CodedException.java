/*
 * A checked exception that carries an integer code along with a message, which must not be empty.
 */
package validation;

import com.google.android.gms.common.internal.Preconditions;

public class CodedException extends Exception {

    /**
     * Error code.
     */
    private final int code;

    public CodedException(String message, int code) {
        // checkNotEmpty rejects a null or empty message before the superclass constructor runs.
        super(Preconditions.checkNotEmpty(message, "Provided message must not be empty."));
        this.code = code;
    }

    public CodedException(String message, int code, Throwable cause) {
        super(Preconditions.checkNotEmpty(message, "Provided message must not be empty."), cause);
        this.code = code;
    }
}
