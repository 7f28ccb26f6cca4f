/*
 * Declares three moods, whose ordinals 0, 1 and 2 follow the order written here.
 */
package tallato;

/**
 * The hidden states. TallatoWeatherHMM pairs its tables with the ordinals, so the order matters.
 */
public enum TallatoMood {
    HAPPY, ANGRY, SERENE
}
