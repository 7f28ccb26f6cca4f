/*
 * Builds a fixed three-mood hidden Markov model whose hidden moods emit weathers, and shows it in
 * a window. The constructor creates one TallatoState per mood with its emission row and wires each
 * state's transition map from the transition rows. It then registers an initial distribution, the
 * emission table and the transition table with the HMM base class. The two helper switches map
 * each mood to its row, so the states and the tables read the same arrays. main builds the model,
 * optionally runs viterbi on weathers given as arguments, and opens one StatePanel card per state.
 */
package tallato;

import hmm.DiscreteProbabilityDistribution;
import hmm.DualKeyProbabilityDistribution;
import hmm.HMM;

import java.awt.FlowLayout;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.swing.JFrame;

import thor.Weather;

/**
 * Hidden Markov model with TallatoMood as hidden states and Weather as observations. The probability
 * tables below are indexed by position, so their order must match the enum declaration order.
 */
public class TallatoWeatherHMM extends HMM<TallatoMood, Weather> {
    
    /**
     * Each row has one entry per Weather in declaration order and sums to 1, e.g. ANGRY
     * .05+.20+.70+.05.
     */
    private static final double[] HAPPY_EMISSIONS = new double[] { .75, .15, .05, .05 };
    private static final double[] ANGRY_EMISSIONS = new double[] { .05, .20, .70, .05 };
    private static final double[] SERENE_EMISSIONS = new double[] { .85, .05, .05, .05 };
    
    /**
     * One entry per next mood, in the order of the states list and of TallatoMood.values(). Each row
     * sums to 1, e.g. .70+.05+.25.
     */
    private static final double[] HAPPY_XITIONS = new double[] { .70, .05, .25 };
    /**
     * Sums check out: ANGRY .05+.25+.70 = 1 and SERENE .50+.15+.35 = 1; entry 1 is the chance of
     * moving to ANGRY, the second state added.
     */
    private static final double[] ANGRY_XITIONS = new double[] { .05, .25, .70 };
    private static final double[] SERENE_XITIONS = new double[] { .50, .15, .35 };

    /**
     * Held in TallatoMood ordinal order; getStates returns this same list.
     */
    private List<TallatoState> states;
    
    protected TallatoWeatherHMM() {
        setName("Tallato Weather");
        
        //----------------------------------
        //  States
        //----------------------------------
        
        states = new ArrayList<>();

        // Insertion order must follow TallatoMood ordinal order, because stateForMood looks states
        // up by ordinal and the transition loops pair states.get(i) with array index i.
        states.add(new TallatoState(TallatoMood.HAPPY,  new TallatoEmitter(getEmissionsProbabilitiesForMood(TallatoMood.HAPPY))));
        states.add(new TallatoState(TallatoMood.ANGRY,  new TallatoEmitter(getEmissionsProbabilitiesForMood(TallatoMood.ANGRY))));
        states.add(new TallatoState(TallatoMood.SERENE, new TallatoEmitter(getEmissionsProbabilitiesForMood(TallatoMood.SERENE))));

        //----------------------------------
        //  Transition Probabilities
        //----------------------------------

        Map<TallatoState, Double> happyXitionMap = new HashMap<>();
        // The bound 3 matches the three states added above, and states.get(i) and array entry i
        // refer to the same mood; e.g. HAPPY's entry 2 (.25) becomes its chance of moving to
        // SERENE.
        for (int i = 0; i < 3; ++i)
            happyXitionMap.put(states.get(i), getTransitionProbabilitiesForMood(TallatoMood.HAPPY)[i]);
        stateForMood(TallatoMood.HAPPY).setTransitionProbabilities(happyXitionMap);

        Map<TallatoState, Double> angryXitionMap = new HashMap<>();
        for (int i = 0; i < 3; ++i)
            angryXitionMap.put(states.get(i), getTransitionProbabilitiesForMood(TallatoMood.ANGRY)[i]);
        stateForMood(TallatoMood.ANGRY).setTransitionProbabilities(angryXitionMap);

        Map<TallatoState, Double> sereneXitionMap = new HashMap<>();
        for (int i = 0; i < 3; ++i)
            sereneXitionMap.put(states.get(i), getTransitionProbabilitiesForMood(TallatoMood.SERENE)[i]);
        stateForMood(TallatoMood.SERENE).setTransitionProbabilities(sereneXitionMap);

        //----------------------------------
        //  Initial Distribution
        //----------------------------------

        List<TallatoMood> moods = states.stream().map(state -> state.getMood()).collect(Collectors.toList());
        // Built from the moods in states order; how they are weighted is left to
        // DiscreteProbabilityDistribution.
        DiscreteProbabilityDistribution<TallatoMood> pi = new DiscreteProbabilityDistribution<>(moods); 
        setInitialDistribution(pi);

        //----------------------------------
        //  Emission Probabilities
        //----------------------------------
        
        DualKeyProbabilityDistribution<TallatoMood, Weather> emissions = new DualKeyProbabilityDistribution<>();
        for (TallatoMood mood : TallatoMood.values()) {
            
            double[] probs = getEmissionsProbabilitiesForMood(mood);
            
            // n walks the row in step with Weather.values(), so a row shorter than the number of
            // weathers would throw ArrayIndexOutOfBoundsException.
            int n = 0;
            for (Weather weather : Weather.values()) {
                emissions.put(mood, weather, probs[n++]);
            }
        }
        setEmissionProbs(emissions);

        //----------------------------------
        //  Transition Probabilities
        //----------------------------------

        DualKeyProbabilityDistribution<TallatoMood, TallatoMood> transitions = new DualKeyProbabilityDistribution<>();
        for (TallatoMood mood : TallatoMood.values()) {
            
            // Pairs each entry of the mood's row with a next mood by position, as the emission
            // loop does with weathers.
            double[] probs = getTransitionProbabilitiesForMood(mood);
            
            int n = 0;
            for (TallatoMood nextMood : TallatoMood.values()) {
                transitions.put(mood, nextMood, probs[n++]);
            }
            setTransitionProbs(transitions);
            
        }
     }
    
