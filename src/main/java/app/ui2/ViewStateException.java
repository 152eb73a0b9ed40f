/*
 * Checked IOException subtype whose only state is the message passed to IOException.
 */
package app.ui2;

import java.io.IOException;

public final class ViewStateException extends IOException {
    public ViewStateException(String str) {
        super(str);
    }
}
