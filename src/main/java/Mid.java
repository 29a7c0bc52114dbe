/*
 * Shows a new Game canvas from the constructor and passes start and pause to Menu.instance's show
 * and hide handlers; destroyApp ends the MIDlet.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public class Mid extends MIDlet {

	public static Mid ins;
	
    public Mid() {
        ins = this;
        Display.getDisplay(this).setCurrent(new Game());
    }

    protected void startApp() throws MIDletStateChangeException {
        Menu.instance.showNotify();
    }

    protected void pauseApp() {
        Menu.instance.hideNotify();
    }

    protected void destroyApp(boolean unconditional) throws MIDletStateChangeException {
        notifyDestroyed();
    }

}
