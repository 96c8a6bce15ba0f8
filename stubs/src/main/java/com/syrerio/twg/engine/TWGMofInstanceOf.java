/*
 * Stand-in for the engine's request to a factory whether a managed object is of its kind; it
 * carries nothing here.
 */
package com.syrerio.twg.engine;

public class TWGMofInstanceOf {
}
