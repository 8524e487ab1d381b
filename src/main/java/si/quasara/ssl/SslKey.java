/*
 * Loads a PKCS#12 keystore from a stream and exposes its SSL key managers and its certificate's
 * subject name. One password unlocks both the store and its key. The constructor does all the work
 * in order: it gets a PKCS#12 KeyStore instance, loads it, initialises a KeyManagerFactory with
 * the default algorithm, then extracts the single key pair. The stream is closed whether loading
 * succeeds or fails, so each stream is read once.
 */
package si.quasara.ssl;

import java.io.IOException;
import java.io.InputStream;
import java.security.Key;
import java.security.KeyPair;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.X509Certificate;
import java.util.Enumeration;

import javax.crypto.BadPaddingException;
import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;

public class SslKey {
    private KeyManagerFactory keyManagerFactory;
    private KeyStore keyStore;
    private X509Certificate x509Certificate;
    private KeyPair keyPair;
    private InputStream certInputStream;
    private String password;

    public SslKey(InputStream certInputStream, String password) throws IOException, SigningException {
        this.certInputStream = certInputStream;
        this.password = password;

        initKeyStore();
        initKeyPair();
    }

    private void initKeyStore() throws SigningException {
        try {
            keyStore = KeyStore.getInstance("pkcs12");
        } catch (KeyStoreException e) {
            throw new SigningException(e.getMessage(), e);
        }
    }

    private void initKeyPair() throws SigningException, IOException {
        try {

            char[] password = this.password.toCharArray();
            keyStore.load(certInputStream, password);
            keyManagerFactory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keyManagerFactory.init(keyStore, password);
            Enumeration<String> aliases = keyStore.aliases();

            // An empty keystore makes nextElement throw NoSuchElementException, which the catch
            // below wraps in a SigningException.
            String keyAlias = aliases.nextElement();
            // More than one alias is refused. This SigningException is itself caught below and
            // rewrapped with the same message.
            if(aliases.hasMoreElements()){
                throw new SigningException("Datoteka vsebuje več privatnih ključev. Uporaba ni mogoča.", new RuntimeException());
            }

            // If the alias holds only a certificate, getKey returns null and the pair gets a null
            // private key.
            Key key = keyStore.getKey(keyAlias, password);
            x509Certificate = (X509Certificate) keyStore.getCertificate(keyAlias);
            PublicKey publicKey = x509Certificate.getPublicKey();

            keyPair = new KeyPair(publicKey, (PrivateKey) key);
        } catch( Exception e ){
            // An IOException whose cause is a BadPaddingException, or whose message mentions
            // "password", becomes a BadPasswordException. Any other IOException means the file is
            // not a usable p12 with a private key.
            if(e instanceof IOException && e.getCause() != null && (e.getCause() instanceof BadPaddingException || e.getMessage().contains("password"))){
                throw new BadPasswordException();
            }
            if(e instanceof  IOException){
                throw new SigningException("Datoteka v kateri je certifika je v napačni obliki. Prosimo vnesite p12 certikat, ki vključuje privatni ključ.", e);
            }

            throw new SigningException(e.getMessage(), e);
        }
         finally{
            // Runs on success and on failure, so the caller's stream is always closed here.
            certInputStream.close();
        }
    }

    /**
     * Returns the managers for the loaded key, built during construction.
     */
    public KeyManager[] getKeyManagers() {
        return keyManagerFactory.getKeyManagers();
    }

    public String getKeyDescription() {
        return x509Certificate.getSubjectDN().getName();
    }
}
