/*
 * Converts JAXB-bound objects to and from XML files or streams, and converts between date strings
 * and XMLGregorianCalendar values. Every read or write first gets a JAXBContext from a per-package
 * cache. It then looks for an XSD, either from an explicit path or from the classpath under the
 * class's simple name. When one is found, it installs a schema and a Validator event handler on
 * the marshaller or unmarshaller. Writes go through an indenting XMLSerializer that can emit
 * chosen elements as CDATA, and reads go through a StAX reader. Failures are printed or logged and
 * reported as false or null, never thrown.
 */
package kr.co.dralato.common.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Hashtable;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBElement;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;
import javax.xml.datatype.DatatypeConfigurationException;
import javax.xml.datatype.DatatypeConstants;
import javax.xml.datatype.DatatypeFactory;
import javax.xml.datatype.XMLGregorianCalendar;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.validation.Schema;
import javax.xml.validation.SchemaFactory;

import kr.co.dralato.common.util.jaxbutil.CustomOutputFormat;
import kr.co.dralato.common.util.jaxbutil.Validator;

import org.apache.log4j.Logger;
import org.apache.xml.serialize.XMLSerializer;

public class JaxbUtil	{
	/**
	 * Cache from package name to context, created on first use; it is only touched inside the
	 * synchronized getContext, so all access is serialized.
	 */
	private static Hashtable<String, JAXBContext>	contextHash = null;
	
	private static Logger		logger = Logger.getLogger(JaxbUtil.class);
	
	/**
	 * 해당클래스의 JAXBContext를 리턴한다.
	 * @param cls
	 * @return
	 */
	public static synchronized JAXBContext getContext(Class<?> cls) {
		if(contextHash == null)	contextHash = new Hashtable<String, JAXBContext>();
		// The key is the package, not the class, so every class in one package shares one context
		// built from that package name.
		String	pkg	=	cls.getPackage().getName();
		
		JAXBContext	uContext	=	contextHash.get(pkg);
		if(uContext == null) {
			try {
				uContext	=	JAXBContext.newInstance(cls.getPackage().getName(), cls.getClassLoader());
				contextHash.put(pkg, uContext);
			}	catch(JAXBException e) {
				// Nothing is cached on failure, so a later call tries again; callers treat the
				// null result as failure.
				logger.warn(new StringBuilder("Can't create JAXB Context : ").append(e.getMessage()).toString());	
			}
		}
		
		return uContext;
	}

	/**
	 * 해당 객체를 XML문자열로 저장한다.
	 * @param obj
	 * @return
	 */
	public static boolean writeObject(OutputStream os, Object obj)	{
		return writeObject(os, obj, null, null);
	}

	/**
	 * 해당 객체를 XML문자열로 저장한다.
	 * @param os
	 * @param obj
	 * @return
	 */
	public static boolean writeObject(OutputStream os, Object obj, String xsdPath, String[] cdataElements)	{
		JAXBContext uContext	=	JaxbUtil.getContext(obj.getClass());
		// Without a context nothing is written and the stream is left untouched.
		if(uContext == null)	return	false;
		Schema schema	=	null;
		Validator	validator	=	null;

		try {
			// Schema lookup order: the explicit xsdPath as a file, otherwise
			// META-INF/<SimpleName>.xsd and then <SimpleName>.xsd on the class's loader, so a
			// class named Order looks for META-INF/Order.xsd and then Order.xsd.
			SchemaFactory schemaFactory = SchemaFactory.newInstance("http://www.w3.org/2001/XMLSchema");
			URL url = null;
			if(xsdPath != null) {
				File	xsdFd	=	new File(xsdPath);
				url = xsdFd.toURI().toURL();
			}	else {
				String	clsName	=	obj.getClass().getSimpleName();
				try {
					url = obj.getClass().getClassLoader().getResource(new StringBuilder("META-INF/").append(clsName).append(".xsd").toString());
					if(url == null)
						url = obj.getClass().getClassLoader().getResource(new StringBuilder(clsName).append(".xsd").toString());
				} catch(Exception e) {	}
			}
			if(url != null) {
				// The validator is created before newSchema runs, so if the schema fails to load
				// the handler is still installed while no schema is set, and marshalling goes on
				// unvalidated.
				validator = new Validator();
				schema = schemaFactory.newSchema(url);
			}
		} catch (Exception e)	{
			e.printStackTrace();
		}

		try {
			Marshaller	marshaller = uContext.createMarshaller();
			if(schema != null) {
				marshaller.setSchema(schema);
			}
			try {
				if(validator != null) {
					marshaller.setEventHandler(validator);
				}
			} catch(JAXBException e)	{
				System.exit(-1);
			}

			// The marshaller emits SAX events into the serializer, which writes bytes to os; os is
			// not closed here, so the caller keeps ownership.
			XMLSerializer	serializer = getXMLSerializer(os, cdataElements);

			marshaller.marshal(obj, serializer.asContentHandler());

		} catch (JAXBException e) {
			e.printStackTrace();
			return	false;
		} catch (IOException e) {
			e.printStackTrace();
			return	false;
		}

		return true;
	}

