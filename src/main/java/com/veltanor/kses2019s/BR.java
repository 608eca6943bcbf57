package com.veltanor.kses2019s;

/**
 * A utility class for referencing the variables declared to be included in the data-binding.
 */
public class BR {
    public static final int _all = 0;

    public static final int event = 1;

}
