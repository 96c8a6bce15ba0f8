/*
 * Stand-in for the engine's attribute value: a value of one of the engine's data types (0 text, 1
 * text array, 2 long, 3 long array, 4 integer, 5 integer array, 8 byte, 9 byte array, 10 boolean,
 * 12 date); values travel in commands, so they are serializable.
 */
package com.syrerio.twg.libs;

import java.io.Serializable;

public interface DataValue extends Serializable {

    int getDataValueType();
}
