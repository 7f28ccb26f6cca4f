/*
 * Lists four weathers with display colors; declaration order sets the ordinals that TallatoEmitter
 * reads probabilities by and the order of its die ranges.
 */
package thor;

import java.awt.Color;

/**
 * The observed weathers, in the order of TallatoWeatherHMM's emission tables.
 */
public enum Weather {
    /**
     * Foreground first, then background.
     */
    SUNNY(new Color(255, 160, 0), new Color(255, 255, 190)),
    CLOUDY(Color.GRAY, new Color(225, 235, 245)),
    STORMY(Color.YELLOW, new Color(60, 60, 90)),
    SNOWY(new Color(0, 120, 255), Color.WHITE);

    private final Color foreground;
    private final Color background;

    Weather(Color foreground, Color background) {
        this.foreground = foreground;
        this.background = background;
    }

    public Color getForeground() { return foreground; }

    public Color getBackground() { return background; }
}
