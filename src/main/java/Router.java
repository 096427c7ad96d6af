/*
 * Draws an nx by ny by nz grid of vertices as an oblique 3D picture, with each vertex linked to
 * its next neighbour on every axis, and the last layer wrapping back to the first. The user clicks
 * two vertices, and the applet builds a route between them one axis at a time, going whichever way
 * round each axis is shorter. It then animates the route by marking edges. All drawing goes to an
 * offscreen image that paint copies to the screen. The field state counts the vertices chosen so
 * far, and the mouse handler moves it through 0, 1, 2 and back to 0.
 */
import java.applet.Applet;
import java.awt.Color;
import java.awt.Event;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.net.URL;

public class Router extends Applet {
    private int w, h; //applet sizes
    /**
     * img is the offscreen buffer drawn through ig; ver, ver1 and ver2 are the plain, first-chosen
     * and second-chosen vertex icons.
     */
    private Image img, ver, ver1, ver2;
    /**
     * Half the icon size: icons are drawn shifted by vw so they are centred on the vertex, and
     * clicks within vw pixels on both axes hit it.
     */
    private int vw = 10;
    private Graphics ig;
    /**
     * Number of vertices chosen so far: 0, 1 or 2.
     */
    private int state;
    /**
     * ip1 and ip2 are the chosen vertex indices, nr is the edge count, nrt is the route length,
     * and irt is the animation position in rt.
     */
    private int ip1, ip2, nv, nx, ny, nz, nr, nrt, irt;
    private int[] rt;
    /**
     * Each vertices row is {x, y, z, screenX, screenY}; each edges row is {from, to, type}. Type 0
     * is a wrap edge and is not drawn, type 1 is a plain edge, and marking adds 2, giving 2 and 3.
     */
    private int[][] vertices, edges;
    private double edgeLength;
    private Font f12, f16;
    /**
     * Plain edges are drawn in ew nested strokes; ec[0], the darkest, is the innermost.
     */
    private int ew = 4;
    private Color[] ec = {
	new Color(128, 128, 255),
	new Color(160, 160, 255),
	new Color(192, 192, 255),
	new Color(224, 224, 255)
    };
    /**
     * Marked edges use mew wider strokes in shades of red.
     */
    private int mew = 8;
    private Color[] mec = {
	new Color(255, 0, 0),
	new Color(255, 32, 32),
	new Color(255, 64, 64),
	new Color(255, 96, 96),
	new Color(255, 128, 128),
	new Color(255, 160, 160),
	new Color(255, 192, 192),
	new Color(255, 224, 224)	
    };

