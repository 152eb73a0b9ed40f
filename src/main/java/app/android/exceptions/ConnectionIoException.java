/*
 * A checked IOException subtype with no fields or constructors of its own.
 */
package app.android.exceptions;

import java.io.IOException;

public final class ConnectionIoException extends IOException {
}
