/*
 * Checks that encryptPacked gives a different result each time for the same input, while
 * decryptPacked still restores the input, both on the encrypting instance and on a new one.
 */
package app.crypto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;

/** The packed format that the server setting (SdkConstants.keyOne etc.) rests on. */
public class AesCipherTest {

    @Test
    public void packedRoundTripWithFreshKeyEachTime() {
        AesCipher cipher = new AesCipher();
        String url = "http://127.0.0.1:8080/";
        String a = cipher.encryptPacked(url);
        String b = cipher.encryptPacked(url);
        // Equal results here would mean the packing is deterministic.
        assertNotEquals(a, b);
        assertEquals(url, cipher.decryptPacked(a));
        assertEquals(url, new AesCipher().decryptPacked(b));
    }
}
