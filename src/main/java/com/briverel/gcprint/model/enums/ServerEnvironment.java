/*
 * Names three server environments as plain constants with no attached data.
 */
package com.briverel.gcprint.model.enums;

public enum ServerEnvironment {
    Debug,
    Test,
    Production
}
