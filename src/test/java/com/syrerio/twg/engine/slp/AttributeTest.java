/*
 * Parses a text list of attributes into typed values, prints the list back unchanged, and checks
 * that malformed lists throw AttributeFormatException.
 */
package com.syrerio.twg.engine.slp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import java.util.List;

import org.junit.Test;

public class AttributeTest {

    @Test
    public void parsesTypedValuesAndPrintsTheListBack() throws Exception {
        String text = "(a=1,2),(b=true),c,(d=x\\2cy),(e=\\FF\\00\\1a)";
        List attributes = Attribute.parse(text);
        assertEquals(5, attributes.size());
        // Lookup ignores case, so A finds a, whose two values parse as Integers.
        assertArrayEquals(new Integer[] {1, 2}, (Integer[]) Attribute.find("A", attributes).getValue());
        assertEquals(Boolean.TRUE, Attribute.find("b", attributes).getValue());
        assertNull(Attribute.find("c", attributes).getValue());
        // The escape \2c decodes to a comma, so x\2cy reads as x,y.
        assertEquals("x,y", Attribute.find("d", attributes).getValue());
        // A value that starts with \FF stays an Opaque and prints back in its escaped form.
        assertEquals("\\FF\\00\\1a", ((Opaque) Attribute.find("e", attributes).getValue()).toEscapedString());
        assertEquals(text, Attribute.toString(attributes));
    }

    @Test
    public void malformedListsAreRefused() throws Exception {
        // These are refused in turn: an unclosed parenthesis, a missing equals sign, text after
        // the list, a non-hex escape digit, and an opaque value mixed with an integer.
        for (String text : new String[] {"(a=1", "(a)", "(a=1)x", "(a=\\FF\\0g)", "(a=1,\\FF\\00)"}) {
            try {
                Attribute.parse(text);
                fail(text);
            } catch (AttributeFormatException expected) {
                // refused
            }
        }
    }
}
