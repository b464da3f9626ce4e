/*
 * Context keys for mail errors; FILES labels the attachment map.
 */
package com.pelnoto.commons.mail.exceptions;

import com.pelnoto.commons.exceptions.context.ErrorContext;

public enum MailErrorContext implements ErrorContext {
    FILES;
}
