/*
 * SSLSocketFactory that hands every socket creation to the platform default factory, then removes
 * "SSLv3" from the enabled protocols of the socket it gets back. Cipher suite queries pass
 * straight through. Each createSocket overload wraps its delegate call in noSSLv3, so no path
 * returns an unfiltered socket.
 */
package com.bridanix.networker.http;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
 * 不启用 SSLv3 的 SSLSocketFactory：包装系统默认工厂，去掉其套接字上的 SSLv3 协议
 */
public class NoSSLv3Factory extends SSLSocketFactory {

	private final SSLSocketFactory delegate;

	public NoSSLv3Factory() {
		// Captured once per instance; HttpStack builds a new instance for every HTTPS request.
		this.delegate = (SSLSocketFactory) SSLSocketFactory.getDefault();
	}

	private static Socket noSSLv3(Socket socket) {
		// Sockets that are not SSLSocket come back untouched. Example: enabled {TLSv1, SSLv3,
		// TLSv1.2} becomes {TLSv1, TLSv1.2}; if SSLv3 was the only entry, an empty array is set.
		if (socket instanceof SSLSocket) {
			List<String> protocols = new ArrayList<String>();
			for (String p : ((SSLSocket) socket).getEnabledProtocols()) {
				if (!"SSLv3".equals(p)) {
					protocols.add(p);
				}
			}
			((SSLSocket) socket).setEnabledProtocols(protocols.toArray(new String[protocols.size()]));
		}
		return socket;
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
		// Layers TLS over the existing socket s; autoClose decides whether closing the TLS socket
		// also closes s.
		return noSSLv3(delegate.createSocket(s, host, port, autoClose));
	}

	@Override
	public Socket createSocket(String host, int port) throws IOException {
		return noSSLv3(delegate.createSocket(host, port));
	}

	@Override
	public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException {
		return noSSLv3(delegate.createSocket(host, port, localHost, localPort));
	}

	@Override
	public Socket createSocket(InetAddress host, int port) throws IOException {
		return noSSLv3(delegate.createSocket(host, port));
	}

	@Override
	public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {
		return noSSLv3(delegate.createSocket(address, port, localAddress, localPort));
	}
}