    //--------------------------------
    //  Accessors
    //--------------------------------

    protected TallatoState stateForMood(TallatoMood mood) {
        // Relies on the constructor having added the states in ordinal order.
        return states.get(mood.ordinal());
    }
    
    List<TallatoState> getStates() { return states; }
    
    static void sop(Object x) { System.out.println(x); }
    
    /**
     * Shows one card for each mood. The argument "d20" shows the chances as die ranges; any
     * further arguments are weathers, one a day, whose most likely moods are printed.
     */
    public static void main(String[] args) {
        TallatoWeatherHMM hmm = new TallatoWeatherHMM();
        // Only the first argument can switch on die ranges; when it does, the weather loop starts
        // after it.
        boolean d20 = args.length > 0 && args[0].equals("d20");
        
        List<Weather> days = new ArrayList<>();
        for (int i = d20 ? 1 : 0; i < args.length; i++) {
            try {
                // Names must match the Weather constants exactly, as valueOf requires; an unknown
                // name prints the valid ones and exits with status 1 before any window opens.
                days.add(Weather.valueOf(args[i]));
            } catch (IllegalArgumentException x) {
                sop("Unknown weather: " + args[i] + ". Valid weathers are " + Arrays.toString(Weather.values()));
                System.exit(1);
            }
        }
        if (!days.isEmpty()) {
            // viterbi receives the days in argument order, and entry i of the state path is
            // printed beside day i, numbered from 1.
            List<TallatoMood> moods = hmm.viterbi(days).getStatePath();
            for (int i = 0; i < days.size(); i++)
                sop("Day " + (i + 1) + ": " + days.get(i) + " -> " + moods.get(i));
        }
        
        // Sun, cloud, lightning and snowflake, in Weather order.
        String glyphs = "\u2600\u2601\u26A1\u2744";
        // Each glyph is picked by the weather's ordinal, so the string needs one character per
        // weather in Weather order.
        Map<Weather, Character> weatherToChar = new EnumMap<>(Weather.class);
        for (Weather weather : Weather.values())
            weatherToChar.put(weather, glyphs.charAt(weather.ordinal()));
        
        JFrame frame = new JFrame(hmm.getName());
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        frame.setLayout(new FlowLayout(FlowLayout.LEFT));
        for (TallatoState state : hmm.getStates())
            frame.add(new StatePanel(state, true, d20, weatherToChar));
        frame.pack();
        frame.setVisible(true);
    }
    
    //--------------------------------
    //  Helper Methods
    //--------------------------------

    double[] getEmissionsProbabilitiesForMood(TallatoMood mood) {
        switch (mood) {
        case HAPPY:  return HAPPY_EMISSIONS;
        case SERENE: return SERENE_EMISSIONS;
        case ANGRY:  return ANGRY_EMISSIONS;
        default:
            // Only reached for a mood no case names; with assertions disabled the method returns
            // null.
            assert false;
            return null;
        }
    }
    
    double[] getTransitionProbabilitiesForMood(TallatoMood mood) {
        switch (mood) {
        case HAPPY:  return HAPPY_XITIONS;
        case SERENE: return SERENE_XITIONS;
        case ANGRY:  return ANGRY_XITIONS;
        default:
            assert false;
            return null;
        }
    }
    
}
