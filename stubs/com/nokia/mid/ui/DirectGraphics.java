// Stands in for the Nokia UI API's DirectGraphics, which no registry serves; the game uses only the type.
package com.nokia.mid.ui;

public interface DirectGraphics {}