    /**
     * Order matters here: grid indices must exist before projection, edgeLength must be set before
     * proectObject, and centring needs the projected coordinates.
     */
    public void init() {
	state = 0;
	w = size().width;
	h = size().height;
	MediaTracker tracker = new MediaTracker(this);
	try {
	    ver = getToolkit().getImage(new URL(getCodeBase(), "vertex.gif"));
	    ver1 = getToolkit().getImage(new URL(getCodeBase(), "vertex1.gif"));
	    ver2 = getToolkit().getImage(new URL(getCodeBase(), "vertex2.gif"));
	} catch (Exception e) {
	    e.printStackTrace();
	}
	// Each icon is tracked under its own ID so waitForAll below can block until all three are
	// loaded before the first drawObject.
	tracker.addImage(ver, 0);
	tracker.addImage(ver1, 1);
	tracker.addImage(ver2, 2);

	img = createImage(w,h);
	ig = img.getGraphics();	
	f12 = new Font("TimesRoman", Font.BOLD, 12);
	f16 = new Font("TimesRoman", Font.BOLD, 16);
	initObject();
	String param = getParameter("EdgeLen");
	if(param == null) {
	    edgeLength = 80;
	} else {
	    edgeLength = Integer.parseInt(param);
	}
	proectObject();
	centerObject();
	clearField();
	try {
	    tracker.waitForAll(0L);
	} catch(Exception e) {}
	drawObject();
	repaint();	
    }

    
    /**
     * NX, NY and NZ default to 4, 4 and 3; a non-numeric value makes parseInt throw.
     */
    private final void initObject() {
	String parameter = getParameter("NX");
	if(parameter == null) {
	    nx = 4;
	} else {
	    nx = Integer.parseInt(parameter);
	}
	parameter = getParameter("NY");
	if(parameter == null) {
	    ny = 4;
	} else {
	    ny = Integer.parseInt(parameter);
	}
	parameter = getParameter("NZ");
	if(parameter == null) {
	    nz = 3;
	} else {
	    nz = Integer.parseInt(parameter);
	}
	// nv sizes the array and is then reset so it can count rows while they are filled; it ends up
	// at nx*ny*nz again.
	nv = nx*ny*nz;
	vertices = new int[nv][5];
	nv = 0;
	for(int x = 0; x < nx; x++)
	    for(int y = ny-1; y >= 0; y--)
		for(int z = nz-1; z >= 0; z--) {
		    vertices[nv][0] = x;
		    vertices[nv][1] = y;
		    vertices[nv][2] = z;
		    nv++;
		}

	nr = 0;
	// Every vertex gets exactly three edges, so nr ends at 3*nv.
	edges = new int[nv*3][3];
	// each vertex gets three edges; on the last layer they wrap around (type 0, not drawn)
	int v = 0;
	for(int x = 0; x < nx; x++)
	    for(int y = 0; y < ny; y++)
		for(int z = 0; z < nz; z++) {
		    // On the last x layer the edge goes back to x=0 with type 0. The same is done for y
		    // and z below.
		    if(vertices[v][0]+1 < nx) {
			edges[nr][0] = v;
			edges[nr][1] = numByInd(vertices[v][0]+1, vertices[v][1], vertices[v][2]);
			edges[nr][2] = 1;
			nr++;
		    } else {
			edges[nr][0] = v;
			edges[nr][1] = numByInd(0, vertices[v][1], vertices[v][2]);
			edges[nr][2] = 0;
			nr++;
		    }
		    if(vertices[v][1]+1 < ny) {
			edges[nr][0] = v;
			edges[nr][1] = numByInd(vertices[v][0], vertices[v][1]+1, vertices[v][2]);
			edges[nr][2] = 1;
			nr++;
		    } else {
			edges[nr][0] = v;
			edges[nr][1] = numByInd(vertices[v][0], 0, vertices[v][2]);
			edges[nr][2] = 0;
			nr++;
		    }
		    if(vertices[v][2]+1 < nz) {
			edges[nr][0] = v;
			edges[nr][1] = numByInd(vertices[v][0], vertices[v][1], vertices[v][2]+1);
			edges[nr][2] = 1;
			nr++;
		    } else {
			edges[nr][0] = v;
			edges[nr][1] = numByInd(vertices[v][0], vertices[v][1], 0);
			edges[nr][2] = 0;
			nr++;
		    }
		    v++;
		}
    }	

    /**
     * Shifts every screen point so the bounding box is centred. For example, w=400, minx=0,
     * maxx=320 gives dx=40, so x spans 40 to 360.
     */
    private final void centerObject() {
	int minx, maxx, miny, maxy;
	minx = vertices[0][3];
	miny = vertices[0][4];
	maxx = vertices[0][3];
	maxy = vertices[0][4];	
	for(int n = 1; n < nv; n++) {
	    if(vertices[n][3] > maxx) maxx = vertices[n][3];
	    if(vertices[n][3] < minx) minx = vertices[n][3];
	    if(vertices[n][4] > maxy) maxy = vertices[n][4];
	    if(vertices[n][4] < miny) miny = vertices[n][4];
	}
	int dx = (w-maxx-minx)/2;
	int dy = (h-maxy-miny)/2;
	for(int n = 0; n < nv; n++) {
	    vertices[n][3] += dx;
	    vertices[n][4] += dy;
	}
    }

    /**
     * Oblique projection: z shifts a point right and up by a third of an edge per layer. For x=1,
     * y=2, z=3 and edgeLength 80, the result is (160, 80).
     */
    private final void proectObject() {
	for(int n = 0; n < nv; n++) {
	    vertices[n][3] = (int)((vertices[n][0]+((double)vertices[n][2])/3)*edgeLength);
	    vertices[n][4] = (int)((vertices[n][1]-((double)vertices[n][2])/3)*edgeLength);
	}
    }

