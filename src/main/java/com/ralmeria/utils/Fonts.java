package com.ralmeria.utils;

/** The app fonts FontUtils can apply. */
public enum Fonts {
    LIGHT
}
