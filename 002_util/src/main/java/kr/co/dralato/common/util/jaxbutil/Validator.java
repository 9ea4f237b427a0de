/*
 * A JAXB validation handler: it prints each event to standard error with a severity tag and clears
 * the flag that isValidate returns. Returning false from handleEvent asks JAXB to stop the current
 * operation at the first event.
 */
package kr.co.dralato.common.util.jaxbutil;

import javax.xml.bind.ValidationEvent;
import javax.xml.bind.ValidationEventHandler;

public class Validator implements ValidationEventHandler{

	// Validation을 확인할 수 있음.
	private boolean bValidate = true;

	@Override
	public boolean handleEvent(ValidationEvent event) {
		StringBuilder builder = new StringBuilder();
		switch (event.getSeverity()) {
		case ValidationEvent.WARNING:
			builder.append("[warning] ");
			break;
		case ValidationEvent.ERROR:
			builder.append("[error] ");
			break;
		case ValidationEvent.FATAL_ERROR:
			builder.append("[fatal error] ");
			break;
		}

		builder.append(event.getMessage())
		.append("\n");
		
		System.err.println(builder.toString());
		
		bValidate = false;

		return false;
	}
	
	public boolean isValidate () {
		return bValidate;
	}
}
