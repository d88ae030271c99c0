import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

/**
 * Main window: the plot fills a 5 by 5 cell block, with message labels, a panel of extra messages
 * and the colour legend stacked in column 5 to its right.
 */
public class SimplePlot{
    JFrame mainWindow;
    Splot plot;
    
    JPanel legend;
    JLabel message;
    JLabel message2;
    JPanel extmboard;
    JLabel[] extmessages;
    int mtnum=0;
    ButtonGroup bg;
    JMenu metamenu;
    static File commandLineData;
    static File commandLineMetadata;
    static File directory=new File(".");

    JPanel superpanel;
    
    
    public SimplePlot(){
        plot=new Splot(this);
        message=new JLabel("                                ");
        message.setPreferredSize(new Dimension(135, 17));
        message2=new JLabel("                                ");
        message2.setPreferredSize(new Dimension(135, 17));
        superpanel=new JPanel(new GridBagLayout());
        GridBagConstraints c=new GridBagConstraints();
        c.fill=GridBagConstraints.HORIZONTAL;
        c.gridwidth=5;
        c.gridheight=5;
        c.gridx=0;
        c.gridy=0;
        c.fill=GridBagConstraints.BOTH;
        // Only the plot and legend get weight, so they take up any space when the window is
        // resized.
        c.weightx=1;
        c.weighty=1;
        superpanel.add(plot, c);
        c.fill=GridBagConstraints.NONE;
        c.weightx=0;
        c.weighty=0;
        c.gridx=5;
        c.gridheight=1;        
        superpanel.add(message, c);
        c.gridy=2;
        c.gridheight=1;  
        superpanel.add(message2, c);
        c.gridy=3;        
        c.gridheight=1;
        extmboard=new JPanel(new GridBagLayout());
        superpanel.add(extmboard, c);
        c.gridy=4;
        c.gridheight=1;
        // The legend's large weighty gives it nearly all the spare height in the right-hand
        // column.
        c.weighty=100;
        c.fill=GridBagConstraints.BOTH;
        legend=new JPanel(new GridBagLayout());
        legend.setAlignmentX(0.0f);
        legend.setBorder(BorderFactory.createLineBorder(Color.black));
        superpanel.add(legend, c);
        
        mainWindow=new JFrame("Simple Plot");
        setUpMenus();
        mainWindow.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        mainWindow.getContentPane().add(superpanel, BorderLayout.CENTER);
        mainWindow.pack();
        mainWindow.setVisible(true);

        // Files named on the command line load after the window is shown; data comes first because
        // the metadata is sized by plot.ndata.
        if(commandLineData!=null)
            plot.loadData(commandLineData);
        if(commandLineMetadata!=null){
            plot.meta=new metadata(commandLineMetadata, plot.ndata);
            setMetaDataNumber(plot.meta.nummeta);
            plot.chooseMeta(0);
            setLegend();
        }

    }

    /**
     * Rebuilds the legend from scratch for the current metadata column; call it after any change
     * to colours, metadata or column.
     */
    public void setLegend(){
        legend.removeAll();
        Color[] tc=plot.colours;
        String[] tn=plot.meta.metaclasses[plot.metanum];
        GridBagConstraints temp=new GridBagConstraints();
        temp.fill=GridBagConstraints.HORIZONTAL;
        temp.gridwidth=1;
        temp.gridheight=1;
        temp.gridx=0;
        temp.gridy=0;
        temp.weightx=0;
        temp.weighty=0;
        // Names end at the array end or the first null; colours needs at least as many entries as
        // there are names.
        for(int i=0; i<tn.length && tn[i]!=null; i++){
            temp.gridy=i;
            JPanel lab=new JPanel();
            lab.setBackground(tc[i]);
            lab.setPreferredSize(new Dimension(13,13));
            lab.addMouseListener(new SetColourAction(i, this, tc[i]));
            legend.add(lab, temp);
        }
        temp.gridx=1;
        temp.gridwidth=3;
        temp.weightx=1;
        for(int i=0; i<tn.length && tn[i]!=null; i++){
            temp.gridy=i;
            // Names are cut to 15 characters, so a 17-character name shows only its first 15.
            int x=15;
            if(tn[i].length()<x)
                x=tn[i].length();
            JLabel tl=new JLabel(tn[i].substring(0, x));
            legend.add(tl, temp);
            temp.gridy=i+1;
        }
        // This empty filler takes the spare height below the last row so the entries stay at the
        // top.
        temp.weighty=1;
        JLabel filler=new JLabel("");
        legend.add(filler, temp);
        legend.repaint();
        // Needed because components are swapped after the frame is already visible.
        mainWindow.validate();
        mainWindow.repaint();
    }
    
