/*
 * Turns a JAXB-annotated request object into a complete SOAP envelope string. The object is
 * marshalled into an empty DOM document, which becomes the body of a SAAJ message built for the
 * provider's SOAP version. A WS-Addressing Action header is added when the object asks for one,
 * and the message is written out and decoded as UTF-8. A new JAXBContext and MessageFactory are
 * created on each call, and no state changes after construction.
 */
package si.quasara.soap;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.soap.MessageFactory;
import javax.xml.soap.SOAPElement;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPMessage;

import org.w3c.dom.Document;

public class SoapMarshaller<T extends SoapAction> {
    /**
     * Class bound to the JAXB context, so it must be the annotated type of the objects passed in.
     */
    final Class<T> typeParameterClass;

    private ServiceConstantsProvider serviceConstantsProvider;

    public SoapMarshaller(Class<T> typeParameterClass, ServiceConstantsProvider serviceConstantsProvider) {
        this.typeParameterClass = typeParameterClass;
        this.serviceConstantsProvider = serviceConstantsProvider;
    }

    /**
     * JAXBException stays checked, while SOAP, parser and I/O failures are rethrown as
     * RuntimeException.
     */
    public String marshallToString(T element) throws JAXBException {
        try {
            return wrapInEnvelope(element);
        } catch (SOAPException e) {
            throw new RuntimeException(e);
        } catch (ParserConfigurationException e) {
            throw new RuntimeException(e);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }


    private String wrapInEnvelope(T action) throws JAXBException, SOAPException, ParserConfigurationException, IOException {

        // An empty DOM document is the marshal target, so the result can be handed to addDocument
        // as a whole.
        Document body = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();

        Marshaller marshaller = JAXBContext.newInstance(typeParameterClass).createMarshaller();
        marshaller.marshal(action, body);

        // The enum text is passed as the SAAJ protocol name, so it must equal a SAAJ constant,
        // e.g. "SOAP 1.1 Protocol". The dynamic protocol can only parse messages, so a request is
        // built as SOAP 1.2, matching the content type SoapHttpClient sends for it.
        SoapProtocol soapProtocol = serviceConstantsProvider.getSoapProtocol() == SoapProtocol.SOAP_DYNAMIC ? SoapProtocol.SOAP_1_2 : serviceConstantsProvider.getSoapProtocol();
        SOAPMessage soapMessage = MessageFactory.newInstance(soapProtocol.getProtocol()).createMessage();
        // Adds the marshalled root element as the body's child.
        soapMessage.getSOAPBody().addDocument(body);

        SOAPElement header = soapMessage.getSOAPHeader();
        // For example, an action of "urn:Get" yields a wsa:Action element with text urn:Get inside
        // the header.
        if(action.includeWsa()) {
            header.addNamespaceDeclaration("wsa", "http://www.w3.org/2005/08/addressing");
            header.addChildElement("Action", "wsa").addTextNode(action.getSoapAction());
        }

        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        soapMessage.writeTo(outputStream);
        // The bytes are decoded as UTF-8, the charset SoapHttpClient declares when posting.
        return new String(outputStream.toByteArray(), "UTF-8");
    }


}
