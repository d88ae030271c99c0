/*
 * Draws data rows in a Swing panel, placing each row at the weighted sum of movable anchor points,
 * one anchor per dimension, with the row's components as the weights. Mouse handlers let the user
 * drag an anchor, which moves every projected point on the next repaint, and hover over a
 * projected point to show its name and class in the parent's labels. Data and anchor layouts are
 * read from and written to whitespace-separated text files, lda places the anchors from class
 * means using SquareMatrix, and exportTops writes the same projection as PostScript after a
 * template resource. Painting, hit testing and export all read coeffs, clss, points and colours,
 * so those arrays must stay consistent with dim and ndata.
 */
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.util.Scanner;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

class Splot extends JPanel {
    /**
     * Number of components per row, and also the number of anchors in points.
     */
    int dim;
    int ndata;
    /**
     * One row of dim weights per data point; row i is drawn at the sum over j of coeffs[i][j]
     * times anchor j.
     */
    double[][] coeffs;
    /**
     * Screen position (x, y) of each of the dim anchors, in panel pixels.
     */
    double[][] points;
    double ptsize;
    /**
     * Class index per data row, used directly as an index into colours.
     */
    int[] clss;
    /**
     * Colour table indexed by class, with dim+ndata entries built by setColours.
     */
    Color[] colours;

    /**
     * Index of the anchor being dragged, or -1 when none; hover labelling only runs while it is
     * -1.
     */
    int moving;
    int width;
    int height;

    SimplePlot parent;

    metadata meta;
    /**
     * Selected metadata column: picks the class labels that colour the points and the column left
     * out of the extra hover labels.
     */
    int metanum;

    /**
     * The first numgreenpoints anchors are drawn green, the rest black.
     */
    int numgreenpoints;

    /**
     * Starts with all-zero weights and every row in class 0, so all points sit at the origin until
     * coeffs is filled.
     */
    public Splot(int dimension, int numpoints, SimplePlot parent) {
        this.parent = parent;

        setBorder(BorderFactory.createLineBorder(Color.black));

        dim = dimension;
        ndata = numpoints;

        width = 500;
        height = 350;

        ptsize = 5;
        moving = -1;

        numgreenpoints = 0;

        coeffs = new double[ndata][dim];
        clss = new int[ndata];
        setDefaultView();
        setColours();

        addMouseListener(new MouseAdapter() {
                public void mousePressed(MouseEvent e) {
                    mpress(e.getX(), e.getY());
                }

                public void mouseReleased(MouseEvent e) {
                    moving = -1;
                }
            });
        addMouseMotionListener(new MouseAdapter() {
                public void mouseDragged(MouseEvent e) {
                    mdrag(e.getX(), e.getY());
                }

                public void mouseMoved(MouseEvent e) {
                    mmove(e.getX(), e.getY());
                }
            });
    }

    /**
     * Relies on loadData for dim, ndata, coeffs, clss, points and colours; because dim starts at
     * 0, a file with a nonzero dimension makes loadData call setDefaultView. If the file is
     * missing, these fields keep their initial values.
     */
    public Splot(File f, SimplePlot parent) {
        this.parent = parent;

        setBorder(BorderFactory.createLineBorder(Color.black));

        width = 500;
        height = 350;

        ptsize = 5;
        moving = -1;

        loadData(f);

        addMouseListener(new MouseAdapter() {
                public void mousePressed(MouseEvent e) {
                    mpress(e.getX(), e.getY());
                }

                public void mouseReleased(MouseEvent e) {
                    moving = -1;
                }
            });
        addMouseMotionListener(new MouseAdapter() {
                public void mouseDragged(MouseEvent e) {
                    mdrag(e.getX(), e.getY());
                }

                public void mouseMoved(MouseEvent e) {
                    mmove(e.getX(), e.getY());
                }
            });
    }