    /**
     * mn is the metadata column count and must be at least 1, since mn-1 extra message labels are
     * made.
     */
    public void setMetaDataNumber(int mn){
        if(bg==null)
            bg=new ButtonGroup();
        // Only columns beyond those already in the menu get items, so calling again with the same
        // or a smaller mn adds none; labels are 1-based, so item "1" selects column 0.
        for(int i=mtnum; i<mn; i++){
            JRadioButtonMenuItem rbmi=new JRadioButtonMenuItem(""+ (i+1), false);
            rbmi.setAction(new ChooseMetaAction(""+ (i+1),"", 0, i, this));
            metamenu.add(rbmi);
            bg.add(rbmi);
        }
        extmessages=new JLabel[mn-1];
        GridBagConstraints c=new GridBagConstraints();
        c.fill=GridBagConstraints.HORIZONTAL;
        c.gridwidth=1;
        c.gridheight=1;
        c.fill=GridBagConstraints.BOTH;
        c.weightx=1;
        c.weighty=1;
        for(int i=0; i<mn-1; i++){
            extmessages[i] =new JLabel("                 ");
            extmessages[i].setPreferredSize(new Dimension(135, 17));
            c.gridx=0;
            c.gridy=i;
            extmboard.add(extmessages[i], c);
        }
        mtnum=mn;
    }
    
    public void setUpMenus(){
        
        JMenuBar menuBar = new JMenuBar();
        
        JMenu menu = new JMenu("File");
        menu.setMnemonic(KeyEvent.VK_F);
        menu.getAccessibleContext().setAccessibleDescription("File options");
        menuBar.add(menu);
        
        //a group of JMenuItems
        JMenuItem menuItem = new JMenuItem("Load Data", KeyEvent.VK_D);
        menuItem.setAction(new LoadDataAction("Load Data", "Loads data from a file.", 0, this));
        menuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_D, ActionEvent.ALT_MASK));
        menu.add(menuItem);
        
        menuItem = new JMenuItem("Load View", KeyEvent.VK_V);
        menuItem.setAction(new LoadViewAction("Load View", "Loads view from previously saved file", 0, this));
        menu.add(menuItem);
        
        menuItem = new JMenuItem("Save", KeyEvent.VK_S);
        menuItem.setAction(new SaveViewAction("Save", "Saves the current view", 0, this));
        menu.add(menuItem);
        
        menuItem = new JMenuItem("Export", KeyEvent.VK_E);
        menuItem.setAction(new ExportAction("Export", "Exports the current view to postscript file", 0, this));
        menu.add(menuItem);
        
        menuItem = new JMenuItem("Highlight Points", KeyEvent.VK_E);
        menuItem.setAction(new setNumGreenPointsAction("Highlight Points", "highlights a number of dimensions", 0, this));
        menu.add(menuItem);       
        
        // Column radio items from setMetaDataNumber are appended after Load and LDA.
        metamenu= new JMenu("MetaData");
        menuBar.add(metamenu);
        
        //Now for stand-alone JMenuItems
        menuItem = new JMenuItem("Load" ,KeyEvent.VK_M);
        menuItem.setAction(new LoadMetaDataAction("Load", "LoadsMetaData", 0, this));
        metamenu.add(menuItem);

        menuItem = new JMenuItem("LDA", KeyEvent.VK_L);
        menuItem.setAction(new LDAAction("LDA", "Shows a linear discriminant view of chosen classes", 0, this));
        metamenu.add(menuItem);

        JMenu hmenu=new JMenu("Help");
        menuBar.add(hmenu);
        JMenuItem helpItem=new JMenuItem("Show help", KeyEvent.VK_H);
        helpItem.setAction(new HelpAction("Help", "Displays help information", 0));
        hmenu.add(helpItem);
        
        mainWindow.setJMenuBar(menuBar);
    }
    
    
    public static void createGUI(){

        /* Ask for window decorations provided by the look and feel. */
        JFrame.setDefaultLookAndFeelDecorated(true);        
    }
    
    public static void main(String s[]){
        // Arguments are data file, metadata file, start directory, in that order; all are set
        // before the GUI task runs, so the constructor and the file choosers see them.
        if(s.length>2)
            directory=new File(s[2]);
        if(s.length>1)
            commandLineMetadata=new File(s[1]);
        if(s.length>0)
            commandLineData=new File(s[0]);
        else
            commandLineData=null;
        // All Swing construction runs on the event dispatch thread.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                // construct an instance of this class
                new SimplePlot();
                createGUI();
            }
        });
    }
    
    
}
