/*
 * Builds a white card for one TallatoState: a bordered heading with the mood, then one row for
 * each weather the state's emitter holds. Each row shows a coloured glyph beside that weather's
 * chance. The constructor fills the card once and keeps each chance label in a map.
 * setShowProbsAsD20Ranges later uses that map to switch every row between the die range text and
 * the probability text from ThorPanel, without rebuilding the rows.
 */
package tallato;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.util.EnumMap;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

import thor.ThorPanel;
import thor.Weather;

import util.Range;
import util.VerticalFlowLayout;

public class StatePanel extends JPanel {
	
    private static final String FONT_FAMILY = "Monospaced";
    
    /**
     * Each size table holds the small value at index 0 and the large one at index 1, picked by
     * sizeIndex in the constructor; e.g. a small card gets a 260-pixel heading width and 35-point
     * chance text.
     */
    private static final int[] LABEL_PREF_WS =    { 260, 310 };
	private static final int[] LABEL_FONT_SIZES = {  50,  60 };
	private static final int[] GLYPH_FONT_SIZES = {  50,  60 };
	private static final int[] PROB_FONT_SIZES =  {  35,  50 };
	
	private TallatoState state;
	private boolean showProbsAsD20Ranges;
	/**
	 * Keyed by weather so each row's chance label can be retexted later; an EnumMap iterates in
	 * Weather declaration order.
	 */
	private Map<Weather, JLabel> weatherToProbLabel = new EnumMap<>(Weather.class);
	
	StatePanel(TallatoState state, boolean smallNotLarge, boolean showProbsAsD20Ranges, 
	           Map<Weather, Character> weatherToChar) {
		
		this.state = state;
		this.showProbsAsD20Ranges = showProbsAsD20Ranges;
		
		setOpaque(true);
		setBackground(Color.WHITE);
		setLayout(new BorderLayout());
		
		JLabel label = new JLabel(" " + state.getMood() + " ", SwingConstants.LEFT);
		label.setOpaque(true);
		label.setBackground(Color.WHITE);
		label.setBorder(BorderFactory.createLineBorder(Color.BLACK, 3));
		// The heading keeps the family of the label's default font and changes only its size,
		// while the glyph and chance labels use FONT_FAMILY.
		String fam = label.getFont().getFamily();
		
		int sizeIndex = (smallNotLarge) ? 0 : 1;
		label.setFont(new Font(fam, Font.PLAIN, LABEL_FONT_SIZES[sizeIndex]));
		// Only the width is fixed; the height stays what the label computes for its new font.
		label.setPreferredSize(new Dimension(LABEL_PREF_WS[sizeIndex], label.getPreferredSize().height));
		add(label, BorderLayout.NORTH);
		
		JPanel mainPan = new JPanel(new VerticalFlowLayout(10, 16, 2));
		mainPan.setOpaque(true);
		mainPan.setBackground(Color.WHITE);
		
		TallatoEmitter emitter = state.getEmitter();
		// The die ranges are read once here and looked up by weather inside the loop below.
		Map<Weather, Range> weatherToD20Range = emitter.to20SidedDieRangeMap();
		Font glyphFont = new Font(FONT_FAMILY, Font.PLAIN, GLYPH_FONT_SIZES[sizeIndex]);
		Font probFont = new Font(FONT_FAMILY, Font.PLAIN, PROB_FONT_SIZES[sizeIndex]);
		for (Weather weather : emitter.keySet()) {

		    // Leaves a horizontal gap of 25 between glyph and chance, and takes the vertical gap
		    // from a default FlowLayout.
		    JPanel row = new JPanel(new FlowLayout(FlowLayout.LEFT, 25, 
		                                           new FlowLayout().getVgap()));
		    row.setOpaque(true);
		    row.setBackground(Color.WHITE);
		    
		    JLabel glyphLabel = new JLabel(" " + weatherToChar.get(weather) + " ");
		    glyphLabel.setFont(glyphFont);
		    glyphLabel.setOpaque(true);
		    glyphLabel.setForeground(weather.getForeground());
		    glyphLabel.setBackground(weather.getBackground());
		    glyphLabel.setBorder(BorderFactory.createLineBorder(Color.black, 2));
		    row.add(glyphLabel);
		    
		    Range d20Range = weatherToD20Range.get(weather);
		    // Uses the same choice as setShowProbsAsD20Ranges, so the text set here matches what a
		    // later toggle would produce for the same flag.
		    String sRange = (showProbsAsD20Ranges) ? d20Range.toString() : 
		        ThorPanel.d20RangeToProbability(d20Range);
		    JLabel pctLabel = new JLabel(sRange, SwingConstants.CENTER);
		    pctLabel.setFont(probFont);
		    pctLabel.setOpaque(true);
		    pctLabel.setBackground(Color.WHITE);
		    pctLabel.setForeground(Color.BLACK);
		    row.add(pctLabel);
		    weatherToProbLabel.put(weather, pctLabel);
		    
		    mainPan.add(row);
		}
		
		add(mainPan, BorderLayout.CENTER);
		mainPan.setBorder(BorderFactory.createLineBorder(Color.black, 3));
	}
	
	//----------------------------------
	//  Accessors
	//----------------------------------
	
	TallatoState getState() { return state; }
	
	TallatoMood getMood() { return state.getMood(); }
	
	void setShowProbsAsD20Ranges(boolean showProbsAsD20Ranges) {
	    this.showProbsAsD20Ranges = showProbsAsD20Ranges;
	    // Ranges are fetched from the emitter again on each call rather than cached, and only
	    // weathers that already have a stored label are retexted.
	    Map<Weather, Range> weatherToD20Range = state.getEmitter().to20SidedDieRangeMap();
	    for (Map.Entry<Weather, JLabel> entry : weatherToProbLabel.entrySet()) {
	        Range d20Range = weatherToD20Range.get(entry.getKey());
	        entry.getValue().setText(showProbsAsD20Ranges ? d20Range.toString() :
	            ThorPanel.d20RangeToProbability(d20Range));
	    }
	    repaint();
	}
}
