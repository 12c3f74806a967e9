/*
 * Maps integer biometric result codes to named constants, each with a status string equal to its
 * name.
 */
package app.util;

public enum BiometricError {
    /**
     * SUCCESS (0) and AUTHENTICATION_FAILED (-1) sit beside the error codes, so one lookup covers
     * success, a rejected attempt and an error.
     */
    SUCCESS(0, "SUCCESS"),
    AUTHENTICATION_FAILED(-1, "AUTHENTICATION_FAILED"),
    ERROR_HW_UNAVAILABLE(1, "ERROR_HW_UNAVAILABLE"),
    ERROR_UNABLE_TO_PROCESS(2, "ERROR_UNABLE_TO_PROCESS"),
    ERROR_TIMEOUT(3, "ERROR_TIMEOUT"),
    ERROR_NO_SPACE(4, "ERROR_NO_SPACE"),
    ERROR_CANCELED(5, "ERROR_CANCELED"),
    ERROR_UNABLE_TO_REMOVE(6, "ERROR_UNABLE_TO_REMOVE"),
    ERROR_LOCKOUT(7, "ERROR_LOCKOUT"),
    ERROR_VENDOR(8, "ERROR_VENDOR"),
    ERROR_LOCKOUT_PERMANENT(9, "ERROR_LOCKOUT_PERMANENT"),
    ERROR_USER_CANCELED(10, "ERROR_USER_CANCELED"),
    ERROR_NO_BIOMETRICS(11, "ERROR_NO_BIOMETRICS"),
    ERROR_HW_NOT_PRESENT(12, "ERROR_HW_NOT_PRESENT"),
    ERROR_NEGATIVE_BUTTON(13, "ERROR_NEGATIVE_BUTTON"),
    ERROR_NO_DEVICE_CREDENTIAL(14, "ERROR_NO_DEVICE_CREDENTIAL"),
    ERROR_VENDOR_BASE(1000, "ERROR_VENDOR_BASE");

    public int code;
    public String status;

    BiometricError(int code, String status) {
        this.code = code;
        this.status = status;
    }

    public int getCode() {
        return code;
    }

    public String getStatus() {
        return status;
    }

    /**
     * Linear scan over all constants: getByCode(7) gives ERROR_LOCKOUT, while an unlisted code
     * such as 15 gives null, which callers must handle.
     */
    public static BiometricError getByCode(int code) {
        for (BiometricError error : values()) {
            if (error.getCode() == code) {
                return error;
            }
        }
        return null;
    }
}
