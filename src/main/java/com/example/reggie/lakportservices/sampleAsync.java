/*
 * Declares an empty public class with no fields, constructors or methods.
 */
package com.example.reggie.lakportservices;

public class sampleAsync {
}
