/*
 * Stands in for the applet host (a browser's applet plug-in or the JDK's old appletviewer), which
 * does not run here. Usage: java AppletViewer CLASS [NAME=VALUE ...]; the arguments are the
 * applet's parameters, and width= and height= size it as an applet tag does. The applet is shown
 * in a Frame before init and start, since init reads size() and calls createImage.
 */
import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public class AppletViewer implements AppletStub {
    private Map<String, String> params = new HashMap<>();
    private URL codeBase;
    private Applet applet;

    public static void main(String[] args) throws Exception {
	AppletViewer viewer = new AppletViewer();
	for(int i = 1; i < args.length; i++) {
	    int eq = args[i].indexOf('=');
	    viewer.params.put(args[i].substring(0, eq), args[i].substring(eq+1));
	}
	Class<?> cls = Class.forName(args[0]);
	viewer.codeBase = new URL(cls.getResource(cls.getSimpleName()+".class"), ".");
	Applet applet = viewer.applet = (Applet)cls.getDeclaredConstructor().newInstance();
	applet.setStub(viewer);
	applet.setPreferredSize(new Dimension(Integer.parseInt(viewer.params.getOrDefault("width", "500")),
					      Integer.parseInt(viewer.params.getOrDefault("height", "400"))));
	Frame frame = new Frame(args[0]);
	frame.addWindowListener(new WindowAdapter() {
		public void windowClosing(WindowEvent e) {
		    System.exit(0);
		}
	    });
	frame.add(applet);
	frame.pack();
	frame.setVisible(true);
	applet.init();
	applet.start();
    }

    public boolean isActive() {
	return true;
    }
    public URL getDocumentBase() {
	return codeBase;
    }
    public URL getCodeBase() {
	return codeBase;
    }
    public String getParameter(String name) {
	return params.get(name);
    }
    public AppletContext getAppletContext() {
	return null;
    }
    public void appletResize(int width, int height) {
	applet.setSize(width, height);
    }
}
