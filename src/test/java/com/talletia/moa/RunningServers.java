package com.talletia.moa;

import org.junit.rules.ExternalResource;

import moaserver.MoaData;
import moaserver.MoaServers;

/**
 * The messenger's server replacements (stubs/servers/moaserver) for each test of a class that holds this rule:
 * started from the data file before the test (and its @Before methods), stopped after it (and its @After methods).
 */
public class RunningServers extends ExternalResource {

	public MoaServers servers;

	@Override
	protected void before() throws Exception {
		servers = new MoaServers(MoaData.load(null));
		servers.start();
	}

	@Override
	protected void after() {
		servers.stop();
	}
}
