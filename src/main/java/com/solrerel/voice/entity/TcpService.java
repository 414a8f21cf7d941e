/*
 * Describes one TCP endpoint: an identifier, a protocol name, IPv4 and IPv6 addresses, a listen
 * port kept as text, and two int flags for SSL and IPv6. The boolean helpers and getTcpPort derive
 * typed views from these raw fields, so callers can read either the stored form or the interpreted
 * one. The class and each of its accessors are final.
 */
package com.solrerel.voice.entity;

public final class TcpService {
    private String addressIPv4;
    private String addressIPv6;
    private String identifier;
    private String listenPort;
    private String protocolName;
    private int requireSSL;
    private int supportIPv6;

    public final String getAddressIPv4() {
        return this.addressIPv4;
    }

    public final String getAddressIPv6() {
        return this.addressIPv6;
    }

    public final String getIdentifier() {
        return this.identifier;
    }

    public final String getListenPort() {
        return this.listenPort;
    }

    public final String getProtocolName() {
        return this.protocolName;
    }

    public final int getRequireSSL() {
        return this.requireSSL;
    }

    public final int getSupportIPv6() {
        return this.supportIPv6;
    }

    /**
     * Parses listenPort as a decimal int and returns 0 when it is null or not a number; for
     * example "8080" gives 8080 and "80a" gives 0. The parse exception is swallowed, and no
     * port-range check is made, so "99999" comes back as 99999.
     */
    public final int getTcpPort() {
		int resultPort = 0;
		try {
			if (listenPort != null) {
				resultPort = Integer.parseInt(listenPort);
			}
		} catch (Exception e) {
		}
		return resultPort;
    }

    /**
     * True only when the stored flag is exactly 1; 0, 2 or any other value counts as false, and
     * isSupportIPv6 applies the same rule to supportIPv6.
     */
    public final boolean isRequireSSL() {
        return this.requireSSL == 1;
    }

    public final boolean isSupportIPv6() {
        return this.supportIPv6 == 1;
    }

    public final void setAddressIPv4(String addressIPv4) {
        this.addressIPv4 = addressIPv4;
    }

    public final void setAddressIPv6(String addressIPv6) {
        this.addressIPv6 = addressIPv6;
    }

    public final void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    public final void setListenPort(String listenPort) {
        this.listenPort = listenPort;
    }

    public final void setProtocolName(String protocolName) {
        this.protocolName = protocolName;
    }

    public final void setRequireSSL(int requireSSL) {
        this.requireSSL = requireSSL;
    }

    public final void setSupportIPv6(int supportIPv6) {
        this.supportIPv6 = supportIPv6;
    }

    @Override
    public String toString() {
        return "TcpService(identifier='" + this.identifier + "', protocolName='" + this.protocolName + "', addressIPv4='" + this.addressIPv4 + "', addressIPv6='" + this.addressIPv6 + "', listenPort='" + this.listenPort + "', supportIPv6=" + this.supportIPv6 + ", requireSSL=" + this.requireSSL + ")";
    }
}
