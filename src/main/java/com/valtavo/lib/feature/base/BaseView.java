package com.valtavo.lib.feature.base;

/** Marker for the views of the MVP screens. */
public interface BaseView {
}
