/*
 * Tests launch the Neighbours and Router applets through AppletViewer, press the mouse on them
 * with synthetic events, and check their private fields and image by reflection. In the vertex
 * arrays, entries 0–2 of a row are lattice coordinates, 3–4 are the screen position, and 5 in
 * Neighbours is the mark. Colours are compared as RGB only, against the flat vertex-image colours
 * and red route lines.
 */
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.applet.Applet;
import java.awt.Frame;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.lang.reflect.Field;
import java.util.Arrays;
import org.junit.jupiter.api.Test;

public class LatticeAppletsTest {
    // The flat colours of vertex.gif, vertex1.gif and vertex2.gif.
    private static final int VERTEX = 0x00008B, VERTEX1 = 0x00A000, VERTEX2 = 0xFF8C00;
    private static final int RED = 0xFF0000;

    private static Applet start(String... args) throws Exception {
	// Earlier test frames are disposed first because getFrames still lists disposed frames, so the
	// isDisplayable check below finds only the new one.
	for(Frame f : Frame.getFrames()) f.dispose();
	AppletViewer.main(args);
	for(Frame f : Frame.getFrames()) {
	    // AppletViewer adds the applet as the frame's only child, so it is component 0.
	    if(f.isDisplayable()) return (Applet)f.getComponent(0);
	}
	throw new AssertionError("no window opened");
    }

    private static Object get(Object o, String name) throws Exception {
	// getDeclaredField searches only the runtime class, not its superclasses.
	Field field = o.getClass().getDeclaredField(name);
	field.setAccessible(true);
	return field.get(o);
    }

    private static void click(Applet applet, int x, int y) {
	// dispatchEvent delivers the press synchronously, so fields can be read right after.
	applet.dispatchEvent(new MouseEvent(applet, MouseEvent.MOUSE_PRESSED, 0, 0, x, y, 1, false,
					    MouseEvent.BUTTON1));
    }

    private static int[] pixels(Applet applet) throws Exception {
	BufferedImage img = (BufferedImage)get(applet, "img");
	// These values keep their alpha bits; whole images are compared against each other, never
	// against colour constants.
	return img.getRGB(0, 0, img.getWidth(), img.getHeight(), null, 0, img.getWidth());
    }

    private static int pixel(Applet applet, int x, int y) throws Exception {
	return ((BufferedImage)get(applet, "img")).getRGB(x, y) & 0xFFFFFF;
    }

    private static int find(int[][] v, int x, int y, int z) {
	for(int n = 0; n < v.length; n++) {
	    if(v[n][0] == x && v[n][1] == y && v[n][2] == z) return n;
	}
	// A missing point gives -1, which makes the caller's array index throw.
	return -1;
    }

    private static void clickVertex(Applet applet, int[][] v, int n) {
	click(applet, v[n][3], v[n][4]);
    }

    @Test
    public void neighboursStarts() throws Exception {
	// The second launch has 5·3·2 = 30 points.
	assertEquals(48, get(start("Neighbours"), "vertexCount"));

	Applet applet = start("Neighbours", "NX=5", "NY=3", "NZ=2", "EdgeLen=60");
	int[][] v = (int[][])get(applet, "verts");
	assertEquals(30, get(applet, "vertexCount"));
	int minx = v[0][3], maxx = v[0][3], miny = v[0][4], maxy = v[0][4];
	for(int[] p : v) {
	    minx = Math.min(minx, p[3]);
	    maxx = Math.max(maxx, p[3]);
	    miny = Math.min(miny, p[4]);
	    maxy = Math.max(maxy, p[4]);
	    assertEquals(VERTEX1, pixel(applet, p[3], p[4]));
	}
	// min+max ≈ 500 (±1) means the drawing is centred in the default 500×400 applet.
	assertEquals(500, minx+maxx, 1);
	assertEquals(400, miny+maxy, 1);
    }

