package overlay;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.JButton;

/**
 * Simple customized JButton class with changeable size of edges and colors.
 */
public class GUICustomButton extends JButton {

	private static final long serialVersionUID = 1L;
	
	/* Colors used for the button. */
	private Color idleBackgroundColor;
	private Color idleForegroundColor;
	private Color pressedBackgroundColor;
	private Color pressedForegroundColor;
	
	/* Arcs used to make the edges of the button rounded. */
	private int arcWidth = 0;
	private int arcHeight = 0;

	/**
	 * Public constructor of this GUICustomButton class. It requires the button text, the colors
	 * and the edge arcs to create the button.
	 * @param buttonText Text written in the center of the button.
	 * @param idleBackgroundColor Background color when the button is not pressed.
	 * @param idleForegroundColor Text color when the button is not pressed.
	 * @param pressedBackgroundColor Background color when the button is pressed.
	 * @param pressedForegroundColor Text color when the button is pressed.
	 * @param arcWidth Arc width of the button edges.
	 * @param arcHeight Arc height of the button edges.
	 */
	public GUICustomButton(String buttonText, Color idleBackgroundColor, Color idleForegroundColor, Color pressedBackgroundColor, Color pressedForegroundColor, int arcWidth, int arcHeight) {
		super(buttonText);
		// Without these calls the default rectangular background and border would be painted in
		// addition to the rounded shape drawn below.
		super.setContentAreaFilled(false);
		super.setBorderPainted(false);
		this.idleBackgroundColor = idleBackgroundColor;
		this.idleForegroundColor = idleForegroundColor;
		this.pressedBackgroundColor = pressedBackgroundColor;
		this.pressedForegroundColor = pressedForegroundColor;
		this.arcWidth = arcWidth;
		this.arcHeight = arcHeight;
	}

	@Override
	protected void paintComponent(Graphics graphics) {
		// Create a Graphics2D object from the graphics object given by the method.
		Graphics2D graphics2d = (Graphics2D) graphics;
		
		// Draw the background and foreground colored button.
		if (getModel().isPressed()) {
			graphics2d.setColor( pressedBackgroundColor );
			// The foreground is set before super.paintComponent draws the text, so the label takes
			// the pressed color. The color also stays set after painting.
			this.setForeground( pressedForegroundColor );

		} else if (getModel().isEnabled()) {
			graphics2d.setColor( idleBackgroundColor );
			this.setForeground( idleForegroundColor );
		} else {
			// A disabled button keeps whatever foreground color was last set.
			graphics2d.setColor( getBackground() );
		}
	  
		// Use information about size to draw the button.
		graphics2d.fillRoundRect( 0, 0, getWidth() - 1, getHeight() - 1, arcWidth, arcHeight );
	  
		// Add a black border to the button.
		graphics2d.setColor( Color.black );
		graphics2d.drawRoundRect( 0, 0, getWidth() - 1, getHeight() - 1, arcWidth, arcHeight );
	  
		RenderingHints rendering = new RenderingHints( RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON );
		// This replaces all rendering hints on this Graphics, leaving only text antialiasing set.
		graphics2d.setRenderingHints( rendering );
	  
		// Must come last so the text is drawn on top of the filled shape.
		super.paintComponent( graphics2d );
	}
}
