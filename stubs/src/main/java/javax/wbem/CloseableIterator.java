/*
 * Stand-in for the JSR-48 CIM client's result iterator: an iterator that can be closed.
 */
package javax.wbem;

import java.util.Iterator;

/**
 * Unlike the JSR-48 interface, this one has no getWBEMException.
 */
public interface CloseableIterator<E> extends Iterator<E> {

    void close();
}
