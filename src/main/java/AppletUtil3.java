import java.applet.Applet;
import java.awt.Color;
import java.awt.Font;
import java.util.StringTokenizer;

final class AppletUtil3 {
	
	Applet applet;
	
	AppletUtil3 (Applet parent) { applet = parent; }
	
	// Reads an HTML colour, #C0C0C0 or C0C0C0; anything else gives the fallback.
	public Color makeColor (String value, Color fallback) {
		if (value == null) return fallback;
		if (value.startsWith ("#")) value = value.substring (1);
		if (value.length() != 6 || value.charAt (0) == '-' || value.charAt (0) == '+') return fallback;
		try {
			return new Color (Integer.parseInt (value, 16));
		}
		catch (NumberFormatException e) { return fallback; }
	}
	public Font getFont () { return Font.decode (applet.getParameter ("FONT")); }
	// Picks one number of a comma-separated list such as 3,4,5.
	public int getRandom (String value) {
		StringTokenizer st = new StringTokenizer (value, ",");
		int choices[] = new int [st.countTokens()];
		
		for (int i=0;i < choices.length;i++) choices[i] = Integer.parseInt (st.nextToken().trim());
		
		return choices[(int)(Math.random()*choices.length)];
	}
}
