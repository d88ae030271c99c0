/*
 * Swing action that asks for how many points to highlight and passes the whole number to the
 * plot's setNumGreen; a cancelled dialog changes nothing, and non-integer input shows an error
 * instead.
 */
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;

class setNumGreenPointsAction extends AbstractAction
{
  SimplePlot top;
  
  public setNumGreenPointsAction(String name,String tip,int mnemonic,SimplePlot top)
  {
    putValue(NAME,name);
    putValue(SHORT_DESCRIPTION,tip);
    this.top=top;
  }
  
  public void actionPerformed(ActionEvent event)
  {
    String dtxt=(String)JOptionPane.showInputDialog(top.plot,"Number of Points to highlight:","Highlight Points",JOptionPane.PLAIN_MESSAGE,null,null,null);
    if(dtxt==null) //dialog cancelled
      return;
    int tmp;
    try
    {
      // Trimming lets input with surrounding spaces parse, so " 12 " gives 12.
      tmp=Integer.parseInt(dtxt.trim());
    }
    catch(NumberFormatException e)
    {
      JOptionPane.showMessageDialog(top.plot,dtxt+" is not a whole number.","Highlight Points",JOptionPane.ERROR_MESSAGE);
      return;
    }
    // The parsed value goes to the plot unchecked here, including zero or negative numbers.
    top.plot.setNumGreen(tmp);
  }
}
