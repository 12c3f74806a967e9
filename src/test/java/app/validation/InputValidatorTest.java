package app.validation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class) // MujiApplication is not in the build yet
public class InputValidatorTest {

    @Test
    public void pinCodeIsSixAsciiDigitsWithLeadingZerosKept() {
        assertEquals("012345", InputValidator.requirePinCode("012345"));
        assertThrows(IllegalArgumentException.class, () -> InputValidator.requirePinCode("12345"));
        assertThrows(IllegalArgumentException.class, () -> InputValidator.requirePinCode("1234567"));
        assertThrows(IllegalArgumentException.class, () -> InputValidator.requirePinCode("12a456"));
        assertThrows(IllegalArgumentException.class, () -> InputValidator.requirePinCode(""));
        assertThrows(IllegalArgumentException.class, () -> InputValidator.requirePinCode(null));
    }
}
