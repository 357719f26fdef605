/*
 * Empty abstract base type with no members or behavior.
 */
package com.valtavo.lib.dialog;

public abstract class DialogBase {
}
