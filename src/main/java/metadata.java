import java.awt.Color;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.util.Scanner;

class metadata
{
  int ndata,nummeta;
  int numlinks;
  String names[];
  String metaclasses[][];
  int classes[][],links[],linktype[];
  Color linkcolours[];
  
  metadata(File testfile,int N) 
    {
      String tt,tt2;
      int t;
      boolean found;
      int i,j;
      Scanner in=null;
      ndata=N;
      
      try{in=new Scanner(new BufferedReader(new FileReader(testfile)));}
      catch(FileNotFoundException e){System.err.println("File: "+testfile.getName()+" not found!");}
      try {
	nummeta=in.nextInt();
	
	// Each column can hold at most ndata distinct labels, one per datum. Labels get indices in
	// order of first appearance: a, b, a gives 0, 1, 0.
	String tempclasses[][]=new String[nummeta][ndata];
	int tclasses[][]=new int[nummeta][ndata];
	int mcounts[]=new int[nummeta];
	
	names=new String [ndata];
	for(i=0;i<nummeta;i++)
	  mcounts[i]=0;
	
	for(i=0;i<ndata;i++)
	  {
	    names[i]= in.next();
	    for(j=0;j<nummeta;j++)
	      {
		tt=in.next();
		tclasses[j][i]=-1;
		for(t=0;t<mcounts[j];t++)
		  if(tt.equals(tempclasses[j][t]))
		    tclasses[j][i]=t;
		if(tclasses[j][i]==-1) //not found earlier?
		  {
		    tclasses[j][i]=mcounts[j];
		    tempclasses[j][mcounts[j]]=tt;
		    mcounts[j]++;
		  }
	      }
	  }
	classes=tclasses;
	metaclasses=tempclasses;
	// The LINKS section is optional; without it links, linktype and linkcolours stay null.
	if(in.hasNext()) //links present??
	  {
	  //read in the links section
	    tt=in.next();
	    System.out.println(tt);
	    if(tt.equals("LINKS"))
	      {
		numlinks=in.nextInt();
		// Link i joins links[2*i] to links[2*i+1].
		links=new int[numlinks*2];
		linktype=new int[numlinks];
		String linktypest[]=new String[numlinks];
		for(i=0;i<numlinks;i++)
		  { 
		    tt=in.next();
		    tt2=in.next();
		    int tmp1=-1;
		    int tmp2=-1;
		    for(j=0;j<ndata;j++)
		      {
			if(tt.equals(names[j]))
			  tmp1=j;
			if(tt2.equals(names[j]))
			  tmp2=j;
		      }
		    //unknown names are taken as 1-based indices
		    if(tmp1==-1)
		      tmp1=Integer.parseInt(tt)-1;
		    if(tmp2==-1)
		      tmp2=Integer.parseInt(tt2)-1;
		    links[2*i]=tmp1;
		    links[2*i+1]=tmp2;
		    linktypest[i]=in.next();//link type label
		  }
		int numlinktype=0;
		String linktypes[]=new String[numlinks];
		found=false;
		for(i=0;i<numlinks;i++)
		  {
		    found=false;
		    for(j=0;j<numlinktype;j++)
		      if(linktypest[i].equals(linktypes[j]))
			{
			  found=true;
			  // break leaves j at the matching type, which the else branch stores.
			  break;
			}
		    if(!found)
		      {
			linktypes[numlinktype]=linktypest[i];
			linktype[i]=numlinktype;
			numlinktype++;
		      }
		    else
		      linktype[i]=j;
		  }
		final int R=80,G=80,B=80;
		linkcolours= new Color[numlinktype];
		for(i=0;i<numlinktype;i++)
		  linkcolours[i]=new Color((R*i)%256,(G*i)%256,(B*i)%256);
	      }
	  }
	in.close();
      } 
      finally
	{
	}
    }
}
