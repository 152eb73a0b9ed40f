/*
 * Chooses TLS and protocol behaviour by finding, among a fixed list of socket adapters, the first
 * one that claims a given SSL socket. The constructor builds a candidate list and keeps only the
 * adapters that report themselves supported, in their original order. configureTlsExtensions and
 * selectProtocol both scan that same list in order, so both calls pick the same adapter for a
 * given socket. Certificate chain cleaning uses the framework's trust manager extensions when they
 * accept the trust manager, and a trust-index-based cleaner otherwise. Cleartext checks go
 * straight to the framework's per-host network security policy.
 */
package app.android.compat;

import tls.BaseChannel;

import http.Protocol;

import certs.BasicCertChainCleaner;

import checks.BleDeviceHolder;

import socket.AlternateSocketAdapter;
import socket.DelegatingSocketAdapter;
import socket.ExtensionsCertChainCleaner;
import socket.FallbackSocketAdapter;
import socket.PlatformSocketAdapter;
import socket.ProviderSocketAdapter;
import socket.SocketAdapter;

import android.annotation.SuppressLint;
import android.net.http.X509TrustManagerExtensions;
import android.os.Build;
import android.security.NetworkSecurityPolicy;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.net.ssl.SSLSocket;
import javax.net.ssl.X509TrustManager;

/**
 * Platform that hands TLS setup and protocol selection to the first socket adapter matching a socket,
 * and checks cleartext traffic against the framework's network security policy.
 */
public final class AndroidTrustPlatform extends AppSettings {
    public static final AndroidTrustPlatformCompanion COMPANION = new AndroidTrustPlatformCompanion();
    /**
     * True only when BaseOverlay.isAvailable() holds and the SDK level is at least 29. It is
     * computed once, when the class is initialized.
     */
    public static final boolean IS_SUPPORTED;
    /**
     * Filled once by the constructor and never changed afterwards. The order of its entries
     * decides which adapter wins when several match one socket.
     */
    public final ArrayList socketAdapters;
    
    public static final class AndroidTrustPlatformCompanion {
    }
    
    /**
     * Collects the socket adapters that are supported on this device.
     */
    public AndroidTrustPlatform() {
        super();
        // The platform adapter is created only when BaseOverlay is available on SDK 29 or later.
        // It is placed first, so it takes priority, and the provider, alternate and fallback
        // delegating adapters follow in that fixed order.
        Object socketAdapters = collections.BleDeviceHolder.arrayListOf(new SocketAdapter[]{AppSettings.BaseOverlay.isAvailable() && Build.VERSION.SDK_INT >= 29 ? new PlatformSocketAdapter() : null, new DelegatingSocketAdapter(ProviderSocketAdapter.FACTORY), new DelegatingSocketAdapter(AlternateSocketAdapter.FACTORY), new DelegatingSocketAdapter(FallbackSocketAdapter.FACTORY)});
        ArrayList supported = new ArrayList();
        Iterator iterator = ((List)socketAdapters).iterator();
        
        while(true) {
            Object adapter;
            // Skips each adapter whose isSupported() is false. The field is set only after the
            // iterator runs out.
            do {
                if (!iterator.hasNext()) {
                    this.socketAdapters = supported;
                    return;
                }
                
                adapter = iterator.next();
            } while(!((SocketAdapter)adapter).isSupported());
            
            supported.add(adapter);
        }
    }
    
    @Override
    public final BaseChannel buildCertChainCleaner(X509TrustManager trustManager) {
        X509TrustManagerExtensions extensions;
        
        // An IllegalArgumentException from this constructor counts as the extensions being
        // unusable for this trust manager, which leads to the fallback cleaner below.
        try {
            extensions = new X509TrustManagerExtensions(trustManager);
        } catch (IllegalArgumentException ex2) {
            extensions = null;
        }
        
        BaseChannel cleaner = extensions != null ? new ExtensionsCertChainCleaner(trustManager, extensions) : null;
        
        
        // Fallback used when the extensions could not be built. It cleans chains against an index
        // built from the trust manager's accepted issuers by the inherited buildTrustIndex.
        return cleaner != null ? cleaner : new BasicCertChainCleaner(buildTrustIndex(trustManager));
    }
    
    @Override
    @SuppressLint({"NewApi"})
    public final boolean isCleartextTrafficPermitted2(String hostname) {
        BleDeviceHolder.checkParameterNotNull(hostname, "hostname");
        // The per-host overload of this policy call is a newer framework API, which is why the
        // lint check is suppressed on this method.
        return NetworkSecurityPolicy.getInstance().isCleartextTrafficPermitted(hostname);
    }
    
    @Override
    public final void configureTlsExtensions(SSLSocket sslSocket, String hostname, List<? extends Protocol> protocols) {
        // Only protocols is checked. The socket and hostname go to the adapter as they are, and
        // hostname may be null.
        BleDeviceHolder.checkParameterNotNull(protocols, "protocols");
        Iterator iterator = this.socketAdapters.iterator();
        
        Object selected;
        // First-match search: selected becomes the earliest adapter whose matchesSocket returns
        // true, or null if none does.
        while (true) {
            if (iterator.hasNext()) {
                Object matches = iterator.next();
                
                if (!((SocketAdapter) matches).matchesSocket(sslSocket)) {
                    continue;
                }
                
                selected = matches;
                break;
            }
            
            selected = null;
            break;
        }
        
        SocketAdapter socketAdapter = (SocketAdapter)selected;
        // When no adapter claims the socket, nothing is configured and the call returns without
        // error.
        if (socketAdapter != null) {
            socketAdapter.configureTlsExtensions(sslSocket, hostname, protocols);
        }
        
    }
    
    @Override
    public final String selectProtocol(SSLSocket sslSocket) {
        // Same first-match search as configureTlsExtensions, so the adapter that configured a
        // socket is also the one asked for its protocol.
        Iterator iterator = this.socketAdapters.iterator();
        
        Object selected;
        while (true) {
            if (iterator.hasNext()) {
                Object matches = iterator.next();
                
                if (!((SocketAdapter) matches).matchesSocket(sslSocket)) {
                    
                    continue;
                }
                
                selected = matches;
                break;
            }
            
            selected = null;
            break;
        }
        
        SocketAdapter socketAdapter = (SocketAdapter)selected;
        // Returns null when no adapter matches. A matching adapter may also return null, for
        // example when no protocol was negotiated.
        return socketAdapter != null ? socketAdapter.getSelectedProtocol(sslSocket) : null;
    }
    
    static {
        boolean supported;
        resolve: {
            AppSettings.COMPANION.getClass();
            
            // Same condition the constructor uses to decide whether the platform adapter is added.
            if(AppSettings.BaseOverlay.isAvailable()) {
                if (Build.VERSION.SDK_INT >= 29) {
                    supported = true;
                    break resolve;
                }
            }
            
            supported = false;
        }
        
        IS_SUPPORTED = supported;
    }
}