    /**
     * Empty panel with three anchors and no data; coeffs and clss stay null, which every loop over
     * rows skips while ndata is 0.
     */
    public Splot(SimplePlot parent) {
        this.parent = parent;

        setBorder(BorderFactory.createLineBorder(Color.black));

        width = 500;
        height = 350;

        ptsize = 5;
        moving = -1;

        dim = 3;
        ndata = 0;

        setDefaultView();
        setColours();

        addMouseListener(new MouseAdapter() {
                public void mousePressed(MouseEvent e) {
                    mpress(e.getX(), e.getY());
                }

                public void mouseReleased(MouseEvent e) {
                    moving = -1;
                }

                // Leaving the panel also ends a drag in this constructor.
                public void mouseExited(MouseEvent e) {
                    moving = -1;
                }
            });
        addMouseMotionListener(new MouseAdapter() {
                public void mouseDragged(MouseEvent e) {
                    mdrag(e.getX(), e.getY());
                }

                public void mouseMoved(MouseEvent e) {
                    mmove(e.getX(), e.getY());
                }
            });
    }

    /**
     * Maps each row's current class through selected, so selected needs an entry for every class
     * value in clss, and its values must lie in 0..3 because lda is given four groups. Group 3
     * rows count toward the pooled scatter and overall mean but get no class mean of their own.
     */
    public void ldaselect(int[] selected) {
        int[] bclasses = new int[ndata];
        for (int i=0;i<ndata;i++) {
            bclasses[i] = selected[clss[i]];
        }

        lda(bclasses, 4);
    }

    public void lda(int[] classes, int numclasses) {
        int i,j,k;

        // Pooled within-class scatter: per class, the sum of outer products minus the outer
        // product of the sum divided by the class size, added over classes.
        double[][] sigma = inclusterVariance(classes, numclasses);

        double[][] classmeans = new double[3][dim];
        double[] mean = new double[dim];

        // replace the first row of sigma by a dummy equation (sum of components)
        for (j=0;j<dim;j++) {
            sigma[0][j] = 1.0;

            classmeans[0][j] = 0.0;
            classmeans[1][j] = 0.0;
            classmeans[2][j] = 0.0;

            mean[j] = 0.0;
        }

        SquareMatrix sm = new SquareMatrix(sigma,dim);

        // Row counts of groups 0, 1 and 2; rows in any higher group add to the overall mean only.
        int[] nvals = {0,0,0};

        for (i=0;i<ndata;i++) {
            for (j=0;j<dim;j++) {
                mean[j] += coeffs[i][j];
            }
            k = classes[i];
            if (k < 3) {
                nvals[k]++;
                for (j=0;j<dim;j++) {
                    classmeans[k][j] += coeffs[i][j];
                }
            }
        }

        for (j=0;j<dim;j++) {
            mean[j] /= ndata;
            for (k=0;k<3;k++) {
                classmeans[k][j] /= nvals[k];
            }

            // adjust for mean
            classmeans[1][j] -= mean[j];
            classmeans[2][j] -= mean[j];
        }
        // Component 0 is the right-hand side of the all-ones row set above, so each solution's
        // components sum to zero while the other rows still satisfy scatter times u equals the
        // centred class mean.
        classmeans[1][0] = 0.0;
        classmeans[2][0] = 0.0;

        // Discriminant directions for groups 1 and 2; solve works on copies of sigma, so one
        // SquareMatrix serves both calls.
        double[] u1 = sm.solve(classmeans[1]);
        double[] u2 = sm.solve(classmeans[2]);

        double prod = 0.0;
        double uu = 0.0;
        for (j=0;j<dim;j++) {
            prod += u1[j]*u2[j];
            uu += u1[j]*u1[j];
        }
        // Projection coefficient of u2 on u1, used by the next loop to remove u1's component from
        // u2 in one Gram-Schmidt step.
        prod /= uu;

        // orthogonalise
        for (j=0;j<dim;j++) {
            u2[j] -= u1[j]*prod;
        }

        // The ranges start at 0, so 0 always lies inside them; each direction is then scaled to
        // 0..300 pixels. Example: u1 = (-2, 1, 1) gives min1 -2, max1 1, and x positions 0, 300
        // and 300.
        double min1 = 0.0;
        double min2 = 0.0;
        double max1 = 0.0;
        double max2 = 0.0;

        for (j=0;j<dim;j++) {
            if (u1[j] < min1) min1 = u1[j];
            if (u2[j] < min2) min2 = u2[j];
            if (u1[j] > max1) max1 = u1[j];
            if (u2[j] > max2) max2 = u2[j];
        }

        for (j=0;j<dim;j++) {
            points[j][0] = (u1[j]-min1)*300.0/(max1-min1);
            points[j][1] = (u2[j]-min2)*300.0/(max2-min2);
        }

        repaint();
    }

