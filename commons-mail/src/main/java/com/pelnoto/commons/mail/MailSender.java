/*
 * Builds and sends one email through JavaMail. sendMail opens a session from the stored properties
 * with a password authenticator, then sets the sender, recipients and a UTF-8 subject. It wraps
 * the plain or HTML body as the first part of a multipart and appends one part per attachment
 * through addAttachments. Transport.send then delivers the message.
 */
package com.pelnoto.commons.mail;

import com.pelnoto.commons.exceptions.SystemException;
import com.pelnoto.commons.mail.exceptions.MailErrorContext;
import com.pelnoto.commons.mail.exceptions.MailErrorType;

import java.nio.charset.StandardCharsets;
import java.util.Collection;
import java.util.Map;
import java.util.Properties;

import javax.activation.DataHandler;
import javax.activation.DataSource;
import javax.activation.FileDataSource;
import javax.mail.Authenticator;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

public class MailSender {
    /**
     * Session settings such as host and port, held by reference and read again on every send.
     */
    private Properties configuration;

    public MailSender(Properties configuration) {
        this.configuration = configuration;
    }

    public void sendMail(String from,
                         String username,
                         String password,
                         Collection<String> to,
                         Collection<String> cc,
                         Collection<String> bcc,
                         String subject,
                         String body,
                         boolean isHtmlBody,
                         Map<String, String> attachments) {
        // A new session is made on each call rather than the shared default, so each send carries
        // its own credentials; the authenticator answers when the transport asks for a password.
        Session session = Session.getInstance(configuration,
                new Authenticator() {
                    protected PasswordAuthentication getPasswordAuthentication() {
                        return new PasswordAuthentication(username, password);
                    }
                });

        try {
            MimeMessage message = new MimeMessage(session);
            MimeBodyPart messageBodyPart = new MimeBodyPart();
            message.setFrom(new InternetAddress(from));
            // Each entry is parsed as an address list, so one string may hold several
            // comma-separated addresses; to, cc and bcc may be empty but not null.
            for (String recipient : to) {
                message.addRecipients(Message.RecipientType.TO, recipient);
            }
            for (String recipient : cc) {
                message.addRecipients(Message.RecipientType.CC, recipient);
            }
            for (String recipient : bcc) {
                message.addRecipients(Message.RecipientType.BCC, recipient);
            }
            message.setSubject(subject, StandardCharsets.UTF_8.name());

            // The HTML branch names the charset in the content type itself, while setText marks
            // the body as plain text in UTF-8.
            if (isHtmlBody) {
                messageBodyPart.setContent(body, "text/html; charset=utf-8");
            } else {
                messageBodyPart.setText(body, StandardCharsets.UTF_8.name());
            }
            Multipart multipart = new MimeMultipart();
            multipart.addBodyPart(messageBodyPart);
            // Attachments follow the body part, in the map's iteration order.
            addAttachments(attachments, multipart);
            message.setContent(multipart);

            Transport.send(message);
        } catch (MessagingException e) {
            // Any MessagingException, from address parsing through delivery, is rethrown unchecked
            // with the original as its cause.
            throw new RuntimeException(e);
        }
    }

    private void addAttachments(Map<String, String> attachments, Multipart multipart) {
        // Keys are the file names the recipient sees, values are paths on disk; an empty map adds
        // no parts.
        for (Map.Entry<String, String> filenameToFilePath : attachments.entrySet()) {
            MimeBodyPart attachmentsBodyPart = new MimeBodyPart();

            String filename = filenameToFilePath.getKey();
            String filePath = filenameToFilePath.getValue();

            // The file is read only when the message is written out, so a bad path shows up during
            // send rather than here.
            DataSource source = new FileDataSource(filePath);
            try {
                attachmentsBodyPart.setDataHandler(new DataHandler(source));
                attachmentsBodyPart.setFileName(filename);

                multipart.addBodyPart(attachmentsBodyPart);
            } catch (MessagingException e) {
                // The whole attachment map, not only the failing entry, is recorded as context.
                throw new SystemException(MailErrorType.EMAIL_MESSAGE_ERROR, "cannot create body part with attachments", e).addContextValue(MailErrorContext.FILES, attachments);
            }
        }
    }
}
