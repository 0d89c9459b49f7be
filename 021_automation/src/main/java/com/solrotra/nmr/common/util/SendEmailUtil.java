/*
 * Builds and sends one multipart mail over an authenticated JavaMail session. The constructor
 * fixes all eight settings; each send() call creates a fresh session from the system properties
 * plus protocol, host and auth settings, adds a UTF-8 text part and an optional file attachment,
 * then connects with the account and password and delivers to every parsed recipient. Any failure
 * is logged and reported as false, not thrown.
 */
package com.solrotra.nmr.common.util;

import java.io.File;
import java.util.Date;
import java.util.Properties;

import javax.mail.Authenticator;
import javax.mail.Message;
import javax.mail.Multipart;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import org.slf4j.Logger;

import com.solrotra.nmr.logging.LoggerFactory;

/**
 * Sends one mail from an account through the given mail host and transport protocol: the content
 * as text, and the file at filePath as an attachment when filePath is not empty.
 */
public class SendEmailUtil {

	private static Logger logger = LoggerFactory.getLogger(SendEmailUtil.class);

	private final String fromAccount;
	private final String fromAccountPwd;
	private final String toAccount;
	private final String subject;
	private final String content;
	private final String filePath;
	private final String host;
	private final String protocol;

	public SendEmailUtil(String fromAccount, String fromAccountPwd, String toAccount, String subject, String content,
			String filePath, String host, String protocol) {
		this.fromAccount = fromAccount;
		this.fromAccountPwd = fromAccountPwd;
		this.toAccount = toAccount;
		this.subject = subject;
		this.content = content;
		this.filePath = filePath;
		this.host = host;
		this.protocol = protocol;
	}

	/**
	 * @return true when the host accepted the mail
	 */
	public boolean send() {
		// further mail.* settings (port, TLS) can be given as system properties
		Properties props = new Properties(System.getProperties());
		// Property names are built from the protocol, so protocol "smtp" yields mail.smtp.host and
		// mail.smtp.auth.
		props.setProperty("mail.transport.protocol", protocol);
		props.setProperty("mail." + protocol + ".host", host);
		props.setProperty("mail." + protocol + ".auth", "true");
		// The authenticator supplies the same account and password that connect later passes
		// explicitly.
		Session session = Session.getInstance(props, new Authenticator() {
			@Override
			protected PasswordAuthentication getPasswordAuthentication() {
				return new PasswordAuthentication(fromAccount, fromAccountPwd);
			}
		});
		try {
			MimeMessage message = new MimeMessage(session);
			message.setFrom(new InternetAddress(fromAccount));
			// InternetAddress.parse accepts a comma-separated list, so toAccount may name several
			// recipients.
			message.setRecipients(Message.RecipientType.TO, InternetAddress.parse(toAccount));
			message.setSubject(subject, "UTF-8");
			message.setSentDate(new Date());
			Multipart multipart = new MimeMultipart();
			MimeBodyPart text = new MimeBodyPart();
			text.setText(content, "UTF-8");
			multipart.addBodyPart(text);
			// A null or empty filePath sends the text part alone.
			if (filePath != null && !filePath.isEmpty()) {
				MimeBodyPart attachment = new MimeBodyPart();
				// attachFile also takes the file's name, which is sent as filename= in the part's
				// headers.
				attachment.attachFile(new File(filePath));
				multipart.addBodyPart(attachment);
			}
			message.setContent(multipart);
			// try-with-resources closes the transport even when connecting or sending throws.
			try (Transport transport = session.getTransport(protocol)) {
				transport.connect(host, fromAccount, fromAccountPwd);
				transport.sendMessage(message, message.getAllRecipients());
			}
			return true;
		} catch (Exception e) {
			logger.error("Failed to send email to " + toAccount + " through " + host + ": " + e.getMessage());
			return false;
		}
	}
}