    /**
     * Every entry of classes must lie in 0..numclasses-1, since it indexes num, var and mean
     * directly; classes with no rows are skipped when summing.
     */
    public double[][] inclusterVariance(int[] classes, int numclasses) {
        int i,j,l,class_i;
        int[] num = new int[numclasses];
        double[][][] var = new double[numclasses][dim][dim];
        double[][] mean = new double[numclasses][dim];

        double[][] var_total = new double[dim][dim];

        for (l=0;l<numclasses;l++) {
            num[l] = 0;
            for (i=0;i<dim;i++) {
                for (j=0;j<dim;j++) {
                    var[l][i][j] = 0.0;
                }
                mean[l][i] = 0.0;
            }
        }

        // per-class sums of products and sums
        for (l=0;l<ndata;l++) {
            class_i = classes[l];
            num[class_i]++;
            for (i=0;i<dim;i++) {
                for (j=0;j<dim;j++) {
                    var[class_i][i][j] += coeffs[l][i]*coeffs[l][j];
                }
                mean[class_i][i] += coeffs[l][i];
            }
        }

        for (i=0;i<dim;i++) {
            for (j=0;j<dim;j++) {
                var_total[i][j] = 0.0;
            }
        }

        for (l=0;l<numclasses;l++) {
            for (i=0;i<dim;i++) {
                for (j=0;j<dim;j++) {
                    // pooled covariance
                    if (num[l] > 0) {
                        // Example in one dimension with class rows 1 and 3: sum of squares 10, sum
                        // 4, count 2, giving 10 - 16/2 = 2, the scatter about the class mean of 2.
                        var_total[i][j] += var[l][i][j] - (mean[l][i]*mean[l][j])/(num[l]);
                    }
                }
            }
        }

        return var_total;
    }

    public void setMetaNum(int i) {
        metanum = i;
    }

    public void setNumGreen(int n) {
        numgreenpoints = n;
        repaint();
    }

    /**
     * Lays the dim anchors evenly on a circle of radius 100 pixels centred at (110, 110), and
     * always replaces points with a new array.
     */
    public void setDefaultView() {
        // rotate by 2*PI/dim
        double cth = Math.cos(2.0*Math.PI/dim);
        double sth = Math.sin(2.0*Math.PI/dim);

        // starting point, half a rotation step from the bottom
        double px = Math.sin(Math.PI/dim);
        double py = -Math.cos(Math.PI/dim);

        points = new double[dim][2];

        for (int i=0;i<dim;i++) {
            // For dim 4 the first anchor starts at about (0.707, -0.707), giving (180.7, 39.3);
            // screen y grows downward, so a negative py lies towards the top.
            points[i][0] = (px+1.1)*100;
            points[i][1] = (py+1.1)*100;

            // rotate the basis point
            double npx = px*cth-py*sth;
            py = px*sth+py*cth;
            px = npx;
        }
    }

    /**
     * Colour i has red, green and blue of 17, 97 and 197 times (i+1), each mod 256; i = 0 gives
     * (17, 97, 197) and i = 1 gives (34, 194, 138).
     */
    public void setColours() {
        colours = new Color[dim+ndata];
        int redstep = 17;
        int greenstep = 97;
        int bluestep = 197;
        for (int i=0;i<dim+ndata;i++) {
            colours[i] = new Color(
                                   redstep*(i+1)%256,
                                   greenstep*(i+1)%256,
                                   bluestep*(i+1)%256);
        }
    }