    private final void clearField() {
	ig.setColor(new Color(240,255,255));
	ig.fillRect(0,0,w,h);
    }
    /**
     * Straight edges are drawn first, then bent marked wrap edges, then vertex icons on top. Type
     * 0 edges are skipped in both passes.
     */
    private final void drawObject() {
//Drawing edges
	for(int e = 0; e < nr; e++) {
	    int a = edges[e][0];
	    int b = edges[e][1];
	    switch(edges[e][2]) {
	    case 1:
		// Widest, palest stroke first and narrowest, darkest last, which gives a shaded line.
		for(int c = ew-1; c >= 0 ;c--) {
		    ig.setColor(ec[c]);
		    drawLine(ig, vertices[a][3], vertices[a][4], vertices[b][3], vertices[b][4], c);
		}
		break;
	    case 3:
		for(int c = mew-1; c >= 0 ;c--) {
		    ig.setColor(mec[c]);
		    drawLine(ig, vertices[a][3], vertices[a][4], vertices[b][3], vertices[b][4], c);
		}
		break;
	    }	       
	}
	// A marked wrap edge is drawn as three segments whose middle runs parallel to the chord and is
	// offset to one side.
	for(int e = 0; e < nr; e++) {
	    int a = edges[e][0];
	    int b = edges[e][1];
	    switch(edges[e][2]) {
	    case 2:
		int x1 = vertices[a][3];
		int y1 = vertices[a][4];
		int x2 = vertices[b][3];
		int y2 = vertices[b][4];
		int dx = x2 - x1;
		int dy = y2 - y1;
		// len is the chord length divided by 12, so (-dy, dx)/len is a perpendicular of about 12
		// pixels. A 120-pixel chord gives len 10.
		int len = (int)(Math.sqrt(dx*dx+dy*dy)/12.f);
		int k = 1;
		// k flips which side the bend goes when both ends lie on the last x layer or on the last y
		// layer.
		if((vertices[a][0] == nx-1) && (vertices[b][0] == nx-1) ||
		   (vertices[a][1] == ny-1) && (vertices[b][1] == ny-1)) k = -1;
		int ax = x1+dx/3-k*dy/len;
		int ay = y1+dy/3+k*dx/len;
		int bx = x2-dx/3-k*dy/len;
		int by = y2-dy/3+k*dx/len;
		for(int c = mew-1; c >= 0; c--) {
		    ig.setColor(mec[c]);
		    drawLine(ig, x1, y1, ax, ay, c);
		    drawLine(ig, ax, ay, bx, by, c);
		    drawLine(ig, bx, by, x2, y2, c);
		}
		break;	       
	    }
	}
//Drawing vertices
	for(int n = 0; n < nv; n++) {
	    ig.drawImage(ver, vertices[n][3]-vw, vertices[n][4]-vw, this);
	}
	if(state > 0) {
	    ig.drawImage(ver1, vertices[ip1][3]-vw, vertices[ip1][4]-vw, this);
	}
	if(state > 1) {
	    ig.drawImage(ver2, vertices[ip2][3]-vw, vertices[ip2][4]-vw, this);
	}
//Drawing axes of coordinates
	int l = (w < h) ? w/6 : h/6;
	ig.setColor(Color.blue);
	ig.drawLine(3, h-4, 3+l, h-4);
	ig.drawLine(3+l, h-4, 3+l-10, h-4-2);
	ig.drawLine(3+l, h-4, 3+l-10, h-4+2);
	ig.drawLine(3+l-2, h-4, 3+l-10, h-4-2);
	ig.drawLine(3+l-2, h-4, 3+l-10, h-4+2);
	ig.drawLine(3, h-4, 3, h-4-l);
	ig.drawLine(3, h-4-l, 3-2, h-4-l+10);
	ig.drawLine(3, h-4-l, 3+2, h-4-l+10);
	ig.drawLine(3, h-4-l+2, 3-2, h-4-l+10);
	ig.drawLine(3, h-4-l+2, 3+2, h-4-l+10);
	ig.drawLine(3, h-4, 3+l/3, h-4-l/3);
	ig.drawLine(3+l/3, h-4-l/3, 3+l/3-8, h-4-l/3+5);
	ig.drawLine(3+l/3, h-4-l/3, 3+l/3-5, h-4-l/3+8);
	ig.drawLine(3+l/3-2, h-4-l/3+2, 3+l/3-8, h-4-l/3+5);
	ig.drawLine(3+l/3-2, h-4-l/3+2, 3+l/3-5, h-4-l/3+8);
	ig.setFont(f12);
	ig.drawString("Z", 3+l/3-4, h-4-l/3-2); 
	ig.drawString("Y", 6,  h-4-l);
	ig.drawString("X", l,  h-8);
    }

