/*
 * Menu action that, when fired, passes its fixed val index to the plot's chooseMeta and then
 * refreshes the main window's legend.
 */
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class ChooseMetaAction extends AbstractAction{
  int val;
  SimplePlot top;
  public ChooseMetaAction(String text, String desc, int mnemonic, int val, SimplePlot top){
    super();
    putValue(ChooseMetaAction.NAME, text);
        putValue(SHORT_DESCRIPTION, desc);
    this.top=top;
    this.val=val;
  }

  public void actionPerformed(ActionEvent e){
      top.plot.chooseMeta(val);
      top.setLegend();
  }


}
