/*
 * Stand-in for the engine's byte output stream: java.io.ByteArrayOutputStream.
 */
package com.syrerio.twg.libs;

import java.io.ByteArrayOutputStream;

public class ByteArrayOutputStr extends ByteArrayOutputStream {
}
