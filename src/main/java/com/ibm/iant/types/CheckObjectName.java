/*
 * Declares CheckObjectName as a subclass of Objects that adds no members.
 */
package com.ibm.iant.types;

public class CheckObjectName extends Objects {

}
