import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public class R_MIDlet extends MIDlet {

	public GameCanvas canvas;
	
	public R_MIDlet(){}
	
	public void startApp() throws MIDletStateChangeException{
	    // The canvas is built on the first start only; a resume after pause shows the same game.
	    if (canvas == null) canvas = new GameCanvas(this);
	    Display.getDisplay(this).setCurrent(canvas);
	}
	
	public void pauseApp(){}
	
	public void destroyApp(boolean unconditional) throws MIDletStateChangeException{}
}
