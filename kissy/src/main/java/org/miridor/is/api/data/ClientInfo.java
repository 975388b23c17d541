package org.miridor.is.api.data;

/**
 * Who sends a request to a service: application name and version, host,
 * kind of client and the remote address of the user.
 */
public class ClientInfo {

	private String name;
	private String version;
	private String host;
	private String type;
	private String remoteAddr;

	/**
	 * All five values are kept as given, nulls included.
	 */
	public ClientInfo(String name, String version, String host, String type, String remoteAddr) {
		this.name = name;
		this.version = version;
		this.host = host;
		this.type = type;
		this.remoteAddr = remoteAddr;
	}
}
