/*
 * Sends real messages through MailUtil to a GreenMail SMTPS server on a loopback port, then reads
 * what arrived with jakarta.mail. The tests check headers, personal names, multipart layout,
 * attachments and send failures. The server starts once for the class with one account and is
 * emptied before each test, so each count of received messages belongs to that test alone. The
 * static helpers isValidEmail and makeAddressList are checked without the server.
 */
package kr.co.dralato.common.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.mail.MessagingException;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

import kr.co.dralato.common.util.MailUtil.MailAddressInfo;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.icegreen.greenmail.util.DummyTrustManager;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;

import jakarta.mail.Message.RecipientType;
import jakarta.mail.Multipart;
import jakarta.mail.internet.InternetAddress;
import jakarta.mail.internet.MimeMessage;
import jakarta.mail.internet.MimeUtility;

/**
 * Sends to a local SMTPS server, which reads mail with jakarta.mail.
 */
class MailUtilTest {

	/**
	 * Shared by every test; it is created in startServer and stopped in stopServer.
	 */
	private static GreenMail server;

	@BeforeAll
	static void startServer() throws Exception {
		// the server's certificate is self-signed
		SSLContext context = SSLContext.getInstance("TLS");
		// DummyTrustManager accepts any certificate. Installing this context as the JVM default
		// before any connection lets MailUtil's SSL connection accept the server's certificate
		// without checking it.
		context.init(null, new TrustManager[] { new DummyTrustManager() }, null);
		SSLContext.setDefault(context);
		// Port 0 with dynamicPort picks a free port, which mailer() reads back through
		// getSmtps().getPort().
		server = new GreenMail(new ServerSetup(0, "127.0.0.1", ServerSetup.PROTOCOL_SMTPS).dynamicPort());
		// Creates the login "mailer" with password "secret" that mailer() authenticates with.
		server.setUser("mailer@test.kr", "mailer", "secret");
		server.start();
	}

	@AfterAll
	static void stopServer() {
		server.stop();
	}

	@BeforeEach
	void clearMailboxes() throws Exception {
		server.purgeEmailFromAllMailboxes();
	}

	private static MailUtil mailer() {
		// MailUtil takes the port as a string.
		return new MailUtil("127.0.0.1", String.valueOf(server.getSmtps().getPort()), "mailer", "secret");
	}

	@Test
	void sendsWithAttachment(@TempDir Path dir) throws Exception {
		Path file = Files.write(dir.resolve("첨부.txt"), "attached".getBytes(StandardCharsets.UTF_8));
		MailUtil mail = mailer();
		mail.setFrom("sender@test.kr", "보내는 사람");
		mail.setRecipients(new String[] { "to@test.kr" }, new String[] { "cc@test.kr" });
		mail.setSubject("제목 subject");
		mail.setContent("<p>본문</p>");
		// The blank second path is skipped, so the message has one body part plus a single
		// attachment part.
		mail.setAttachFiles(new String[] { file.toString(), " " });
		mail.sendMailSSL();

		MimeMessage[] received = server.getReceivedMessages();
		// GreenMail stores one copy per recipient, so the TO and CC addresses give two received
		// messages for one send.
		assertEquals(2, received.length);
		MimeMessage message = received[0];
		assertEquals("제목 subject", message.getSubject());
		assertEquals("보내는 사람", ((InternetAddress) message.getFrom()[0]).getPersonal());
		assertEquals("to@test.kr", message.getRecipients(RecipientType.TO)[0].toString());
		assertEquals("cc@test.kr", message.getRecipients(RecipientType.CC)[0].toString());
		Multipart parts = (Multipart) message.getContent();
		assertEquals(2, parts.getCount());
		assertEquals("<p>본문</p>", parts.getBodyPart(0).getContent());
		// The non-ASCII file name arrives encoded in the header, and decodeText restores it.
		assertEquals("첨부.txt", MimeUtility.decodeText(parts.getBodyPart(1).getFileName()));
		assertEquals("attached", GreenMailUtil.getBody(parts.getBodyPart(1)));
	}

