/*
 * Builds a default TLS socket factory and hands every socket call to it. Each socket it returns is
 * first passed through enableTls, which narrows the enabled protocols. Cipher-suite queries go
 * straight to the delegate unchanged.
 */
package com.melvobex.Config;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/** An SSLSocketFactory whose sockets have TLS 1.2 (and 1.3 where there is) enabled, for older devices. */
public class TLSSocketFactory extends SSLSocketFactory {
    private final SSLSocketFactory delegate;

    public TLSSocketFactory() throws KeyManagementException, NoSuchAlgorithmException {
        SSLContext context = SSLContext.getInstance("TLS");
        // Null arguments select the platform's default key managers, trust managers and random
        // source.
        context.init(null, null, null);
        delegate = context.getSocketFactory();
    }

    @Override
    public String[] getDefaultCipherSuites() {
        return delegate.getDefaultCipherSuites();
    }

    @Override
    public String[] getSupportedCipherSuites() {
        return delegate.getSupportedCipherSuites();
    }

    @Override
    public Socket createSocket(Socket s, String host, int port, boolean autoClose) throws IOException {
        // This form layers TLS over an already-connected socket. autoClose decides whether closing
        // the TLS socket also closes s.
        return enableTls(delegate.createSocket(s, host, port, autoClose));
    }

    @Override
    public Socket createSocket(String host, int port) throws IOException {
        return enableTls(delegate.createSocket(host, port));
    }

    @Override
    public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException {
        return enableTls(delegate.createSocket(host, port, localHost, localPort));
    }

    @Override
    public Socket createSocket(InetAddress host, int port) throws IOException {
        return enableTls(delegate.createSocket(host, port));
    }

    @Override
    public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {
        return enableTls(delegate.createSocket(address, port, localAddress, localPort));
    }

    /**
     * Only the device's supported protocols among TLSv1.2 and TLSv1.3 are kept. For example, a
     * supported list of TLSv1, TLSv1.1 and TLSv1.2 ends up enabling TLSv1.2 alone. If neither is
     * supported, the enabled list is set empty. Sockets that aren't SSLSockets come back
     * unchanged.
     */
    private Socket enableTls(Socket socket) {
        if (socket instanceof SSLSocket) {
            java.util.List<String> wanted = new java.util.ArrayList<>();
            for (String p : ((SSLSocket) socket).getSupportedProtocols()) {
                if (p.equals("TLSv1.2") || p.equals("TLSv1.3")) wanted.add(p);
            }
            ((SSLSocket) socket).setEnabledProtocols(wanted.toArray(new String[0]));
        }
        return socket;
    }
}
