/*
 * Static one-call wrappers for window insets, notification bubble metadata, view transition
 * visibility and SSL session tickets.
 */
package app.android.compat;

import android.app.Notification;
import android.graphics.Insets;
import android.net.ssl.SSLSockets;
import android.view.View;
import android.view.WindowInsets;

import javax.net.ssl.SSLSocket;

/**
 * Static wrappers around window insets, notification, view and SSL socket calls.
 */
public final class MiscApiHelper {
    public static void setSystemWindowInsets(WindowInsets.Builder builder, Insets value) {
        builder.setSystemWindowInsets(value);
    }
    
    public static void setBubbleMetadata(Notification.Builder builder) {
        // Always passes null, which leaves the builder with no bubble metadata.
        builder.setBubbleMetadata(null);
    }
    public static void setTransitionVisibility(int visibility, View view) {
        view.setTransitionVisibility(visibility);
    }
    public static void enableSessionTickets(SSLSocket socket) {
        // The framework throws IllegalArgumentException when the socket was not created by the
        // platform's own TLS provider.
        SSLSockets.setUseSessionTickets(socket, true);
    }
}
