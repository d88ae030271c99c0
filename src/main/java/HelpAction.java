/*
 * Menu action that opens a new window showing help.html, found through
 * HelpAction.class.getResource, in a read-only editor pane with a vertical scroll bar. Each use
 * builds a fresh window and reloads the page. If the resource is missing or the page cannot be
 * read, a message goes to standard error and nothing is shown.
 */
import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.io.IOException;
import java.net.URL;

import javax.swing.AbstractAction;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;

class HelpAction extends AbstractAction{
  boolean loaded;
  JScrollPane display;

  public HelpAction(String text, String desc, int mnemonic){
    super();
    putValue(HelpAction.NAME, text);
	putValue(SHORT_DESCRIPTION, desc);
    loaded=false;
  }

  public void actionPerformed(ActionEvent e){
	// Created before the checks, so on either failure path this window is simply left unshown.
	JFrame f=new JFrame("help");
    JEditorPane pane=new JEditorPane();
    URL x = HelpAction.class.getResource("help.html");
    if(x== null){
      System.err.println("Sorry: no help available.");
      return;
    }
    else{
      try{
        pane.setPage(x);
      }
      catch(IOException eee){
        System.err.println("Couldn't open help file.");
        return;
      } 
      display=new JScrollPane(pane);
      display.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
      // The preferred size of 500 by 300 is what pack uses to size the window.
      display.setPreferredSize(new Dimension(500,300));
      display.setMinimumSize(new Dimension(20,20));
    }
	pane.setEditable(false);
	JPanel mainPanel=new JPanel(new GridLayout(1, 0));
    mainPanel.add(display, BorderLayout.CENTER);
    f.getContentPane().add(mainPanel, BorderLayout.CENTER);
    f.pack(); 
    f.setVisible(true);
  }
}