	/**
	 * XMLSerializer를 리턴한다.
	 * @param os
	 * @return
	 */
	private static XMLSerializer	getXMLSerializer(OutputStream os, String[] cdataElements)	{
		CustomOutputFormat	outputFormat = new CustomOutputFormat();
		// The CDATA list is applied only when it has at least one entry; preserve-space and
		// indenting are always on.
		if(cdataElements != null && cdataElements.length > 0) {
			outputFormat.setCDataElements(cdataElements);
		}
		outputFormat.setPreserveSpace(true);
		outputFormat.setIndenting(true);

		XMLSerializer	serializer = new XMLSerializer(outputFormat);
		serializer.setOutputByteStream(os);

		return	serializer;
	}

	/**
	 * 해당 객체를 XML 문자열로 저장한다.
	 * @param path	XML 저장 위치
	 * @param obj	해당객체
	 */
	public static boolean writeObjectWithAllCDATA(String path, Object obj) {
		return writeObject(path, obj, null, CustomOutputFormat.CDATA_ALL_ELEMENTS);
	}

	/**
	 * 해당 객체를 XML 문자열로 저장한다.
	 * @param path	XML 저장 위치
	 * @param obj	해당객체
	 */
	public static boolean writeObjectWithAllCDATA(String path, Object obj, String xsdPath) {
		// Same as the two-argument form but validates against the given XSD file instead of the
		// classpath lookup.
		return writeObject(path, obj, xsdPath, CustomOutputFormat.CDATA_ALL_ELEMENTS);
	}

	/**
	 * 해당 객체를 XML(똑같은 이름이 있으면 먼저 삭제)문자열로 저장한다.
	 * @param path
	 * @param obj
	 * @return
	 */
	public static boolean writeObject(String path, Object obj)	{
		return writeObject(path, obj, null, null);
	}

	/**
	 * 해당 객체를 XML(똑같은 이름이 있으면 먼저 삭제)문자열로 저장한다.
	 * @param path
	 * @param obj
	 * @return
	 */
	public static boolean writeObject(String path, Object obj, String xsdPath, String[] cdataElements)	{
		// An existing file is deleted first; if deletion fails, false is returned and nothing is
		// written.
		File	output = new File(path);
		if(output.exists()) {
			if(!output.delete()) {
				System.err.println("기존 파일 삭제 실패");
				return	false;
			}
		}
		OutputStream	os	=	null;
		boolean	ret	=	false;
		try {
			os = new FileOutputStream(output);
			// ret stays false if the file cannot be opened, and the stream is closed in finally
			// whatever the outcome.
			ret	= writeObject(os, obj, xsdPath, cdataElements);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} finally	{
			try { os.close(); } catch(Exception e) {	}
		}

		return	ret;
	}

	/**
	 * 해당 XML을 객체로 변환한다.
	 * @param path
	 * @param cls
	 * @return
	 */
	public static Object readObject(String path, Class<?> cls)	{
		return JaxbUtil.readObject(path, cls, null);
	}

