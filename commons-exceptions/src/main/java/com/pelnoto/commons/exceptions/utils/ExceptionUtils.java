package com.pelnoto.commons.exceptions.utils;

/**
 * Utility class to describe throwables in exception contexts
 *
 */
public class ExceptionUtils {

    protected ExceptionUtils() {

    }

    /**
     * The throwable and each of its causes as "ClassName: message", outermost first. For example,
     * an IOException("disk") caused by an EOFException("end") prints "IOException: disk,
     * EOFException: end". A null throwable gives "".
     */
    public static String buildMessageFromThrowable(final Throwable throwable) {
        return ExceptionMessageUtils.printList(org.apache.commons.lang3.exception.ExceptionUtils.getThrowableList(throwable),
                org.apache.commons.lang3.exception.ExceptionUtils::getMessage);
    }
}
