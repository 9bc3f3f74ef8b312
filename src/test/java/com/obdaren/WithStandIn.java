/*
 * Test base class whose class-level hooks run StandInServer around every subclass's tests. JUnit
 * runs these superclass hooks before a subclass's own @BeforeClass and after its @AfterClass, so a
 * subclass can set TrackerService data once the server is up.
 */
package com.obdaren;

import org.junit.AfterClass;
import org.junit.BeforeClass;

import standin.StandInServer;
import standin.TrackerService;

/** Test support: the stand-in server runs while a test class's tests do; afterwards its input is the input file again. */
public abstract class WithStandIn {
    @BeforeClass
    public static void startServer() throws Exception {
        StandInServer.start();
    }

    @AfterClass
    public static void stopServer() throws Exception {
        StandInServer.stop();
        TrackerService.setData(null);
    }
}
