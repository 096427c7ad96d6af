/*
 * Draws a three-dimensional lattice of NX by NY by NZ points in an oblique projection; NX, NY and
 * NZ are applet parameters with defaults 4, 4 and 3. Clicking a point highlights it and its six
 * neighbours, wrapping around each axis. init builds the vertex and edge tables, projects and
 * centres them, waits for the three vertex images, and renders everything into the off-screen
 * image img. paint only copies that image to the screen, and mouseDown rewrites the mark column of
 * verts and redraws the whole buffer.
 */
import java.applet.Applet;
import java.awt.Color;
import java.awt.Event;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.net.URL;

public class Neighbours extends Applet {
    private int w ;
    private int h ;
    private Image img ;
    private Image ver ;
    private Image ver1 ;
    private Image ver2 ;
    /**
     * The vertex image's corner is placed vw left of and above its projected point, and mouseDown
     * accepts clicks within vw on both axes.
     */
    private int vw = 10 ;
    private Graphics ig ;
    private int state ;
    private int prevX ;
    private int prevY ;
    private int vertexCount ;
    private int sizeX ;
    private int sizeY ;
    private int sizeZ ;
    /**
     * One row per lattice point: columns 0 to 2 hold grid x, y, z, columns 3 and 4 the screen
     * position, and column 5 the mark (0 plain, 1 neighbour, 2 selected).
     */
    private int verts[][] ;
    private int edgeCount ;
    /**
     * Rows are start index, end index into verts, and a flag that is 1 for an inner edge and 0 for
     * a wrap-around link back to coordinate 0, which drawObject skips.
     */
    private int edges[][] ;
    private int rtCount ;
    private int rtIndex ;
    private int rtArr[] ;
    private double edgeLength ;
    private Font font12 ;
    private Font font16 ;
    /**
     * This is both the number of stroke passes and the number of colours used; edgeColors[j]
     * paints the pass of half-width j, so index 0, the darkest, forms the core.
     */
    private int edgeWidth = 4 ;
    private Color edgeColors[] ={
        new Color(128,128,255),
        new Color(160,160,255),
        new Color(192,192,255),
        new Color(224,224,255),
    } ;
    private int markedEdgeWidth = 8 ;
    private Color markedEdgeColors[] ={
        new Color(255,  0,  0),
        new Color(255, 32, 32),
        new Color(255, 64, 64),
        new Color(255, 96, 96),
        new Color(255,128,128),
        new Color(255,160,160),
        new Color(255,192,192),
        new Color(255,224,224),
    } ;
    public void init() {
        state = 0 ;
        w = size().width ;
        h = size().height ;
        MediaTracker mt = new MediaTracker(this) ;
        try {
            // The tracker registered below lets init block until these images arrive before the
            // first draw.
            ver = getToolkit().getImage(new URL(getCodeBase(),"vertex1.gif")) ;
            ver1 = getToolkit().getImage(new URL(getCodeBase(),"vertex.gif")) ;
            ver2 = getToolkit().getImage(new URL(getCodeBase(),"vertex2.gif")) ;
        } catch (Exception e) {
            e.printStackTrace() ;
        }
        mt.addImage(ver,0) ;
        mt.addImage(ver1,1) ;
        mt.addImage(ver2,2) ;
        img = createImage(w,h) ;
        ig = img.getGraphics() ;
        font12 = new Font("TimesRoman",Font.BOLD,12) ;
        font16 = new Font("TimesRoman",Font.BOLD,16) ;
        // Order matters: verts must exist and edgeLength must be set before proectObject,
        // projection must precede centerObject, and ig must exist before anything draws into it.
        initObject() ;
        String el = getParameter("EdgeLen") ;
        if (el == null) {
            edgeLength = 80 ;
        } else {
            // A non-integer value makes parseInt throw NumberFormatException, which is not caught;
            // the same holds for NX, NY and NZ.
            edgeLength = Integer.parseInt(el) ;
        }
        proectObject() ;
        centerObject() ;
        clearField() ;
        try {
            // A timeout of 0 waits indefinitely, so drawObject below works with fully loaded
            // images.
            mt.waitForAll(0) ;
        } catch (Exception e) {
        }
        drawObject() ;
        repaint() ;
    }

