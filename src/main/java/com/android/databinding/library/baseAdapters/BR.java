/*
 * Holds integer ids for data-binding properties, starting from zero.
 */
package com.android.databinding.library.baseAdapters;

public class BR {
  public static final int _all = 0;
  public static final int event = 1;
}
