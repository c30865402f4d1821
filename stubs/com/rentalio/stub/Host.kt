// Stand-in for the host's part (a device and the real API server): starts the stand-in server once
// and points the app at it, and installs the stand-in hardware keystore. Used by tests and StartApp.
package com.rentalio.stub

object Host {
    val server: StubServer by lazy {
        StubServer.start(0).also { System.setProperty("rentalio.api.base", it.baseUrl()) }
    }

    /** Server up, keystore installed and empty, server answering normally. */
    fun prepare(): StubServer {
        AndroidKeyStoreStub.install()
        AndroidKeyStoreStub.clear()
        server.forcedStatus = 0
        return server
    }
}
