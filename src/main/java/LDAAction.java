/*
 * Menu action that opens a new LDAchooser window for the main window's plot each time it fires.
 */
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class LDAAction extends AbstractAction{
  SimplePlot top;
  public LDAAction(String text, String desc, int mnemonic, SimplePlot top){
    super();
      this.top=top;
	  putValue(LDAAction.NAME, text);
      putValue(SHORT_DESCRIPTION, desc);
  }

  public void actionPerformed(ActionEvent e){
      new LDAchooser(top.plot);
   }
}
