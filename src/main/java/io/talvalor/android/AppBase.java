/*
 * Declares an empty abstract base type with no members or behavior.
 */
package io.talvalor.android;

public abstract class AppBase {
}
