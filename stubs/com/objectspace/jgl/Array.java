// Stand-in for the JGL collections library (com.objectspace.jgl), which Maven Central does not serve: the members the code calls.
package com.objectspace.jgl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;

public class Array extends ArrayList {
    public Enumeration elements() {
        return Collections.enumeration(this);
    }
}