    /**
     * Reads dim and ndata as integers, then ndata rows of dim numbers, all separated by
     * whitespace. The fields are only replaced after every row parses, so a Scanner exception
     * while reading leaves the previous data in place.
     */
    public void loadData(File f) {
        Scanner input = null;
        try {
            input = new Scanner(new BufferedReader(new FileReader(f)));
        } catch (FileNotFoundException e) {
            System.err.println("File: "+f.getName()+" not found!");
            return;
        }

        int tmpdim = input.nextInt();
        int tmpndata = input.nextInt();

        double[][] tmpcoeffs = new double[tmpndata][tmpdim];
        int[] tmpclss = new int[tmpndata];

        for (int i=0; i<tmpndata; i++) {
            // Loaded rows all start in class 0.
            tmpclss[i] = 0;
            for (int j=0; j<tmpdim; j++) {
                tmpcoeffs[i][j] = input.nextDouble();
            }
        }
        input.close();

        clss = tmpclss;
        coeffs = tmpcoeffs;
        // Anchors are reset only when the dimension changes, so loading new data of the same
        // dimension keeps the current layout.
        if (dim != tmpdim) {
            dim = tmpdim;
            points = new double[dim][2];
            setDefaultView();
        }
        dim = tmpdim;
        ndata = tmpndata;
        // Rebuilt on every load because the table size depends on ndata as well as dim.
        setColours();

        repaint();
    }

    /**
     * Reads the format saveView writes: the dimension, then an x and y per anchor. A file whose
     * dimension differs from dim is rejected and the current view is kept.
     */
    public void loadView(File f) {
        Scanner input = null;
        try {
            input = new Scanner(new BufferedReader(new FileReader(f)));
        } catch (FileNotFoundException e) {
            System.err.println("File: "+f.getName()+" not found!");
            return;
        }

        int temp = input.nextInt();
        if (temp != dim) {
            System.out.println("Dimension does not match data dimension.");
            input.close();
            return;
        }

        double[][] tmppoints = new double[dim][2];

        for (int i=0; i<dim; i++) {
            tmppoints[i][0] = input.nextDouble();
            tmppoints[i][1] = input.nextDouble();
        }
        input.close();

        points = tmppoints;

        repaint();
    }

    /**
     * PrintWriter does not throw on print errors, so the catch only reports a failure to open the
     * file.
     */
    public void saveView(File tfile) {
        PrintWriter out = null;

        try {
            out = new PrintWriter(new BufferedWriter(new FileWriter(tfile)));
            out.println(dim);
            for (int i=0;i<dim;i++) {
                out.print(points[i][0]);
                out.print(" ");
                out.println(points[i][1]);
            }
        } catch (IOException e) {
            System.err.println("Error writing to file: "+tfile.getName());
            System.err.println(e.getMessage());
            return;
        } finally {
            if (out!=null) {
                out.close();
            }
        }
    }

    /**
     * The hit area is the plus-shaped anchor marker: a vertical strip within 2 pixels horizontally
     * and under ptsize vertically, or a horizontal strip within 2 pixels vertically and up to
     * ptsize horizontally. When markers overlap, the highest index hit wins because the loop does
     * not stop.
     */
    private void mpress(int x, int y) {
        for (int i=0;i<dim;i++) {
            if ( (((x-points[i][0])*(x-points[i][0]) <= 4) &&
                  ((y-points[i][1])*(y-points[i][1]) < ptsize*ptsize)) ||
                 (((y-points[i][1])*(y-points[i][1]) <= 4) &&
                  ((x-points[i][0])*(x-points[i][0]) <= ptsize*ptsize)) ) {
                moving = i;
            }
        }
    }

