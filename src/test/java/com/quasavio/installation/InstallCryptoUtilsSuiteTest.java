package com.quasavio.installation;

import org.junit.runner.RunWith;
import org.junit.runners.AllTests;

/** Runs the part's own InstallCryptoUtilsTest, which lives with the main code. */
@RunWith(AllTests.class)
public class InstallCryptoUtilsSuiteTest {

    public static junit.framework.Test suite() {
        // The AllTests runner runs this JUnit 3 suite as a JUnit 4 test class.
        return InstallCryptoUtilsTest.suite();
    }
}
