/*
 * Window that lets the user put each class of the plot's current metadata into one of three
 * groups, then hands that choice to the plot's ldaselect. The constructor builds one row per
 * class, holding a label and three radio buttons that share a ButtonGroup, and registers this
 * object as listener on every button. actionPerformed updates clst as buttons are clicked; OK
 * sends clst and hides the window, Cancel only hides it.
 */
import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

class LDAchooser extends AbstractAction{
  JFrame window;
  JButton OK;
  JButton cancel;
  JRadioButton[][] buttons;
  ButtonGroup[] buttongroups;
  Splot plot;
  /**
   * Group chosen for each class: 0, 1 or 2 for the column picked, 3 for none.
   */
  int[] clst;
  int numclass=0;

  public LDAchooser(Splot plot){
	  this.plot=plot;
      window=new JFrame("Choose classes");
      JPanel p=new JPanel(new GridBagLayout());
      GridBagConstraints c=new GridBagConstraints();
      numclass=0;
      // The class count is the largest clss value plus one, e.g. clss {0,2,1} gives 3 rows; with
      // no data there are no rows, only OK and Cancel.
      for(int q=0; q<this.plot.ndata; q++)
    	  if(this.plot.clss[q]+1>numclass) numclass=this.plot.clss[q]+1;
      buttons=new JRadioButton[3][numclass];
      buttongroups=new ButtonGroup[numclass];
	  clst=new int[this.plot.ndata];
	  for(int q=0; q<this.plot.ndata; q++) clst[q]=3;
      c.fill=GridBagConstraints.HORIZONTAL;
      c.gridx=1;
      c.gridy=0;
      p.add(new JLabel("class1"), c);
      c.gridx=2;
      c.gridy=0;
      p.add(new JLabel("class2"), c);
      c.gridx=3;
      c.gridy=0;
      p.add(new JLabel("class3"), c);
      for(int q=0; q<numclass; q++){
          buttons[0][q]=new JRadioButton();
  		  buttons[1][q]=new JRadioButton();
  		  buttons[2][q]=new JRadioButton();
  		  buttongroups[q]=new ButtonGroup();
	      buttongroups[q].add(buttons[0][q]);
	      buttongroups[q].add(buttons[1][q]);
	      buttongroups[q].add(buttons[2][q]);
	      buttons[0][q].addActionListener(this);
	      buttons[1][q].addActionListener(this);
	      buttons[2][q].addActionListener(this);
	      c.gridy=q+1;
	      c.gridx=0;
	      // Row labels come from metaclasses for the current metanum, which must hold at least
	      // numclass names or this throws.
	      p.add(new JLabel(this.plot.meta.metaclasses[this.plot.metanum][q]), c);
	      c.gridx=1;
	      p.add(buttons[0][q], c);
	      c.gridx=2;
	      p.add(buttons[1][q], c);
	      c.gridx=3;
	      p.add(buttons[2][q], c);
      }
      // OK and Cancel sit in the row below the last class.
      c.gridy=numclass+1;
      OK=new JButton("OK");
      OK.addActionListener(this);
      cancel=new JButton("Cancel");
      cancel.addActionListener(this);
      c.gridx=0;
      p.add(OK, c);
      c.gridx=2;
      p.add(cancel, c);
      window.getContentPane().add(p, BorderLayout.CENTER);
      window.pack();
      window.setVisible(true);
   }

   public void actionPerformed(ActionEvent e){
	   if(e.getSource()==OK){
          plot.ldaselect(clst);
          window.setVisible(false);
	   }
	   else if(e.getSource()==cancel){
        window.setVisible(false);
	   }
	   else{
        for(int q=0; q<numclass; q++){
            if(e.getSource()==buttons[0][q]){
            	// Clicking the already chosen button again unselects it: clst goes back to 3 and
            	// the group is cleared, e.g. class2 clicked twice gives 1, then 3.
            	if(clst[q]==0){
            		clst[q]=3;
            		buttongroups[q].clearSelection();
            	}
            	else
            		clst[q]=0;
            }
            else if(e.getSource()==buttons[1][q]){
            	if(clst[q]==1){
            		clst[q]=3;
            		buttongroups[q].clearSelection();
            	}
            	else
            		clst[q]=1;
            }
            else if(e.getSource()==buttons[2][q]){
            	if(clst[q]==2){
            		clst[q]=3;
            		buttongroups[q].clearSelection();
            	}
            	else
            		clst[q]=2;
            }
        }
	   }
   }
}
