/*
 * Loads PKCS#12 test resources into SslKey and checks the subject it reports, that it has key
 * managers, and the exceptions for a wrong password, a file with two keys and bytes not in PKCS#12
 * form.
 */
package si.quasara.ssl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import org.junit.Test;

public class SslKeyTest {

    @Test
    public void loadsTheKeyAndItsSubject() throws Exception {
        SslKey key = new SslKey(getClass().getResourceAsStream("/key.p12"), "secret");

        assertEquals("CN=localhost", key.getKeyDescription());
        assertTrue(key.getKeyManagers().length > 0);
    }

    @Test(expected = BadPasswordException.class)
    public void refusesAWrongPassword() throws Exception {
        new SslKey(getClass().getResourceAsStream("/key.p12"), "wrong");
    }

    @Test
    public void refusesAFileWithTwoKeysOrNotInPkcs12() throws Exception {
        assertRefused(getClass().getResourceAsStream("/two-keys.p12"), "več privatnih ključev");
        assertRefused(new ByteArrayInputStream("<p12/>".getBytes("UTF-8")), "napačni obliki");
    }

    /**
     * Passes only when the constructor throws SigningException with a message containing the given
     * fragment; any other exception type propagates and fails the test.
     */
    private static void assertRefused(InputStream file, String message) throws Exception {
        try {
            new SslKey(file, "secret");
            fail("expected SigningException");
        } catch (SigningException e) {
            assertTrue(e.getMessage(), e.getMessage().contains(message));
        }
    }
}
