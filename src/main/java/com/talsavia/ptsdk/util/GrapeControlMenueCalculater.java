/*
 * Declares an empty public class with no fields or methods.
 */
package com.talsavia.ptsdk.util;

public class GrapeControlMenueCalculater {
}