    /**
     * Draws 2n+1 parallel lines offset across the minor axis, each lengthened by n-|d| along the
     * major axis, which tapers the ends. n=0 draws a single line.
     */
    private final void drawLine(Graphics g, int x1, int y1, int x2, int y2, int n) {
	if(Math.abs(x1 - x2) > Math.abs(y1 - y2)) {
	    int k = (x2 > x1) ? 1 : -1;
	    for(int d = -n; d <= n; d++) {
		int l = (n-Math.abs(d))*k;
		g.drawLine(x1-l, y1+d, x2+l, y2+d);
	    }
	} else {
	    int k = (y2 > y1) ? 1 : -1;
	    for(int d = -n; d <= n; d++) {
		int l = (n-Math.abs(d))*k;
		g.drawLine(x1+d, y1-l, x2+d, y2+l);
	    }
	}
    }

    /**
     * Linear search over the grid coordinates; returns -1 when no vertex matches.
     */
    private final int numByInd(int x, int y, int z) {
	for(int n = 0; n < nv; n++) {
	    if(vertices[n][0] == x && vertices[n][1] == y && vertices[n][2] == z) return n;
	}
	return -1;
    }

    /**
     * Builds rt as vertex indices: first along x, then y, then z. Each axis changes only its own
     * coordinate and keeps the others at their current values.
     */
    private final void startRouting() {
	rt = new int[nx+ny+nz];
	nrt = 0;
	int sx = vertices[ip1][0];
	int sy = vertices[ip1][1];
	int sz = vertices[ip1][2];
	int tx = vertices[ip2][0];
	int ty = vertices[ip2][1];
	int tz = vertices[ip2][2];
	int dx = tx-sx;
	if(dx >= 0) {
	    // If the direct distance is at most half the axis, it walks straight. Otherwise it walks
	    // the other way through the wrap. With nx=4, going from x=0 to 3 gives dx=3 > 2, so the
	    // route is x=0 then x=3: one wrap step.
	    if(dx <= nx/2) {
		// The x part always appends the start vertex, even when dx is 0, so the y and z parts
		// append only new vertices.
		for(int x = sx; x <= tx; x++) {
		    rt[nrt++] = numByInd(x, sy, sz);
		}    
	    } else {
		for(int x = sx; x >= 0; x--) {
		    rt[nrt++] = numByInd(x, sy, sz);
		}
		for(int x = nx-1; x >= tx; x--) {
		    rt[nrt++] = numByInd(x, sy, sz);
		} 
	    }
	    // Later axes move from the target x.
	    sx = tx;
	} else if(dx < 0) {
	    if(-dx <= nx/2) {
		for(int x = sx; x >= tx; x--) {
		    rt[nrt++] = numByInd(x, sy, sz);
		}
	    } else {
		for(int x = sx; x < nx; x++) {
		    rt[nrt++] = numByInd(x, sy, sz);
		}
		for(int x = 0; x <= tx; x++) {
		    rt[nrt++] = numByInd(x, sy, sz);
		} 
	    }
	    sx = tx;
	}
	int dy = ty-sy;
	if(dy > 0) {
	    if(dy <= ny/2) {
		for(int y = sy+1; y <= ty; y++) {
		    rt[nrt++] = numByInd(sx, y, sz);
		}    
	    } else {
		for(int y = sy-1; y >= 0; y--) {
		    rt[nrt++] = numByInd(sx, y, sz);
		}
		for(int y = ny-1; y >= ty; y--) {
		    rt[nrt++] = numByInd(sx, y, sz);
		} 
	    }
	    sy = ty;
	} else if(dy < 0) {
	    if(-dy <= ny/2) {
		for(int y = sy-1; y >= ty; y--) {
		    rt[nrt++] = numByInd(sx, y, sz);
		}
	    } else {
		for(int y = sy+1; y < ny; y++) {
		    rt[nrt++] = numByInd(sx, y, sz);
		}
		for(int y = 0; y <= ty; y++) {
		    rt[nrt++] = numByInd(sx, y, sz);
		} 
	    }
	    sy = ty;
	}

	int dz = tz-sz;
	if(dz > 0) {
	    if(dz <= nz/2) {
		for(int z = sz+1; z <= tz; z++) {
		    rt[nrt++] = numByInd(sx, sy, z);
		}    
	    } else {
		for(int z = sz-1; z >= 0; z--) {
		    rt[nrt++] = numByInd(sx, sy, z);
		}
		for(int z = nz-1; z >= tz; z--) {
		    rt[nrt++] = numByInd(sx, sy, z);
		} 
	    }
	    sy = ty;
	} else if(dz < 0) {
	    if(-dz <= nz/2) {
		for(int z = sz-1; z >= tz; z--) {
		    rt[nrt++] = numByInd(sx, sy, z);
		}
	    } else {
		for(int z = sz+1; z < nz; z++) {
		    rt[nrt++] = numByInd(sx, sy, z);
		}
		for(int z = 0; z <= tz; z++) {
		    rt[nrt++] = numByInd(sx, sy, z);
		} 
	    }
	    sy = ty;
	}

	// animate starts at 1, so pairs (rt[irt-1], rt[irt]) are the steps.
	irt = 0;
	animate();
    }

