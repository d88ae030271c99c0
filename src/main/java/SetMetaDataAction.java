/*
 * Menu action that loads a metadata file chosen in an open dialog into the plot, then redraws the
 * legend. Unlike LoadMetaDataAction, it neither passes the new nummeta to the main window nor
 * calls chooseMeta, so the plot's current metadata index stays as it was.
 */
import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.AbstractAction;
import javax.swing.JFileChooser;

class SetMetaDataAction extends AbstractAction{
    SimplePlot top;
    JFileChooser fc;
    public SetMetaDataAction(String text, String desc, int mnemonic, SimplePlot top){
        super();
        this.top=top;
        putValue(SetMetaDataAction.NAME, text);
        putValue(SHORT_DESCRIPTION, desc);
        // Starts in the working directory, not SimplePlot.directory.
        fc=new JFileChooser(".");
    }
    
    public void actionPerformed(ActionEvent e){
        fc.setApproveButtonText("Load");
        fc.setDialogTitle("Load MetaData");
        int returnVal = fc.showOpenDialog(top.mainWindow);
        if (returnVal == JFileChooser.APPROVE_OPTION) {
            File file = fc.getSelectedFile();
            if(!file.isDirectory()){
                top.plot.meta = new metadata(file, top.plot.ndata);
                top.setLegend();
            }
        }
    }
    
    
}
