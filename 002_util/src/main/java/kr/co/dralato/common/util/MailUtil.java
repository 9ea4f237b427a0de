/*
 * Builds and sends one MIME mail over SMTP with authentication and an SSL socket factory. An
 * instance holds server settings, sender, TO/CC recipients, subject, body and attachment paths;
 * setters fill these fields and sendMailSSL reads them to build a fresh session and message.
 * Recipients must be set before sending, and the fields persist, so one instance can send
 * repeatedly with changes in between. The static helpers check address syntax loosely and parse
 * "name[address]" lists separated by ';' into MailAddressInfo holders.
 */
package kr.co.dralato.common.util;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Properties;

import javax.activation.DataHandler;
import javax.activation.FileDataSource;
import javax.mail.Authenticator;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.mail.internet.MimeUtility;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MailUtil {
	private static  Logger			logger		=	LoggerFactory.getLogger(MailUtil.class);
	
	/**
	 * Built-in server and account, used only by the no-argument constructor.
	 */
	private static final String MAIL_SMTP_HOST = "smtp.gmail.com";
	private static final String MAIL_SMTP_PORT = "465";
	
	private static final String USERNAME = "mailer@mailer.example";
	private static final String PASSWORD = "PASSWORD_PLACEHOLDER";
    
    private String          mailHost;
    private String          mailPort;
    private String          mailId;
    private String          mailPw;
    /**
     * Used only when there are no attachments; with attachments the body part is always text/html.
     */
    private String          contentType 	= 		"text/plain";
    private String          charSet         =       "UTF-8";
    private String          subject         =       "제목없음";
    private String          content         =       "";
    /**
     * When null, sendMailSSL uses the account id as the sender address.
     */
    private InternetAddress fromInternetAddr = 		null;
    private InternetAddress[] toInternetAddrs 	= 	null;
    private InternetAddress[] ccInternetAddrs	=	null;
    /**
     * Null means no attachments; setAttachFiles turns an empty array into null so processContent
     * can test for null alone.
     */
    private String[]		attachFiles;

    public MailUtil()   {
    	mailHost = MAIL_SMTP_HOST;
    	mailPort = MAIL_SMTP_PORT;
    	mailId = USERNAME;
    	mailPw = PASSWORD;
    }

    public MailUtil(String mailHost, String mailPort, String mailId, String mailPw) {
    	this.mailHost = mailHost;
    	this.mailPort = mailPort;
    	this.mailId = mailId;
    	this.mailPw = mailPw;
    }  

    public void setFrom(String fromAddr) throws AddressException     {
        fromInternetAddr = new InternetAddress(fromAddr);
    }

    public void setFrom(String fromAddr, String fromName) throws UnsupportedEncodingException {
    	// The display name is pre-encoded as a UTF-8 base64 encoded-word so non-ASCII names
    	// survive in the header. A null name gives an address with no display name.
    	fromInternetAddr = new InternetAddress(fromAddr, fromName == null ? null : MimeUtility.encodeText(fromName, "UTF-8", "B"));
    }

    /**
     * 발신자 설정
     * @param info
     */
    public void setFrom(MailAddressInfo info) {   
        // If UTF-8 encoding of the name fails, the bare address is used; if that address is also
        // rejected, the error is only logged and the previous sender stays in place.
        try {
            setFrom(info.getAddress(), info.getName());
        } catch(UnsupportedEncodingException e) {
            try {
                setFrom(info.getAddress());
            } catch (AddressException e1) {
                MailUtil.logger.warn(new StringBuilder("발신자 이메일 설정 오류 : ").append(info.toString()).toString(), e1);
            }
        }
    } 

    public void setRecipients(String[] toAddrs) throws Exception    {
    	setRecipients(toAddrs, null);
    }
    
    public void setRecipients(MailAddressInfo[] toAddrs) throws Exception {
        setRecipients(toAddrs, null);

    }

    /**
     * 받는 이 설정
     * @param toAddrs
     */
    public void setRecipients(MailAddressInfo[] toAddrs, MailAddressInfo[] ccAddrs) throws Exception {
    	// Each address must pass isValidEmail or a MessagingException names it; names are encoded
    	// as UTF-8 base64 encoded-words, and a null name gives an address only. A null array
    	// clears that recipient list.
    	try	{        
	        if(toAddrs != null) {
	            toInternetAddrs = new InternetAddress[toAddrs.length];
	            for(int inx = 0; inx < toAddrs.length; inx++) {
	                MailAddressInfo toAddr = toAddrs[inx];
	                if(!isValidEmail(toAddr.getAddress())) {
	                    throw new MessagingException(new StringBuilder("setRecipients() 받는이 이메일주소정보오류[").append(toAddr.getAddress()).append("]\n해당 오류가 계속 발생할 경우 관리자에게 이메일 정보 확인을 요청하세요.").toString());
	                }
	                
	                if(toAddr.getName() == null)
	                    toInternetAddrs[inx] = new InternetAddress(toAddr.getAddress());
	                else
	                    toInternetAddrs[inx] = new InternetAddress(toAddr.getAddress(), MimeUtility.encodeText(toAddr.getName(), "UTF-8", "B"));
	            }
	        } else
	            toInternetAddrs = null;
	        
	        if(ccAddrs != null) {
	            ccInternetAddrs		=	new InternetAddress[ccAddrs.length];
	            for(int inx = 0; inx < ccAddrs.length; inx++) {
	                MailAddressInfo ccAddr = ccAddrs[inx];
	                if(!isValidEmail(ccAddr.getAddress())) {
	                    throw new MessagingException(new StringBuilder("setRecipients() 참조 이메일주소정보오류[").append(ccAddr.getAddress()).append("]\n해당 오류가 계속 발생할 경우 관리자에게 이메일 정보 확인을 요청하세요.").toString());
	                }
	                
	                if(ccAddr.getName() == null)
	                	ccInternetAddrs[inx] = new InternetAddress(ccAddr.getAddress());
	                else
	                	ccInternetAddrs[inx] = new InternetAddress(ccAddr.getAddress(), MimeUtility.encodeText(ccAddr.getName(), "UTF-8", "B"));
	            }
	        } else
	        	ccInternetAddrs		=	null;
        } catch(MessagingException e) {
        	// Rethrows with the message text only, so an inner AddressException is reported as a
        	// plain MessagingException; an UnsupportedEncodingException from encodeText is not
        	// caught here and propagates unchanged.
        	throw new MessagingException(e.getMessage());
        }
    }
    
    public void setRecipients(String[] toAddrs, String[] ccAddrs) throws Exception {
        // Plain strings are wrapped with null names so they go through the same validation and
        // carry no display names.
        MailAddressInfo[] toAddrsInfo	=	null;
    	if(toAddrs != null) {
            toAddrsInfo = new MailAddressInfo[toAddrs.length];
            for(int inx = 0; inx < toAddrs.length; inx++) {
                toAddrsInfo[inx] =	new MailAddressInfo(null, toAddrs[inx]);
            }            
        }
        MailAddressInfo[] ccAddrsInfo	=	null;
        if(ccAddrs != null) {
            ccAddrsInfo = new MailAddressInfo[ccAddrs.length];
            for(int inx = 0; inx < ccAddrs.length; inx++) {
            	ccAddrsInfo[inx] =	new MailAddressInfo(null, ccAddrs[inx]);
            }            
        }
        
        setRecipients(toAddrsInfo, ccAddrsInfo);
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public void setContent(String content)  {
        // Keeps the current content type and replaces only the body.
        setContent(content, contentType);
    }

    public void setContent(String content, String contentType)  {
        this.content = content;
        this.contentType = contentType;
    }
    
    public void sendMailSSL() throws Exception {
    	// The SSL socket factory and the SMTP port both use mailPort; the STARTTLS and auth flags
    	// are set too, and the authenticator below supplies mailId and mailPw.
    	Properties props = new Properties();
        props.put("mail.smtp.starttls.enable", "true");
        props.put("mail.transport.protocol", "smtp");
        props.put("mail.smtp.host", mailHost);
        props.put("mail.smtp.socketFactory.port", mailPort);       
        props.put("mail.smtp.socketFactory.class", "javax.net.ssl.SSLSocketFactory"); 
        props.put("mail.smtp.auth", "true");
        props.put("mail.smtp.port", mailPort);
        
        // Each send gets its own session, with this instance's host and account.
        Session session = Session.getInstance(props, new Authenticator() {
        	protected PasswordAuthentication getPasswordAuthentication() {
    			return new PasswordAuthentication(mailId, mailPw);
    		}
    	});
        
        try	{
            Message message = new MimeMessage(session);
            
            if(fromInternetAddr != null) {
                message.setFrom(fromInternetAddr);
            }   else {
                // Without an explicit sender, the account id is used as the address with a UTF-8
                // encoded display name.
                message.setFrom(new InternetAddress(mailId, MimeUtility.encodeText("관리자", "UTF-8", "B")));
            }
            // JavaMail leaves a header out when its address array is null, so an unset CC list
            // gives no CC header.
            message.setRecipients(Message.RecipientType.TO, toInternetAddrs);
            message.setRecipients(Message.RecipientType.CC, ccInternetAddrs);
            message.setSubject(subject);
            // Sets either a single-part body or a multipart body with attachments, depending on
            // attachFiles.
            processContent(message);

            message.setSentDate(new Date());
            // Transport.send connects with the session's properties, sends to all recipients and
            // closes the connection.
            Transport.send(message);

        } catch (MessagingException e)   {
            throw e;
        }

    }

    /**
     * 본문 내용 설정(첨부파일이 있다면 멀티파트 형태로 생성)
     * @param message
     * @return
     */
    private boolean processContent(Message message) throws MessagingException   {
        if(attachFiles == null)   {
            // Without attachments the body carries the configured type and charset, such as
            // "text/plain;charset=UTF-8".
            message.setContent(content, new StringBuilder(contentType).append(";charset=").append(charSet).toString());
            return  true;
        }
        
    	Multipart multipart   = new MimeMultipart();
        MimeBodyPart bodyPart = new MimeBodyPart();

        // The first part is always labelled text/html, whatever contentType holds.
        bodyPart.setContent(content, new StringBuilder("text/html;charset=").append(charSet).toString());
        multipart.addBodyPart(bodyPart);

        bodyPart = null;
        for(String attachFile : this.attachFiles) {
            // Paths are trimmed and blank entries skipped; a path that does not exist or is a
            // directory throws before anything is sent.
            attachFile = attachFile.trim();
        	
        	if(attachFile.length() <= 0) continue;
        	
            File file	= new File(attachFile);	
         	if(!file.exists() || !file.isFile()) {
         		throw new MessagingException(new StringBuilder("파일이 없습니다 : ").append(attachFile).toString());
         	}
            bodyPart = new MimeBodyPart();

            FileDataSource fds = new FileDataSource(attachFile);
            bodyPart.setDataHandler(new DataHandler(fds));

            try {
                // Attachment names are encoded as euc-kr base64 words, unlike the UTF-8 used for
                // addresses; if that encoding is unavailable, false is returned before the message
                // content is set.
                bodyPart.setFileName(MimeUtility.encodeText(fds.getName(), "euc-kr", "B"));
            } catch (UnsupportedEncodingException e)  {
                e.printStackTrace();
                return  false;
            }

            multipart.addBodyPart(bodyPart);

            bodyPart = null;

        }
        message.setContent(multipart);

        return  true;
    }

    public void setAttachFiles(String[] attachFiles) {
        if((attachFiles == null) || (attachFiles.length	==	0))
            this.attachFiles = null;
        else
            this.attachFiles = attachFiles;
    }

    public void setCharSet(String charSet)    {
        this.charSet =  charSet;
    }

    /**
     * 유효한 이메일주소인지 검사
     * @param strMail
     * @return
     */
    public static boolean isValidEmail(String strMail)   {
        if(strMail == null)
            return false;

        if(strMail.length() < 5)
            return false;

        if(strMail.indexOf(" ") > -1)
            return false;

        int nFind = strMail.indexOf("@");
        if(nFind == -1)
            return false;

        if(strMail.length() <= (nFind + 5))
            return false;

        return true;
    }

    /**
     * 정해진 형식의 주소값으로부터 객체생성(다중 수신자 처리가능;으로 주소처리 구분)
     * @param addressStr
     * @return
     */
    public static MailAddressInfo[] makeAddressList(String addressStr) {
        // Parses entries separated by ';', each either "name[address]" or a bare address
        // containing '@'. For example "n[a]; b@c" gives two entries: name "n" with address "a",
        // and "b@c" as both name and address. Malformed entries are logged and dropped, and the
        // result is null when no entry survives.
        if((addressStr == null) || (addressStr.trim().length() == 0))
            return null;

        List<MailAddressInfo> list = new ArrayList<MailAddressInfo>();
        String[] strList = addressStr.split(";");
        // String.split drops trailing empty strings, so "x;" yields one piece and takes the
        // single-entry path, while ";;" yields none and returns null.
        if(strList.length > 1) {
            for(String item : strList) {
               // Each piece is parsed recursively as a single entry, and only its first result is
               // kept; empty pieces return null and are skipped.
               MailAddressInfo[] subList =  makeAddressList(item);			   
               if((subList != null) && (subList.length > 0))
                    list.add(subList[0]);
            }
        } else if(strList.length == 1) {
            addressStr = strList[0].trim();
            if(addressStr.indexOf("[") != -1) {
            	// Exactly one '[' is allowed: "n[a]" splits into "n" and "a]", and the trailing
            	// ']' is cut off. The bracketed address is not checked with isValidEmail here.
            	strList = addressStr.split("\\[");
                if(strList.length != 2)
                    MailUtil.logger.warn(new StringBuilder("메일 주소 형식 오류 : ").append(addressStr).toString());
                else {
                	if(strList[1].trim().endsWith("]")) {
                		strList[1] = strList[1].trim();
                		list.add(new MailAddressInfo(strList[0].trim(), strList[1].substring(0, strList[1].length() - 1)));
                	}   else
                		MailUtil.logger.warn(new StringBuilder("메일 주소 형식 오류 : ").append(addressStr).toString());

                }
            } else if(addressStr.indexOf("@") != -1)
                list.add(new MailAddressInfo(addressStr, addressStr));

            else
                MailUtil.logger.warn(new StringBuilder("메일 주소 형식 오류 : ").append(addressStr).toString());
        }

        MailAddressInfo[] ret = null;
        if(list.size() > 0) {
            ret = new MailAddressInfo[list.size()];
            list.toArray(ret);
        }

        return ret;
    }

    /**
     * Holder for a display name and an address; the name may be null, and setRecipients then sends
     * the address without a display name.
     */
    public static class MailAddressInfo   {
    	private String name;
    	private String address;
        
        public MailAddressInfo(String name, String address) {
            this.name       =   name;
            this.address    =   address;
        }

        @Override
        public String toString() {
            // Produces the class, " : ", then the name if set and "[address]" if set, mirroring
            // the input format of makeAddressList.
            StringBuffer buf = new StringBuffer();
            buf.append(getClass()).append(" : ");
            if(name != null) buf.append(name);
            if(address != null) buf.append("[").append(address).append("]");
            
            return buf.toString();
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getAddress() {
            return address;
        }

        public void setAddress(String address) {
            this.address = address;
        }
        
    } 
}