    private final void initObject() {
        String s = getParameter("NX") ;
        if (s == null) {
            sizeX = 4 ;
        } else {
            sizeX = Integer.parseInt(s) ;
        }
        s = getParameter("NY") ;
        if (s == null) {
            sizeY = 4 ;
        } else {
            sizeY = Integer.parseInt(s) ;
        }
        s = getParameter("NZ") ;
        if (s == null) {
            sizeZ = 3 ;
        } else {
            sizeZ = Integer.parseInt(s) ;
        }
        vertexCount = sizeX*sizeY*sizeZ ;
        verts = new int[vertexCount][6] ;
        // The count is reset so it can serve as the fill index; it ends at sizeX*sizeY*sizeZ
        // again. The fill order is also the order in which vertex images are drawn, with later
        // ones on top.
        vertexCount = 0 ;
        for (int i = 0 ; i < sizeX ; i ++) {
            for (int j = sizeY-1 ; j >= 0 ; j --) {
                for (int k = sizeZ-1 ; k >= 0 ; k --) {
                    verts[vertexCount][0] = i ;
                    verts[vertexCount][1] = j ;
                    verts[vertexCount][2] = k ;
                    verts[vertexCount][5] = 0 ;
                    vertexCount ++ ;
                }
            }
        }
        edgeCount = 0 ;
        // Exactly three edges per vertex are stored, one per axis, so all vertexCount*3 rows get
        // filled.
        edges = new int[vertexCount*3][3] ;
        // Neighbours are found from each row's stored coordinates, so this loop order need not
        // match the fill order above. numByInd is a linear search, which makes this loop quadratic
        // in the vertex count.
        for (int i = 0, iCount = 0 ; i < sizeX ; i ++) {
            for (int j = 0 ; j < sizeY ; j ++) {
                for (int k = 0 ; k < sizeZ ; k ++, iCount ++) {
                    if (verts[iCount][0] + 1 < sizeX) {
                        edges[edgeCount][0] = iCount ;
                        edges[edgeCount][1] = numByInd(verts[iCount][0] + 1, verts[iCount][1], verts[iCount][2]) ;
                        edges[edgeCount][2] = 1 ;
                        edgeCount ++ ;
                    } else {
                        // On the last layer the link goes back to coordinate 0 with flag 0; it
                        // keeps the table at three rows per vertex but is never drawn.
                        edges[edgeCount][0] = iCount ;
                        edges[edgeCount][1] = numByInd(0, verts[iCount][1], verts[iCount][2]) ;
                        edges[edgeCount][2] = 0 ;
                        edgeCount ++ ;
                    }
                    if (verts[iCount][1] + 1 < sizeY) {
                        edges[edgeCount][0] = iCount ;
                        edges[edgeCount][1] = numByInd(verts[iCount][0], verts[iCount][1] + 1, verts[iCount][2]) ;
                        edges[edgeCount][2] = 1 ;
                        edgeCount ++ ;
                    } else {
                        edges[edgeCount][0] = iCount ;
                        edges[edgeCount][1] = numByInd(verts[iCount][0], 0, verts[iCount][2]) ;
                        edges[edgeCount][2] = 0 ;
                        edgeCount ++ ;
                    }
                    if (verts[iCount][2] + 1 < sizeZ) {
                        edges[edgeCount][0] = iCount ;
                        edges[edgeCount][1] = numByInd(verts[iCount][0], verts[iCount][1], verts[iCount][2] + 1) ;
                        edges[edgeCount][2] = 1 ;
                        edgeCount ++ ;
                    } else {
                        edges[edgeCount][0] = iCount ;
                        edges[edgeCount][1] = numByInd(verts[iCount][0], verts[iCount][1], 0) ;
                        edges[edgeCount][2] = 0 ;
                        edgeCount ++ ;
                    }
                }
            }
        }
    }

    private final void centerObject() {
        int minX = verts[0][3] ;
        int minY = verts[0][4] ;
        int maxX = verts[0][3] ;
        int maxY = verts[0][4] ;
        for (int i = 1 ; i < vertexCount ; i ++) {
            if (verts[i][3] > maxX) {
                maxX = verts[i][3] ;
            }
            if (verts[i][3] < minX) {
                minX = verts[i][3] ;
            }
            if (verts[i][4] > maxY) {
                maxY = verts[i][4] ;
            }
            if (verts[i][4] < minY) {
                minY = verts[i][4] ;
            }
        }
        // This centres the bounding box: with w 400, minX 0 and maxX 293, dx is 53 and x then
        // spans 53 to 346.
        int dx = (w -maxX -minX)/2 ;
        int dy = (h -maxY -minY)/2 ;
        for (int i = 0 ; i < vertexCount ; i ++) {
            verts[i][3] += dx ;
            verts[i][4] += dy ;
        }
    }

    private final void proectObject() {
        for (int i = 0 ; i < vertexCount ; i ++) {
            // Each z step moves a third of an edge right and up. With edgeLength 80, point (1, 2,
            // 3) lands at x (1+1)*80 = 160 and y (2-1)*80 = 80; screen y grows downward.
            verts[i][3] = (int)((verts[i][0] + verts[i][2]/3.0)*edgeLength) ;
            verts[i][4] = (int)((verts[i][1] - verts[i][2]/3.0)*edgeLength) ;
        }
    }

    private final void clearField() {
        ig.setColor(new Color(240,255,255)) ;
        ig.fillRect(0,0,w,h) ;
    }