	/**
	 * 해당 XML을 객체로 변환한다.
	 * @param path
	 * @param cls
	 * @return
	 */
	public static Object readObject(String path, Class<?> cls, String xsdPath)	{
		File	output = new File(path);
		// A missing input file gives null before any context or schema work is done.
		if(!output.exists()) {
			System.err.println("대상 XML이 없습니다");
			return	null;
		}
		
		JAXBContext uContext	=	JaxbUtil.getContext(cls);
		if(uContext == null)	return	null;
		Schema schema	=	null;
		Validator	validator	=	null;

		try {
			// The schema is resolved the same way as in writeObject, so a class with an XSD on the
			// classpath is validated on both write and read.
			SchemaFactory schemaFactory = SchemaFactory.newInstance("http://www.w3.org/2001/XMLSchema");
			URL url = null;
			if(xsdPath != null) {
				File	xsdFd	=	new File(xsdPath);
				url = xsdFd.toURI().toURL();
			}	else {
				String	clsName	=	cls.getSimpleName();
				try {
					url = cls.getClassLoader().getResource(new StringBuilder("META-INF/").append(clsName).append(".xsd").toString());
					if(url == null)
						url = cls.getClassLoader().getResource(new StringBuilder(clsName).append(".xsd").toString());
				} catch(Exception e) {	}
			}
			if(url != null) {
				validator = new Validator();
				schema = schemaFactory.newSchema(url);
			}
		} catch (Exception e)	{
			e.printStackTrace();
		}

		try {
			Unmarshaller	unMarshaller = uContext.createUnmarshaller();
			if(schema != null) {
				unMarshaller.setSchema(schema);
			}
			try {
				if(validator != null) {
					unMarshaller.setEventHandler(validator);
				}
			} catch(JAXBException e)	{
				System.exit(-1);
			}
			Object	retObj;
			InputStream	is	=	new FileInputStream(output);
			try {
				// 외부 엔티티를 해석하지 않는 파서로 읽는다
				XMLInputFactory	xif	=	XMLInputFactory.newInstance();
				xif.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, Boolean.FALSE);
				// The file URI is passed as the system id so relative references resolve against
				// the file's location, while the external-entity property keeps the reader from
				// resolving external entities.
				retObj	=	unMarshaller.unmarshal(xif.createXMLStreamReader(output.toURI().toString(), is));
			} finally {
				is.close();
			}

			// unmarshal returns the bound object directly for root-element classes, or a
			// JAXBElement wrapper otherwise; the wrapper is unwrapped so callers always get the
			// value.
			if(!(retObj instanceof JAXBElement))	return	retObj;

			JAXBElement<?>	ret	=	(JAXBElement<?>)retObj;

			return	ret.getValue();
		} catch (JAXBException e) {
			e.printStackTrace();
			return	null;
		} catch (XMLStreamException e) {
			e.printStackTrace();
			return	null;
		} catch (IOException e) {
			e.printStackTrace();
			return	null;
		}
	}

	/**
	 * Parses dateStr with the SimpleDateFormat pattern, then clears hour, minute and second and
	 * sets a zero-minute timezone offset, giving a date-only value shown with a Z zone. The offset
	 * is only relabelled, not shifted, so the day parsed in local time is kept. A null string or a
	 * parse failure gives null.
	 */
	public static XMLGregorianCalendar makeXmlGregorianCalendar(
			String			dateStr, 
			String			format	) {
		if(dateStr == null)
			return	null;
		DateFormat	df 				= new SimpleDateFormat(format);
		GregorianCalendar calendar 	= new GregorianCalendar();
		try {
			calendar.setTime(df.parse(dateStr));
		} catch (ParseException e) {
			e.printStackTrace();
			return	null;
		}
		try {
			XMLGregorianCalendar	cal	=	DatatypeFactory.newInstance().newXMLGregorianCalendar(calendar);
			cal.setHour(DatatypeConstants.FIELD_UNDEFINED);
			cal.setMinute(DatatypeConstants.FIELD_UNDEFINED);
			cal.setSecond(DatatypeConstants.FIELD_UNDEFINED);
			cal.setTimezone(0);
			return	cal;
		} catch (DatatypeConfigurationException e) {
			e.printStackTrace();
		}
		
		return	null;
	}
	
	public static String makeDateStrFromXmlGregorianCalendar(XMLGregorianCalendar cal, String format, String defaultStr)	{
		// A null calendar or any formatting failure, such as an invalid pattern, gives defaultStr.
		if(cal == null)	return defaultStr;
		Date	date	=	cal.toGregorianCalendar().getTime();
		
		try	{
			SimpleDateFormat formatter = new SimpleDateFormat (format);
			return	formatter.format(date);
		} catch(Exception e)	{
			logger.warn("", e);
		}		

		return	defaultStr;		
	}

	public static String makeDateStrFromXmlGregorianCalendar(XMLGregorianCalendar cal, String format)	{
		return	makeDateStrFromXmlGregorianCalendar(cal, format, null);
	}

	/**
	 * Adds amount to the given java.util.Calendar field on a GregorianCalendar copy, then writes
	 * the fields back into a clone, so the argument is never changed and its timezone is kept.
	 * MONTH gets +1 because Calendar months start at 0 and XML months at 1; adding one day to the
	 * last day of month 12 gives Calendar MONTH 0, stored as month 1 of the next year. The time
	 * fields are always set, so a date-only input comes back with a time of day.
	 */
	public static XMLGregorianCalendar addXmlGregorianCalendar(XMLGregorianCalendar cal, int field, int amount)	{
		if(cal == null)	return null;
		GregorianCalendar	greCal	=	cal.toGregorianCalendar();
		greCal.add(field, amount);
		XMLGregorianCalendar	dupCal	=	(XMLGregorianCalendar)cal.clone();
		dupCal.setYear(greCal.get(java.util.Calendar.YEAR));
		dupCal.setMonth(greCal.get(java.util.Calendar.MONTH)+1);
		dupCal.setDay(greCal.get(java.util.Calendar.DAY_OF_MONTH));
		dupCal.setTime(	greCal.get(java.util.Calendar.HOUR_OF_DAY),
						greCal.get(java.util.Calendar.MINUTE),
						greCal.get(java.util.Calendar.SECOND),
						greCal.get(java.util.Calendar.MILLISECOND));
		return	dupCal;
	}
}
