/*
 * Declares an empty public class with no fields or methods.
 */
package com.veltanor.kses2019s;

public class DataBindingTriggerClass {
}
