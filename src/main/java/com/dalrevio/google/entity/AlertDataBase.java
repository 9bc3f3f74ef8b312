/*
 * Empty abstract supertype that alert data classes such as CustomAlertData extend, so they can be
 * handled as one type.
 */
package com.dalrevio.google.entity;

public abstract class AlertDataBase {
}
