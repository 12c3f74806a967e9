// Stand-in for the LINE SDK (com.linecorp.linesdk, not served): a permission scope of a LINE login.
package com.linecorp.linesdk;

import java.io.Serializable;

public class Scope implements Serializable {
    private static final long serialVersionUID = 1L;
}
