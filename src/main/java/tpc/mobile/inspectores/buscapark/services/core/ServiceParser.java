/*
 * SAX handler that builds a result object while an XML response is read. startDocument creates a
 * fresh result through its no-argument constructor. An element whose local name is in
 * getTagsValues turns on text buffering, and its closing tag passes the collected text to
 * loadTextNode. Any other element goes to initEntityNode when it opens and to loadEntityNode when
 * it closes. Subclasses fill result in these hooks, and callers read it with getResult after
 * parsing.
 */
package tpc.mobile.inspectores.buscapark.services.core;

import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public abstract class ServiceParser<R extends ServiceResult> extends
		DefaultHandler {

	protected static final String TAG_ROOT = "root";

	private final Class<R> clazz;

	protected boolean buffering;
	protected StringBuilder builder;
	protected R result;

	public ServiceParser(Class<R> clazz) {
		this.clazz = clazz;
	}

	public R getResult() {
		return result;
	}

	@Override
	public final void startDocument() throws SAXException {

		try {
			this.result = clazz.newInstance();
		} catch (IllegalAccessException e) {
			throw new SAXException(e);
		} catch (InstantiationException e) {
			throw new SAXException(e);
		}

		this.builder = new StringBuilder();
		this.buffering = false;
	}

	@Override
	public final void endDocument() throws SAXException {
		this.buffering = false;
	}

	@Override
	public final void characters(char[] ch, int start, int length) {
		if (this.buffering) {
			this.builder.append(new String(ch, start, length));
		}
	}

	@Override
	public final void startElement(String namespaceURI, String localName,
			String qName, Attributes atts) throws SAXException {

		List<String> tags = this.getTagsValues();
		if (tags != null && !tags.isEmpty() && tags.contains(localName)) {
			this.buffering = true;
		} else {
			this.initEntityNode(localName);
		}

	}

	@Override
	public final void endElement(String namespaceURI, String localName,
			String qName) throws SAXException {

		if (!buffering) {
			this.loadEntityNode(localName);
		} else {
			String value = builder.toString();
			// An element with no text arrives as null rather than as an empty string; for example,
			// an empty value tag gives loadTextNode(name, null).
			if ((value != null) && (value.equals("")))
				value = null;
			this.loadTextNode(localName, value);

			this.buffering = false;
			this.builder = new StringBuilder();
		}

	}

	protected abstract void initEntityNode(String localName);

	protected abstract void loadEntityNode(String localName);

	protected abstract void loadTextNode(String localName, String value);

	protected abstract List<String> getTagsValues();

}
