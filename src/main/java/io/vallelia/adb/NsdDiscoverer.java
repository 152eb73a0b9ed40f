package io.vallelia.adb;

import Core2.Logger;

import android.content.Context;
import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;
import android.util.ArraySet;

import java.io.IOException;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.Socket;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.Objects;
import java.util.Set;

public final class NsdDiscoverer {
    public final String serviceType;
    public final PortCallback callback;
    public final NsdManager nsdManager;
    public final DiscoveryListener discoveryListener;
    /**
     * Holds services whose resolve is still pending; an entry is removed once its resolve succeeds
     * or fails, so a later sighting of the same service is resolved again.
     */
    public final Set<NsdServiceInfo> foundServices = new ArraySet<>();
    /**
     * Written under the instance lock by the start and stop methods and by the listener callbacks;
     * volatile so that reads outside the lock see the latest value.
     */
    public volatile boolean discovering;

    public NsdDiscoverer(Context context, String serviceType, PortCallback callback) {
        this.serviceType = serviceType;
        this.callback = callback;
        nsdManager = context.getSystemService(NsdManager.class);
        discoveryListener = new DiscoveryListener(this);
    }

    public interface PortCallback {
        void onPortReady(int port);
    }

    /**
     * The flag keeps a second discoverServices call with the same listener from starting while one
     * run is active.
     */
    public synchronized void startDiscovery() {
        if (!discovering) {
            discovering = true;
            nsdManager.discoverServices(serviceType, NsdManager.PROTOCOL_DNS_SD, discoveryListener);
        }
    }

    public synchronized void stopDiscovery() {
        if (discovering) {
            discovering = false;
            nsdManager.stopServiceDiscovery(discoveryListener);
        }
    }

    public static final class DiscoveryListener implements NsdManager.DiscoveryListener {
        public final NsdDiscoverer discovery;

        public DiscoveryListener(NsdDiscoverer discovery) {
            this.discovery = discovery;
        }

        @Override
        public void onStartDiscoveryFailed(String serviceType, int errorCode) {
            Logger.debug("onStartDiscoveryFailed, serviceType: " + serviceType + ", errorCode: " + errorCode);
            synchronized (discovery) {
                discovery.discovering = false;
            }
        }

        @Override
        public void onStopDiscoveryFailed(String serviceType, int errorCode) {
            Logger.debug("onStopDiscoveryFailed, serviceType: " + serviceType + ", errorCode: " + errorCode);
            synchronized (discovery) {
                discovery.discovering = false;
            }
        }

        @Override
        public void onDiscoveryStarted(String serviceType) {
            Logger.debug("onDiscoveryStarted, serviceType: " + serviceType);
        }

        @Override
        public void onDiscoveryStopped(String serviceType) {
            Logger.debug("onDiscoveryStopped, serviceType: " + serviceType);
            synchronized (discovery) {
                discovery.discovering = false;
            }
        }

        @Override
        public void onServiceFound(NsdServiceInfo serviceInfo) {
            Logger.debug("onServiceFound, serviceInfo: " + serviceInfo);
            // add returns false while an equal entry is still awaiting its resolve, so one service
            // is not resolved twice at the same time.
            if (discovery.foundServices.add(serviceInfo)) {
                NsdManager.ResolveListener resolveListener = new ResolveListener(discovery, serviceInfo);
                discovery.nsdManager.resolveService(serviceInfo, resolveListener);
            }
        }

        @Override
        public void onServiceLost(NsdServiceInfo serviceInfo) {
            Logger.debug("onServiceLost, serviceInfo: " + serviceInfo);
        }
    }

    public static final class ResolveListener implements NsdManager.ResolveListener {
        public final NsdDiscoverer discovery;
        public final NsdServiceInfo serviceInfo;

        public ResolveListener(NsdDiscoverer discovery, NsdServiceInfo serviceInfo) {
            this.discovery = discovery;
            this.serviceInfo = serviceInfo;
        }

        @Override
        public void onResolveFailed(NsdServiceInfo serviceInfo, int errorCode) {
            Logger.debug("onResolveFailed, serviceInfo: " + serviceInfo + ", errorCode: " + errorCode);
            // The stored info, not the callback argument, is passed so that the entry added in
            // onServiceFound is the one removed; the null result then ends the handling without a
            // callback.
            discovery.handleResolved(this.serviceInfo, null);
        }

        @Override
        public void onServiceResolved(NsdServiceInfo serviceInfo) {
            Logger.debug("onServiceResolved, serviceInfo: " + serviceInfo);
            discovery.handleResolved(this.serviceInfo, serviceInfo);
        }
    }

    public void handleResolved(NsdServiceInfo serviceInfo, NsdServiceInfo resolved) {
        foundServices.remove(serviceInfo);
        if (resolved == null) {
            return;
        }
        InetAddress host = resolved.getHost();
        // A null host, or one matching no interface address, ends the handling here without a
        // callback; so does a missing callback.
        boolean isLoopback = host != null && isLocalAddress(host);
        if (!isLoopback || callback == null) {
            return;
        }
        int port = resolved.getPort();

        // Give a try by connecting to 127.0.0.1
        boolean success;
        // The connect runs on the calling thread, which for ResolveListener is the thread
        // delivering its callback; try-with-resources closes the socket at once, and only whether
        // the connect succeeded is used.
        try (Socket socket = new Socket(InetAddress.getByAddress("localhost", new byte[]{127, 0, 0, 1}), port)) {
            Logger.debug("port: " + port + ", connected: " + socket.isConnected());
            success = true;
        } catch (IOException e) {
            success = false;
            Logger.debug("cannot connect to " + port +"(" + e.getMessage() + ")");
        }

        // For example, a resolved port 5555 that accepts the connection yields 5555, while a
        // refused connection yields -1.
        callback.onPortReady(success ? resolved.getPort() : -1);
    }

    // Whether the address belongs to one of this device's network interfaces
    private static boolean isLocalAddress(InetAddress address) {
        Enumeration<NetworkInterface> interfaceEnumeration;
        try {
            interfaceEnumeration = NetworkInterface.getNetworkInterfaces();
        } catch (SocketException | RuntimeException e) {
            // If the interfaces cannot be listed, the address is treated as not local.
            return false;
        }

        // Addresses are compared by their text form, so the resolved host matches an interface
        // address that has the same numeric string.
        String ip = address.getHostAddress();
        while (interfaceEnumeration.hasMoreElements()) {
            NetworkInterface networkInterface = interfaceEnumeration.nextElement();
            Enumeration<InetAddress> addressEnumeration = networkInterface.getInetAddresses();

            while (addressEnumeration.hasMoreElements()) {
                if (Objects.equals(addressEnumeration.nextElement().getHostAddress(), ip)) {
                    return true;
                }
            }
        }
        return false;
    }
}
