/* Stand-in for Repast Simphony, which no registry here serves: only the members that the model calls. */
package repast.simphony.parameter;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/** The run parameters, read from a Repast parameters.xml and typed by their type: boolean, int, double, String. */
public class Parameters {

	private final Map<String, Object> values = new HashMap<String, Object>();

	public void load(String path) throws Exception {
		NodeList parameters = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(path))
				.getElementsByTagName("parameter");
		for (int i = 0; i < parameters.getLength(); i++) {
			Element parameter = (Element) parameters.item(i);
			String value = parameter.getAttribute("defaultValue");
			switch (parameter.getAttribute("type")) {
			case "boolean":
				setValue(parameter.getAttribute("name"), Boolean.valueOf(value));
				break;
			case "int":
				setValue(parameter.getAttribute("name"), Integer.valueOf(value));
				break;
			case "double":
				setValue(parameter.getAttribute("name"), Double.valueOf(value));
				break;
			// Other types, such as long or float, stay strings here, whereas Repast converts them.
			default:
				setValue(parameter.getAttribute("name"), value);
			}
		}
	}

	public Object getValue(String name) {
		return values.get(name);
	}

	public String getValueAsString(String name) {
		return String.valueOf(values.get(name));
	}

	public void setValue(String name, Object value) {
		values.put(name, value);
	}
}
