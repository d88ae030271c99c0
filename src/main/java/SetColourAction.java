/*
 * Mouse listener that lets the user pick a new colour for the plot's colours slot cnum, starting
 * from its current colour, then repaints the plot and redraws the legend.
 */
import java.awt.Color;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JColorChooser;

class SetColourAction extends MouseAdapter{
  int cnum;
  SimplePlot top;
  public SetColourAction(int p, SimplePlot top, Color c){
    super();
    this.top=top;
    this.cnum=p;
  }

  public void mouseClicked(MouseEvent e){
	Color pc=JColorChooser.showDialog(top.mainWindow, "Choose colour", top.plot.colours[cnum]);
    if(pc==null) //dialog cancelled
      return;
    top.plot.colours[cnum]=pc;
    top.plot.repaint();
    top.setLegend();
  }


}
