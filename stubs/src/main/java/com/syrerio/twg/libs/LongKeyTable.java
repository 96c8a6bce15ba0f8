/*
 * Stand-in for the engine's table of objects by long key: a KeyTable.
 */
package com.syrerio.twg.libs;

public class LongKeyTable extends KeyTable<Long> {
}
