/*
 * Wraps a mood's weather probabilities and turns them into contiguous twenty-sided die ranges, in
 * the enum order the constructor inserts them.
 */
package tallato;

import hmm.DiscreteProbabilityDistribution;

import java.util.EnumMap;
import java.util.Map;

import thor.Weather;

import util.Range;

/**
 * A mood's weather probabilities, in Weather order.
 */
@SuppressWarnings("serial")
public class TallatoEmitter extends DiscreteProbabilityDistribution<Weather> {

    /**
     * probs needs one entry per Weather, indexed by ordinal.
     */
    TallatoEmitter(double[] probs) {
        for (Weather weather : Weather.values())
            put(weather, probs[weather.ordinal()]);
    }

    /**
     * Shares the faces 1 to 20 of a twenty-sided die out in Weather order by probability, e.g.
     * .75, .15, .05, .05 give 1-15, 16-18, 19-19, 20-20.
     */
    Map<Weather, Range> to20SidedDieRangeMap() {
        Map<Weather, Range> ret = new EnumMap<>(Weather.class);
        double cumulative = 0;
        int start = 1;
        for (Weather weather : keySet()) {
            cumulative += get(weather);
            // Rounding the running total, not each share, keeps the last range ending at 20.
            int end = 1 + (int) Math.round(cumulative * 20);
            // Ranges are half-open, hence the 1 +: 0.75 gives end 16, so [1, 16) prints as 1-15
            // and the next starts at 16.
            ret.put(weather, new Range(start, end));
            start = end;
        }
        return ret;
    }
}
