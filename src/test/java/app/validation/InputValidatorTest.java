/*
 * Checks that requirePinCode returns a six-digit PIN unchanged, leading zero kept, and throws
 * IllegalArgumentException for five or seven digits, a letter, the empty string and null.
 */
package app.validation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InputValidatorTest {

    @Test
    public void pinCodeIsSixAsciiDigitsWithLeadingZerosKept() {
        assertEquals("012345", InputValidator.requirePinCode("012345"));
        assertThrows(IllegalArgumentException.class, () -> InputValidator.requirePinCode("12345"));
        assertThrows(IllegalArgumentException.class, () -> InputValidator.requirePinCode("1234567"));
        // Six characters with a letter fail, so a length check alone would not pass this test.
        assertThrows(IllegalArgumentException.class, () -> InputValidator.requirePinCode("12a456"));
        assertThrows(IllegalArgumentException.class, () -> InputValidator.requirePinCode(""));
        assertThrows(IllegalArgumentException.class, () -> InputValidator.requirePinCode(null));
    }
}