    /**
     * Runs every step synchronously with no pause. It redraws the whole frame after marking each
     * edge and shows the step count centred at the top.
     */
    public void animate() {
	String s = ""+(nrt-1)+" steps in the path";
	int wl = (w-ig.getFontMetrics(f16).stringWidth(s))/2;
	int hl = 12;

	while(++irt < nrt) {
	    int e1 = -1;
	    for(int e = 0; e < nr; e++) {
		if((edges[e][0] == rt[irt-1] 
		    && edges[e][1] == rt[irt])
		   || 
		   (edges[e][1] == rt[irt-1] 
		    && edges[e][0] == rt[irt])) {
		    // A pair can be joined by both a plain edge and a wrap edge, for example when an axis
		    // has size 2. A plain edge ends the search at once; otherwise the last wrap edge found
		    // is used.
		    if(edges[e][2] != 0) {
			e1 = e;
			break;
		    }
		    e1 = e;
		}
	    } 
	    // Type 1 becomes 3 and type 0 becomes 2, which turns the edge red in drawObject.
	    if(e1 >= 0) edges[e1][2] += 2;
	    
	    clearField();
	    drawObject();	    
	    ig.setFont(f16);
	    ig.drawString(s, wl, hl);
	    repaint();
	}

	// Marks are cleared so the next full redraw shows the plain grid, while the last frame stays
	// on screen until then.
	for(int e = 0; e < nr; e++) {
	    if(edges[e][2] > 1) edges[e][2] -= 2;
	}
    } 
    
    /**
     * Paints at once through getGraphics, so each animation frame reaches the screen while the
     * loop still runs inside the mouse handler. A queued repaint would only run after the handler
     * returns.
     */
    public void repaint() {
	Graphics g = getGraphics();
	if(g != null) { paint(g); g.dispose(); }
    }
    public void paint(Graphics g) {
	g.drawImage(img, 0,0, this);
    }
//events
    public boolean mouseDown(Event e, int x, int y) {    
	if(state < 2) {
	    for(int n = 0; n < nv; n++) {
		// A click hits a vertex when it lies inside the square of half-size vw around that vertex.
		if(Math.abs(vertices[n][3] - x) <= vw && 
		   Math.abs(vertices[n][4] - y) <= vw) {
		    // state is advanced on every hit: the first click chooses the start, and the second
		    // chooses the target and starts routing.
		    switch(state++) {
		    case 0:
			ip1 = n;
			ig.drawImage(ver1, vertices[n][3]-vw, vertices[n][4]-vw, this);
			repaint();
			break;
		    case 1:
			ip2 = n;
			ig.drawImage(ver2, vertices[n][3]-vw, vertices[n][4]-vw, this);
			repaint();
			startRouting();
			break;
		    }
		}
	    } 
	} else {
	    // Any click after both vertices are chosen clears the selection and redraws the plain
	    // grid.
	    state = 0;
	    clearField();
	    drawObject();
	    repaint();
	}
	return true;
    }
}
