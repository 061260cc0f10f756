/*
 * Declares a public class with no fields, constructors or methods.
 */
package com.ixsaren.cordova.imali.audio;

public class AmrToWav {
}