	@Test
	void sendsSinglePartWithContentType() throws Exception {
		MailUtil mail = mailer();
		mail.setRecipients(new MailAddressInfo[] { new MailAddressInfo("받는이", "to@test.kr") });
		// With an explicit content type and no attachments, the message is single-part, so
		// getContent returns the string itself.
		mail.setContent("<b>hi</b>", "text/html");
		mail.sendMailSSL();

		MimeMessage message = server.getReceivedMessages()[0];
		assertTrue(message.getContentType().startsWith("text/html"), message.getContentType());
		assertEquals("<b>hi</b>", message.getContent());
		assertEquals("받는이", ((InternetAddress) message.getRecipients(RecipientType.TO)[0]).getPersonal());
		// without a sender, the account is the sender
		InternetAddress from = (InternetAddress) message.getFrom()[0];
		assertEquals("mailer", from.getAddress());
		// When no sender is set, the personal name is filled with this fixed default.
		assertEquals("관리자", from.getPersonal());
	}

	@Test
	void refusesMissingAttachmentAndBadAddress() throws Exception {
		MailUtil mail = mailer();
		mail.setRecipients(new String[] { "to@test.kr" });
		mail.setAttachFiles(new String[] { "/no/such/file.txt" });
		// A missing attachment fails only when sending, whereas an address that cannot be parsed
		// fails already in setRecipients; either way nothing reaches the server.
		assertThrows(MessagingException.class, mail::sendMailSSL);
		assertThrows(MessagingException.class, () -> mail.setRecipients(new String[] { "bad address" }));
		assertEquals(0, server.getReceivedMessages().length);
	}

	@Test
	void eachInstanceSendsWithItsOwnAccount() throws Exception {
		MailUtil mail = mailer();
		mail.setFrom(new MailAddressInfo(null, "sender@test.kr"));
		mail.setRecipients(new String[] { "to@test.kr" });
		mail.sendMailSSL();
		InternetAddress from = (InternetAddress) server.getReceivedMessages()[0].getFrom()[0];
		assertEquals("sender@test.kr", from.getAddress());
		// A null name gives an address with no personal part.
		assertNull(from.getPersonal());

		// Same server and user but the wrong password: login fails with MessagingException and the
		// count stays at 1, so the credentials belong to each instance.
		MailUtil wrongPassword = new MailUtil("127.0.0.1", String.valueOf(server.getSmtps().getPort()), "mailer", "wrong");
		wrongPassword.setRecipients(new String[] { "to@test.kr" });
		assertThrows(MessagingException.class, wrongPassword::sendMailSSL);
		assertEquals(1, server.getReceivedMessages().length);
	}

	@Test
	void validatesAddressShape() {
		assertTrue(MailUtil.isValidEmail("a@b.com"));
		// A two-letter last label such as "co" is rejected while "com" passes, and a missing "@"
		// or an embedded space also fails.
		assertFalse(MailUtil.isValidEmail("a@b.co"));
		assertFalse(MailUtil.isValidEmail("ab.cd"));
		assertFalse(MailUtil.isValidEmail("a b@c.com"));
		assertFalse(MailUtil.isValidEmail(null));
	}

	@Test
	void makesAddressList() {
		// Entries split on ';'. A "name[address]" entry gives both parts, a bare address becomes
		// its own name too, and "bad" is dropped, leaving 2 entries.
		MailAddressInfo[] list = MailUtil.makeAddressList("홍길동[a@b.co.kr];c@d.com;bad");
		assertEquals(2, list.length);
		assertEquals("홍길동", list[0].getName());
		assertEquals("a@b.co.kr", list[0].getAddress());
		assertEquals("c@d.com", list[1].getName());
		assertEquals("c@d.com", list[1].getAddress());
		// An unclosed bracket makes the whole result null, and so does a blank string.
		assertNull(MailUtil.makeAddressList("name[a@b.com"));
		assertNull(MailUtil.makeAddressList(" "));
	}
}
