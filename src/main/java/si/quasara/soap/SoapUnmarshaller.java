package si.quasara.soap;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Unmarshaller;
import javax.xml.soap.MessageFactory;
import javax.xml.soap.MimeHeaders;
import javax.xml.soap.SOAPConstants;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPMessage;

/**
 * Parses a SOAP response string and binds the body's payload element to T.
 */
public class SoapUnmarshaller<T> {
    final Class<T> typeParameterClass;

    private ServiceConstantsProvider serviceConstantsProvider;

    public SoapUnmarshaller(Class<T> typeParameterClass, ServiceConstantsProvider serviceConstantsProvider) {
        this.typeParameterClass = typeParameterClass;
        this.serviceConstantsProvider = serviceConstantsProvider;
    }

    public T unmarshall(String response) throws SOAPException, JAXBException, IOException {

        // Parsing uses the provider's SOAP version, so it must match the version of the server's
        // envelope. The dynamic protocol takes the version from the content type, which a response
        // string lacks, so it is read from the envelope's namespace.
        MimeHeaders headers = new MimeHeaders();
        if(serviceConstantsProvider.getSoapProtocol() == SoapProtocol.SOAP_DYNAMIC) {
            headers.addHeader("Content-Type", response.contains(SOAPConstants.URI_NS_SOAP_1_2_ENVELOPE) ? SOAPConstants.SOAP_1_2_CONTENT_TYPE : SOAPConstants.SOAP_1_1_CONTENT_TYPE);
        }
        SOAPMessage message = MessageFactory.newInstance(serviceConstantsProvider.getSoapProtocol().getProtocol()).
                createMessage(headers, new ByteArrayInputStream(response.getBytes("UTF-8")));


        JAXBContext jaxbContext = JAXBContext.newInstance(typeParameterClass);
        Unmarshaller jaxbUnmarshaller = jaxbContext.createUnmarshaller();
        // extractContentAsDocument needs exactly one child element in the body; otherwise it
        // throws SOAPException.
        return (T) jaxbUnmarshaller.unmarshal(message.getSOAPBody().extractContentAsDocument());
    }
}