    /**
     * Dragging outside the panel ends the drag, leaving the anchor at its last position inside the
     * panel.
     */
    private void mdrag(int x, int y) {
        if (moving >= 0) {
            if (x>0 && y>0 && x<getWidth() && y<getHeight()) {
                points[moving][0] = x;
                points[moving][1] = y;
                repaint();
            } else {
                moving = -1;
            }
        }
    }

    /**
     * Every row within ptsize pixels of the cursor writes the labels, so when points overlap the
     * last such row is shown.
     */
    private void mmove(int x, int y) {
        if (moving == -1) {
            // hit detection
            int i,j;
            boolean foundnum = false;
            for (i=0;i<ndata;i++) {
                double px = 0;
                double py = 0;

                for (j=0;j<dim;j++) {
                    px+=coeffs[i][j]*points[j][0];
                    py+=coeffs[i][j]*points[j][1];
                }
                if ((x-px)*(x-px) + (y-py)*(y-py) < ptsize*ptsize) {
                    foundnum = true;
                    String classname;
                    if (meta == null) {
                        classname = String.valueOf(clss[i]);
                    }
                    else {
                        // With metadata, the name is the selected column's label for the class
                        // this row has in that column.
                        classname = meta.metaclasses[metanum][meta.classes[metanum][i]];
                    }
                    String pointname;
                    if (meta == null) {
                        pointname = String.valueOf(i);
                    }
                    else {
                        pointname = meta.names[i];
                    }

                    // Names are cut to at most 10 characters before display.
                    int ll = 10;
                    if (pointname.length()<10) {
                        ll = pointname.length();
                    }
                    parent.message.setText("point: "+pointname.substring(0,ll));
                    ll = 10;
                    if (classname.length()<10) {
                        ll = classname.length();
                    }
                    parent.message2.setText("class: "+classname.substring(0,ll));

                    // Shows every other metadata column in extmessages: columns below metanum use
                    // their own slot and those above shift down one, so nummeta-1 slots are
                    // needed; the printed number is the 1-based column.
                    if (meta != null) {
                        for (j=0;j<meta.nummeta;j++) {
                            classname = meta.metaclasses[j][meta.classes[j][i]];
                            ll = 10;
                            if (classname.length()<10) {
                                ll = classname.length();
                            }
                            if (j<metanum) {
                                parent.extmessages[j].setText(j+1+"   : "+classname.substring(0,ll));
                            }
                            if (j>metanum) {
                                parent.extmessages[j-1].setText(j+1+"   : "+classname.substring(0,ll));
                            }
                        }
                    }
                }
            }
            // Nothing under the cursor clears the labels by overwriting them with spaces.
            if (foundnum == false) {
                parent.message.setText("              ");
                parent.message2.setText("                     ");
                if ((meta != null) && (parent.extmessages != null)) {
                    for (i=0;i<meta.nummeta-1;i++) {
                        parent.extmessages[i].setText("                     ");
                    }
                }
            }
        }
    }

    @Override
    public Dimension getPreferredSize() {
        return new Dimension(width,height);
    }

    /**
     * meta must be set; clss then refers to the selected column's own class array rather than a
     * copy.
     */
    public void chooseMeta(int i) {
        if ((i >= 0) & (i < meta.nummeta)) {
            metanum = i;
            clss = meta.classes[metanum];
            repaint();
        }
    }