    private final void drawObject() {
        for (int i = 0 ; i < edgeCount ; i ++) {
            int b = edges[i][0] ;
            int e = edges[i][1] ;
            switch (edges[i][2]) {
                case 1 :
                    // Strokes run from the widest, lightest pass to the narrowest, darkest one, so
                    // each narrower pass lands on top.
                    for (int j = edgeWidth-1 ; j >= 0 ; j --) {
                        ig.setColor(edgeColors[j]) ;
                        drawLine(ig,verts[b][3],verts[b][4],verts[e][3],verts[e][4],j) ;
                    }
                    break ;
                case 0 :
                    break ;
            }
        }
        // Vertices are drawn after all edges so the images cover the line ends.
        for (int i = 0 ; i < vertexCount ; i ++) {
            switch (verts[i][5]) {
                case 0 :
                    ig.drawImage(ver,verts[i][3]-vw,verts[i][4]-vw,this) ;
                    break ;
                case 1 :
                    ig.drawImage(ver1,verts[i][3]-vw,verts[i][4]-vw,this) ;
                    break ;
                case 2 :
                    ig.drawImage(ver2,verts[i][3]-vw,verts[i][4]-vw,this) ;
                    break ;
            }
        }
    }

    /**
     * Builds a thick line from 2*shw+1 one-pixel lines offset across the dominant axis. Each line
     * is lengthened at both ends by shw minus its offset, so the ends taper: with shw 2, offsets
     * -2 to 2 extend the ends by 0, 1, 2, 1, 0 pixels.
     */
    private final void drawLine(Graphics g, int x1, int y1, int x2, int y2, int shw) {
        if (Math.abs(x1-x2) > Math.abs(y1-y2)) {
            int dir = x2 > x1 ? 1 : -1 ;
            for (int j = -shw ; j <= shw ; j ++) {
                int dirShift = (shw-Math.abs(j))*dir ;
                g.drawLine(x1-dirShift,y1+j,x2+dirShift,y2+j) ;
            }
        } else {
            int dir = y2 > y1 ? 1 : -1 ;
            for (int j = -shw ; j <= shw ; j ++) {
                int dirShift = (shw-Math.abs(j))*dir ;
                g.drawLine(x1+j,y1-dirShift,x2+j,y2+dirShift) ;
            }
        }
    }

    /**
     * Returns -1 when no row matches, such as for a coordinate outside the lattice.
     */
    private final int numByInd(int x, int y, int z) {
        for (int i = 0 ; i < vertexCount ; i ++) {
            if (verts[i][0] == x && verts[i][1] == y && verts[i][2] == z) {
                return i ;
            }
        }
        return -1 ;
    }

    /**
     * Paints at once through getGraphics instead of queueing an update; when getGraphics yields
     * null, nothing is drawn.
     */
    public void repaint() {
        Graphics g = getGraphics() ;
        if (g != null) { paint(g) ; g.dispose() ; }
    }

    public void paint(Graphics g) {
        g.drawImage(img,0,0,this) ;
    }

    public boolean mouseDown(Event e, int x, int y) {
        // All marks are cleared first, so a click on empty space removes the previous selection.
        for (int i = 0 ; i < vertexCount ; i ++) {
            verts[i][5] = 0 ;
        }
        for (int i = 0 ; i < vertexCount ; i ++) {
            // The hit test is a square of side 2*vw; break means the first matching row wins where
            // images overlap.
            if (Math.abs(verts[i][3]-x) <= vw && Math.abs(verts[i][4]-y) <= vw) {
                int xA = verts[i][0] ;
                int yA = verts[i][1] ;
                int zA = verts[i][2] ;
                verts[numByInd((xA+1) % sizeX, yA, zA)][5] = 1 ;
                // Adding sizeX-1 before the modulo keeps the operand non-negative, so 0 wraps to
                // sizeX-1 and numByInd never returns -1 here. When a dimension is 1, the neighbour
                // is the clicked vertex itself, so its mark 2 is set last.
                verts[numByInd((xA+sizeX-1) % sizeX, yA, zA)][5] = 1 ;
                verts[numByInd(xA, (yA+1) % sizeY, zA)][5] = 1 ;
                verts[numByInd(xA, (yA+sizeY-1) % sizeY, zA)][5] = 1 ;
                verts[numByInd(xA, yA, (zA+1) % sizeZ)][5] = 1 ;
                verts[numByInd(xA, yA, (zA+sizeZ-1) % sizeZ)][5] = 1 ;
                verts[i][5] = 2 ;
                break ;
            }
        }
        // Old marks exist only as pixels, so the whole buffer is cleared and redrawn.
        clearField() ;
        drawObject() ;
        repaint() ;
        // Returning true marks the event as handled.
        return true ;
    }
}
