/*
 * The one error category for failures while building message parts.
 */
package com.pelnoto.commons.mail.exceptions;

import com.pelnoto.commons.exceptions.context.ErrorType;

public enum MailErrorType implements ErrorType {
    EMAIL_MESSAGE_ERROR
}
