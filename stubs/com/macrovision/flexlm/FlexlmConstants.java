/*
 * Stand-in for the FLEXlm client library's constants interface, which is not
 * served by a package registry. The project's code names no constant of it.
 */
package com.macrovision.flexlm;

public interface FlexlmConstants {
}
