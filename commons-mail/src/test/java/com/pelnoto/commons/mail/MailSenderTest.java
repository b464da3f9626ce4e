/*
 * Tests MailSender against an in-process GreenMail SMTP server that each test starts on a free
 * loopback port and stops afterwards. Before each test, a sending account with a login and
 * password is registered, and a MailSender is built from SMTP properties pointing at that server
 * with authentication on. Delivery is checked through GreenMail's received messages and
 * per-recipient inboxes, with part splitting the multipart content into its body and attachment
 * parts.
 */
package com.pelnoto.commons.mail;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.icegreen.greenmail.user.GreenMailUser;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.mail.AuthenticationFailedException;
import javax.mail.BodyPart;
import javax.mail.Multipart;
import javax.mail.internet.MimeMessage;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class MailSenderTest {

    @TempDir
    File folder;

    private GreenMail greenMail;

    private MailSender mailSender;

    @BeforeEach
    void start() {
        // Port 0 together with dynamicPort makes the server pick a free port when it starts, so
        // the port must be read only after start().
        greenMail = new GreenMail(new ServerSetup(0, "127.0.0.1", "smtp").dynamicPort());
        greenMail.start();
        // The account the sender logs in with; the wrong-password test relies on its password
        // being checked.
        greenMail.setUser("sender@from.test", "sender", "secret");
        Properties configuration = new Properties();
        configuration.put("mail.smtp.host", "127.0.0.1");
        configuration.put("mail.smtp.port", String.valueOf(greenMail.getSmtp().getPort()));
        // Makes the client log in before sending, so the password given to sendMail is actually
        // checked.
        configuration.put("mail.smtp.auth", "true");
        mailSender = new MailSender(configuration);
    }

    @AfterEach
    void stop() {
        greenMail.stop();
    }

    /**
     * Casts the content to Multipart, so it expects every sent message to be multipart; index 0 is
     * the body and index 1 is the first attachment.
     */
    private static BodyPart part(MimeMessage message, int index) throws Exception {
        return ((Multipart) message.getContent()).getBodyPart(index);
    }

    @Test
    void textMailReachesEveryRecipientWithItsAttachment() throws Exception {
        File report = Files.writeString(folder.toPath().resolve("data.csv"), "a,b").toFile();

        // The arguments are sender address, login, password, to, cc, bcc, subject, body, HTML flag
        // and an attachment map from shown name to file path. The single cc element holds two
        // comma-separated addresses, and both are expected to receive the mail.
        mailSender.sendMail("sender@from.test", "sender", "secret", List.of("to@to.test"), List.of("cc1@cc1.test, cc2@cc2.test"),
                List.of("bcc@bcc.test"), "Report", "See attached", false, Map.of("report.csv", report.getPath()));

        // Exactly one message in each inbox, the blind-copy one included, means every address was
        // delivered to once with no duplicates; the address is used as the assertion message.
        for (String address : List.of("to@to.test", "cc1@cc1.test", "cc2@cc2.test", "bcc@bcc.test")) {
            GreenMailUser user = greenMail.getUserManager().getUserByEmail(address);
            assertEquals(1, greenMail.getManagers().getImapHostManager().getInbox(user).getMessageCount(), address);
        }
        MimeMessage message = greenMail.getReceivedMessages()[0];
        assertEquals("Report", message.getSubject());
        assertEquals("See attached", part(message, 0).getContent());
        // The attachment is named by the map key, not by the file on disk.
        assertEquals("report.csv", part(message, 1).getFileName());
        assertEquals("a,b", new String(part(message, 1).getInputStream().readAllBytes(), StandardCharsets.UTF_8));
    }

    @Test
    void htmlMailKeepsItsHtmlBody() throws Exception {
        // Even with no attachments the message is multipart, since part reads the body from index
        // 0.
        mailSender.sendMail("sender@from.test", "sender", "secret", List.of("to@to.test"), List.of(), List.of(), "News",
                "<p>Hello</p>", true, Map.of());

        BodyPart body = part(greenMail.getReceivedMessages()[0], 0);
        assertTrue(body.isMimeType("text/html"));
        assertEquals("<p>Hello</p>", body.getContent());
    }

    @Test
    void nonAsciiSubjectArrivesIntact() throws Exception {
        // The subject has characters outside ASCII and must come back unchanged, so it has to be
        // encoded for the header.
        mailSender.sendMail("sender@from.test", "sender", "secret", List.of("to@to.test"), List.of(), List.of(),
                "Bestellung März – Łódź", "body", false, Map.of());

        assertEquals("Bestellung März – Łódź", greenMail.getReceivedMessages()[0].getSubject());
    }

    @Test
    void wrongPasswordIsRefusedByTheServer() {
        // The server's refusal is expected as a RuntimeException whose direct cause is
        // AuthenticationFailedException.
        RuntimeException e = assertThrows(RuntimeException.class, () -> mailSender.sendMail("sender@from.test", "sender", "wrong",
                List.of("to@to.test"), List.of(), List.of(), "Report", "body", false, Map.of()));

        assertInstanceOf(AuthenticationFailedException.class, e.getCause());
    }
}
