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
      int[] clst=new int[top.plot.ndata];
      int maxcls=0;
      for(int i=0; i<top.plot.ndata; i++){
          clst[i]=top.plot.meta.classes[top.plot.metanum][i];
          if(clst[i]>maxcls)
              maxcls=clst[i]+1;
      }
      new LDAchooser(top.plot);
   }
}