    /**
     * Draws three layers in order: data points as filled circles of radius ptsize coloured by
     * class, then the anchors as plus markers, then metadata links as lines on top.
     */
    @Override
    public void paintComponent(Graphics g) {
        super.paintComponent(g);

        Graphics2D g2 = (Graphics2D)g;

        for (int i=0;i<ndata;i++) {
            double px = 0.0;
            double py = 0.0;

            for (int j=0;j<dim;j++) {
                px+=coeffs[i][j]*points[j][0];
                py+=coeffs[i][j]*points[j][1];
            }

            g2.setPaint(colours[clss[i]]);// Colour depending on class

            g2.fill(new Ellipse2D.Double(px-ptsize,py-ptsize,
                                         2*ptsize,2*ptsize));
        }

        for (int j=0;j<dim;j++) {
            // draw the indicator points
            if (j<numgreenpoints) {
                g2.setPaint(Color.green);
            } else {
                g2.setPaint(Color.black);
            }
            // Two bars, each 2 pixels thick and 2*ptsize long, form the plus marker that mpress
            // tests against.
            g2.fill(new Rectangle2D.Double(points[j][0]-ptsize,points[j][1]-1,
                                           2*ptsize,2));
            g2.fill(new Rectangle2D.Double(points[j][0]-1,points[j][1]-ptsize,
                                           2,2*ptsize));
        }

        if (meta != null) {
            for (int j=0;j<meta.numlinks;j++) {
                // links holds pairs of row indices flat, so link j joins rows links[2j] and
                // links[2j+1]; each end is projected like the points.
                int p1 = meta.links[j*2];
                int p2 = meta.links[j*2+1];

                double px = 0.0;
                double py = 0.0;

                for (int k=0;k<dim;k++) {
                    px+=coeffs[p1][k]*points[k][0];
                    py+=coeffs[p1][k]*points[k][1];
                }

                double ppx = 0.0;
                double ppy = 0.0;

                for (int k=0;k<dim;k++) {
                    ppx+=coeffs[p2][k]*points[k][0];
                    ppy+=coeffs[p2][k]*points[k][1];
                }

                g2.setPaint(meta.linkcolours[meta.linktype[j]]);
                g2.draw(new Line2D.Double(px,py,ppx,ppy));
            }
        }
    }

