// Stand-in for the host's part (a device and the real API server): starts the stand-in server once
// and points the app at it, and installs the stand-in hardware keystore and camera. Used by tests and StartApp.
package com.rentalio.stub

import androidx.test.core.app.ApplicationProvider

object Host {
    val server: StubServer by lazy {
        StubServer.start(0).also { System.setProperty("rentalio.api.base", it.baseUrl()) }
    }

    /** Server up, keystore installed and empty, back camera installed, server answering normally. */
    fun prepare(): StubServer {
        AndroidKeyStoreStub.install()
        AndroidKeyStoreStub.clear()
        CameraStandIn.install(ApplicationProvider.getApplicationContext())
        server.forcedStatus = 0
        return server
    }
}
