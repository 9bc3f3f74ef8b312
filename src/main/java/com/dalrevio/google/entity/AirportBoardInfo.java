/*
 * Plain holder for a flight's gate, baggage and terminal strings, any of which may be null.
 */
package com.dalrevio.google.entity;

public class AirportBoardInfo {
    public String gate;
    public String baggage;
    public String terminal;
}