    @Test
    public void neighboursClickMarksPointAndWrappedNeighbours() throws Exception {
	Applet applet = start("Neighbours");
	int[][] v = (int[][])get(applet, "verts");
	int clicked = find(v, 0, 1, 2);
	clickVertex(applet, v, clicked);
	int[] marks = new int[v.length];
	marks[clicked] = 2;
	// From (0,1,2), x wraps from 0 to 3 and z wraps from 2 to 0, giving six neighbours marked 1;
	// the clicked point is marked 2.
	for(int[] p : new int[][] {{1, 1, 2}, {3, 1, 2}, {0, 0, 2}, {0, 2, 2}, {0, 1, 0}, {0, 1, 1}}) {
	    marks[find(v, p[0], p[1], p[2])] = 1;
	}
	for(int n = 0; n < v.length; n++) {
	    assertEquals(marks[n], v[n][5], "mark of point " + n);
	    // The mark indexes the colour: 0 plain, 1 neighbour, 2 clicked.
	    assertEquals(new int[] {VERTEX1, VERTEX, VERTEX2}[marks[n]], pixel(applet, v[n][3], v[n][4]));
	}

	// A press away from any vertex clears every mark.
	click(applet, 0, 0);
	for(int[] p : v) assertEquals(0, p[5]);
    }

    @Test
    public void neighboursKeepsClickedMarkWhenADimensionIsOne() throws Exception {
	// With NZ=1, the z neighbours are the point itself, and its mark must stay 2 rather than drop
	// to 1.
	Applet applet = start("Neighbours", "NX=5", "NZ=1", "EdgeLen=60");
	int[][] v = (int[][])get(applet, "verts");
	int clicked = find(v, 2, 1, 0);
	clickVertex(applet, v, clicked);
	assertEquals(2, v[clicked][5]);
	assertEquals(1, v[find(v, 3, 1, 0)][5]);
	assertEquals(VERTEX2, pixel(applet, v[clicked][3], v[clicked][4]));
    }

    private static void assertRoute(int[][] route) throws Exception {
	Applet applet = start("Router");
	int[][] v = (int[][])get(applet, "vertices");
	int[] last = route[route.length-1];
	int from = find(v, route[0][0], route[0][1], route[0][2]), to = find(v, last[0], last[1], last[2]);
	clickVertex(applet, v, from);
	clickVertex(applet, v, to);
	int[] rt = (int[])get(applet, "rt");
	// nrt counts the route points, including both ends.
	assertEquals(route.length, get(applet, "nrt"));
	boolean wrapped = false;
	for(int i = 0; i < route.length; i++) {
	    assertEquals(find(v, route[i][0], route[i][1], route[i][2]), rt[i], "route point " + i);
	    if(i == 0) continue;
	    int[] a = v[rt[i-1]], b = v[rt[i]];
	    if(Math.abs(a[0]-b[0]) + Math.abs(a[1]-b[1]) + Math.abs(a[2]-b[2]) == 1) {
		assertEquals(RED, pixel(applet, (a[3]+b[3])/2, (a[4]+b[4])/2), "step " + i);
	    } else {
		wrapped = true;
	    }
	}
	assertEquals(VERTEX1, pixel(applet, v[from][3], v[from][4]));
	assertEquals(VERTEX2, pixel(applet, v[to][3], v[to][4]));
	if(wrapped) assertTrue(Arrays.stream(pixels(applet)).anyMatch(p -> (p & 0xFFFFFF) == RED));
    }

    @Test
    public void routerRoutesTheShorterWayRoundEachAxis() throws Exception {
	// Each axis is walked in turn, x then y then z. From 0 to 3 in x, the route wraps one step
	// instead of taking three.
	assertRoute(new int[][] {{0, 3, 0}, {3, 3, 0}, {3, 0, 0}, {3, 0, 2}});
	assertRoute(new int[][] {{1, 2, 1}, {2, 2, 1}, {2, 1, 1}, {2, 1, 0}});
    }

    @Test
    public void routerIgnoresEmptyClicksAndClearsOnTheThird() throws Exception {
	Applet applet = start("Router");
	int[][] v = (int[][])get(applet, "vertices");
	int[] plain = pixels(applet);
	click(applet, 0, 0);
	// Pressing empty space in state 0 changes neither the state nor the image.
	assertEquals(0, get(applet, "state"));
	assertArrayEquals(plain, pixels(applet));

	clickVertex(applet, v, 5);
	int[] chosen = pixels(applet);
	click(applet, 0, 0);
	assertEquals(1, get(applet, "state"));
	assertArrayEquals(chosen, pixels(applet));

	clickVertex(applet, v, 30);
	// The third press clears the route and restores the original image.
	click(applet, 0, 0);
	assertEquals(0, get(applet, "state"));
	assertArrayEquals(plain, pixels(applet));
    }
}
