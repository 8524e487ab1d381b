package si.quasara.soap;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * A bound action as a caller writes one: its text is the payload, wsa asks for the WS-Addressing header.
 */
@XmlRootElement(namespace = "urn:echo")
public class Echo implements SoapAction {
    @XmlElement(namespace = "urn:echo")
    public String text;

    /**
     * This field is neither public nor annotated, so JAXB leaves it out of the XML.
     */
    boolean wsa;

    /**
     * JAXB needs this constructor to unmarshal.
     */
    public Echo() {
    }

    Echo(String text, boolean wsa) {
        this.text = text;
        this.wsa = wsa;
    }

    @Override
    public String getSoapAction() {
        return "urn:echo/Echo";
    }

    @Override
    public boolean includeWsa() {
        return wsa;
    }
}