    /**
     * Writes an EPS file: the template resource verbatim, then anchors, points grouped by class
     * colour together with links, and a legend. Coordinates map into a 1000-unit width with y
     * flipped, since PostScript y grows upward, and are raised by the legend height plus 10 to
     * keep the legend below the plot.
     */
    public void exportTops(File tfile) {
        final double psscale = 1000.0;

        // find boundaries
        double mx = 0.0;
        double my = 0.0;
        double ix = 0.0;
        double iy = 0.0;

        // Bounds come from the anchors alone and start at 0, so the origin is always inside; 5
        // units of padding follow.
        for (int i=0;i<dim;i++) {
            if (points[i][0] > mx) mx = points[i][0];
            if (points[i][1] > my) my = points[i][1];
            if (points[i][0] < ix) ix = points[i][0];
            if (points[i][1] < iy) iy = points[i][1];
        }

        mx += 5;
        my += 5;
        ix -= 5;
        iy -= 5;

        // construct legend

        int nd = ndata;
        // nd is the number of legend rows, capped by the size of the colour table.
        if (colours.length < nd) { nd = colours.length; }
        if (meta == null) { nd = 1; } // without metadata every point is in class 0

        int ml = 0;

        // reduce ndata if necessary, in case metadata has null entries
        for (int i=0;(meta!=null)&&(i<ndata)&&(i<colours.length);i++) {
            // Each null name in the selected column drops one legend row; ml tracks the longest
            // name to size the legend width.
            if (meta.metaclasses[metanum][i] == null) {
                nd--;
            }
            else if (meta.metaclasses[metanum][i].length() > ml) {
                ml = meta.metaclasses[metanum][i].length();
            }
        }

        // Example: three named classes with a longest name of 8 characters give width 188, height
        // 116 and offset 126.
        int legendwidth = 60+16*ml;
        int legendheight = 30*nd+26;

        int legendoffset = legendheight + 10;

        // Separate x and y scales stretch the plot to fill the area; the y range loses the legend
        // offset.
        double scx = psscale/(mx-ix);
        double scy = ((psscale-legendoffset)/(my-iy));

        BufferedWriter out = null;
        BufferedReader template = null;
        String line;

        try {
            out = new BufferedWriter(new FileWriter(tfile));

            // The copied template must define the procedures the later lines call, such as plotvt,
            // plotpt, legendbox and legenditem.
            template = new BufferedReader(new InputStreamReader(getClass().getResourceAsStream("template.eps")));
            while ((line = template.readLine()) != null) {
                out.write(line);
                out.newLine();
            }
            template.close();

            out.write("gsave");
            out.newLine();
            out.write("0 0 0 setrgbcolor");
            out.newLine();

            for (int i=0;i<dim;i++) {
                out.write(
                          (((points[i][0]-ix)*scx)+" "+
                           (((my-points[i][1])*scy)+legendoffset)+
                           " plotvt"));
                out.newLine();
            }

            // One pass per legend class: set its colour, then emit every row whose class equals k.
            for (int k=0;(k<ndata)&&(k<nd);k++) {
                out.write(colours[k].getRed()/255.0+" "+
                          colours[k].getGreen()/255.0+" "+
                          colours[k].getBlue()/255.0+" "+
                          "setrgbcolor");
                out.newLine();
                for (int i=0;i<ndata;i++) {
                    if (clss[i] == k) {
                        double px = 0.0;
                        double py = 0.0;

                        for (int j=0;j<dim;j++) {
                            px+=coeffs[i][j]*points[j][0];
                            py+=coeffs[i][j]*points[j][1];
                        }

                        out.write(
                                  (((px-ix)*scx)+" "+
                                   (((my-py)*scy)+legendoffset)+
                                   " plotpt"));
                        out.newLine();
                    }
                }
                for (int j=0;(meta!=null)&&(j<meta.numlinks);j++) {
                    int p1 = meta.links[j*2];
                    int p2 = meta.links[j*2+1];

                    double px = 0.0;
                    double py = 0.0;

                    for (int l=0;l<dim;l++) {
                        px+=coeffs[p1][l]*points[l][0];
                        py+=coeffs[p1][l]*points[l][1];
                    }

                    double ppx = 0.0;
                    double ppy = 0.0;

                    for (int l=0;l<dim;l++) {
                        ppx+=coeffs[p2][l]*points[l][0];
                        ppy+=coeffs[p2][l]*points[l][1];
                    }

                    out.write(meta.linkcolours[meta.linktype[j]].getRed()/255.0+" "+
                              meta.linkcolours[meta.linktype[j]].getGreen()/255.0+" "+
                              meta.linkcolours[meta.linktype[j]].getBlue()/255.0+" "+
                              "setrgbcolor");
                    out.newLine();
                    out.write((px-ix)*scx+" "+
                              (((my-py)*scy)+legendoffset)+
                              " moveto");
                    out.newLine();
                    out.write((ppx-ix)*scx+" "+
                              (((my-ppy)*scy)+legendoffset)+
                              " lineto stroke");
                    out.newLine();
                }
            }

            out.write("grestore");
            out.newLine();

            out.write("/legendwidth "+legendwidth+" def");
            out.newLine();
            out.write("/legendheight "+legendheight+" def");
            out.newLine();
            // Centres the legend box horizontally in the 1000-unit width, 5 units above the
            // bottom.
            out.write((((int)psscale-legendwidth)/2)+" 5 legendbox");
            out.newLine();

            // Legend entries stop at the first null name in the selected column and use the same
            // colours as the points.
            for (int i=0;(meta!=null)&&(i<ndata)&&(i<colours.length)&&(meta.metaclasses[metanum][i] != null);i++) {
                out.write("("+meta.metaclasses[metanum][i]+") "+
                          colours[i].getRed()/255.0+" "+
                          colours[i].getGreen()/255.0+" "+
                          colours[i].getBlue()/255.0+" "+
                          "legenditem");
                out.newLine();
            }

            out.close();

        } catch (FileNotFoundException e) {
            System.err.println("File: \"template.eps\" not found!");
            return;
        } catch (IOException e) {
            // Other I/O errors end the export without a message.
            return;
        }
    }
}
