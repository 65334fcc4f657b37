/*
 * Two JUnit tests run under Robolectric: one encrypts and then decrypts a fixed message, and the
 * other runs a table of invalid calls and fails on any call that returns normally.
 */
package fr.ixvorix.intranet.utils.network.encrypt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.fail;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** T2Encrypt: AES round trip, and every failure reported as T2EncryptException. */
@RunWith(RobolectricTestRunner.class)
public class T2EncryptTest {

    /**
     * Sixteen ASCII characters, whereas the invalid-key row below uses twenty-one.
     */
    private static final String KEY = "cle-de-test-16o!";

    @Test
    public void encryptThenDecryptGivesTheMessageBack() throws T2EncryptException {
        String message = "Données sensibles : A100001";
        String encrypted = T2Encrypt.encrypt(KEY, message);
        // Without this check, an encrypt that returned its input unchanged would still pass the
        // round trip.
        assertNotEquals(message, encrypted);
        assertEquals(message, T2Encrypt.decrypt(KEY, encrypted));
    }

    @Test
    public void badKeyOrMessageRaisesT2EncryptException() {
        // Each row is {method, key, message}.
        String[][] calls = {
                {"encrypt", "cle-de-21-octets-!!!!", "message"},   // clé AES de taille invalide
                {"encrypt", KEY, null},                              // pas de message
                {"decrypt", KEY, "bm9uIGNoaWZmcsOp"},                // Base64 qui n'est pas un message chiffré
        };
        for (String[] call : calls) {
            try {
                if (call[0].equals("encrypt")) {
                    T2Encrypt.encrypt(call[1], call[2]);
                } else {
                    T2Encrypt.decrypt(call[1], call[2]);
                }
                // Reached only when the call returned normally; other exception types escape the
                // catch and also fail the test.
                fail("No T2EncryptException for " + String.join(" ", call));
            } catch (T2EncryptException expected) {
                // attendu
            }
        }
    }
}
