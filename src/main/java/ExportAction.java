/*
 * Menu action that asks for a target file through a save dialog and hands it to the plot's
 * exportTops.
 */
import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.AbstractAction;
import javax.swing.JFileChooser;

class ExportAction extends AbstractAction{
  SimplePlot top;
  JFileChooser fc;
  public ExportAction(String text, String desc, int mnemonic, SimplePlot top){
    super();
    this.top=top;
    putValue(ExportAction.NAME, text);
        putValue(SHORT_DESCRIPTION, desc);
    // Built once, so later uses reopen in the folder last browsed; the start folder is
    // SimplePlot.directory as it stood at construction.
    fc=new JFileChooser(SimplePlot.directory);
  }

  public void actionPerformed(ActionEvent e){
    int returnVal = fc.showSaveDialog(top.mainWindow);
    if (returnVal == JFileChooser.APPROVE_OPTION) {
      File file = fc.getSelectedFile();
      // Choosing a directory does nothing, with no message.
      if(!file.isDirectory())
      top.plot.exportTops(file);
    }
  }


}
