/*
 * Checks how the exception classes fill their context. The error type goes under
 * EXCEPTION_MESSAGE, the cause chain as text under CAUSE, and callers may add values under their
 * own ErrorContext keys. A last test checks that the message helpers drop null items and null
 * keys.
 */
package com.pelnoto.commons.exceptions;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.pelnoto.commons.exceptions.context.CommonErrorContext;
import com.pelnoto.commons.exceptions.context.CommonErrorType;
import com.pelnoto.commons.exceptions.context.ErrorContext;
import com.pelnoto.commons.exceptions.context.ErrorType;
import com.pelnoto.commons.exceptions.utils.ExceptionMessageUtils;

import java.io.EOFException;
import java.io.IOException;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

class ExceptionsTest {

    /**
     * Test error type with a fixed message, so the default raw message can be checked.
     */
    enum TestErrorType implements ErrorType {
        BROKEN;

        @Override
        public String getMessage() {
            return "Something broke";
        }
    }

    enum TestErrorContext implements ErrorContext {
        ORDER
    }

    @Test
    void errorTypeGivesTheMessageAndIsKeptInTheContext() {
        ApplicationException e = new ApplicationException(TestErrorType.BROKEN);

        // With no message given, the raw message is the type's getMessage.
        assertEquals("Something broke", e.getRawMessage());
        assertEquals(TestErrorType.BROKEN, e.getFirstContextValue(CommonErrorContext.EXCEPTION_MESSAGE.name()));
        // Without a cause, no CAUSE entry is made.
        assertNull(e.getFirstContextValue(CommonErrorContext.CAUSE.name()));
    }

    @Test
    void givenMessageReplacesTheTypeMessageAndCallersAddTheirOwnLabels() {
        // addContextValue returns the exception, so the call chains. The value is then read back
        // by the enum constant's name, "ORDER".
        AbstractException e = new ValidationException(TestErrorType.BROKEN, "order is invalid", new IllegalStateException("late"))
                .addContextValue(TestErrorContext.ORDER, 42);

        assertEquals("order is invalid", e.getRawMessage());
        assertEquals(TestErrorType.BROKEN, e.getFirstContextValue("EXCEPTION_MESSAGE"));
        assertEquals(42, e.getFirstContextValue("ORDER"));
        assertEquals("IllegalStateException: late", e.getFirstContextValue("CAUSE"));
    }

    @Test
    void causeTextListsTheWholeCauseChain() {
        SystemException e = new SystemException(new IOException("disk", new EOFException("end")));

        // Given only a cause, the exception takes CommonErrorType.SYSTEM_ERROR, and its raw
        // message is the text SYSTEM_ERROR.
        assertEquals("SYSTEM_ERROR", e.getRawMessage());
        assertEquals(CommonErrorType.SYSTEM_ERROR, e.getFirstContextValue("EXCEPTION_MESSAGE"));
        // The cause chain is listed outermost first, each as "ClassName: message".
        assertEquals("IOException: disk, EOFException: end", e.getFirstContextValue("CAUSE"));
    }

    @Test
    void messageUtilsSkipNullItemsAndNullKeys() {
        // A null item is skipped rather than printed. printValues takes its items as varargs.
        assertEquals("a, b", ExceptionMessageUtils.printList(Arrays.asList("a", null, "b"), String::valueOf));
        assertEquals("1, 3", ExceptionMessageUtils.printValues(String::valueOf, 1, null, 3));

        Map<String, Integer> map = new LinkedHashMap<>();
        map.put("a", 1);
        map.put(null, 2);
        map.put("b", null);
        // The entry with a null key is dropped, while the null value prints as nothing, giving
        // (b:).
        assertEquals("(a:1), (b:)", ExceptionMessageUtils.printMap(map, k -> k, String::valueOf));
    }
}
