package stubs.server;

import org.dradelor.videoeditor.database.ConfigServer;
import org.junit.rules.ExternalResource;

/**
 * Starts the local stand-in server on a free port for each test and points the app's server
 * setting (videoeditor.server) at it; afterwards clears the setting and stops the server.
 */
public class LocalServerRule extends ExternalResource {
	private LocalServer server;

	@Override
	protected void before() throws Throwable {
		server = LocalServer.start(0, null);
		System.setProperty(ConfigServer.SERVER_PROPERTY, server.getBaseUrl());
	}

	@Override
	protected void after() {
		System.clearProperty(ConfigServer.SERVER_PROPERTY);
		server.stop();
	}

	public LocalServer get() {
		return server;
	}
}
