package com.quavidor.classic.model;

/**
 * An entry of a song's instruments list. Nothing reads an instrument's fields (screens use
 * Song.getInstrumentNames), so none are mapped.
 */
public class Instruments {
}
