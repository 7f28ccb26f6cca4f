/*
 * Pairs a mood with its emitter at construction; outgoing transitions are attached later.
 */
package tallato;

import java.util.Map;

/**
 * A mood, its weather emitter, and its transition probabilities to the next day's states.
 */
public class TallatoState {

    private final TallatoMood mood;
    private final TallatoEmitter emitter;
    /**
     * Null until set; its keys are states, possibly including this one, so it can only be built
     * after they exist.
     */
    private Map<TallatoState, Double> transitionProbabilities;

    TallatoState(TallatoMood mood, TallatoEmitter emitter) {
        this.mood = mood;
        this.emitter = emitter;
    }

    TallatoMood getMood() { return mood; }

    TallatoEmitter getEmitter() { return emitter; }

    void setTransitionProbabilities(Map<TallatoState, Double> transitionProbabilities) {
        this.transitionProbabilities = transitionProbabilities;
    }
}
