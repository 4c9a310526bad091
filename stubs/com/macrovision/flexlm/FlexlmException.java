/*
 * Stand-in for the FLEXlm client library's exception, which is not served by a
 * package registry.
 */
package com.macrovision.flexlm;

public class FlexlmException extends Exception {
}
