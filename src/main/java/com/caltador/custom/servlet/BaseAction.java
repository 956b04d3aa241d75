/*
 * Declares an empty base class with no fields or methods.
 */
package com.caltador.custom.servlet;

public class BaseAction {
}
