package game;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class font {
	public String[] sPause ={"Back","Menu","Pause"}; 
	public String[][] sLevelEnd ={{"Level","Completed"},{"You","Lost"},{"Last level","Completed","","You win"}};
	public String[] sLevels ={"The Magic Forest","The Village","The Valley","The Temple","The Secret Cave","The Palace","Locked"};
	public String[] sMenu ={"Play","Options","help","Credits","Quit","Vibreur","Yes","No","Ok","Back","Change"}; 
 	public String[] sInterface ={"Life"}; 
 	public String[][] sTut={{"Move Your","Character","With","2 4 6 and 8"},{"Attack","with 5"},{"Retreat with","1 and 3"}};
 	public String[] sHelp={"Move your","character","with 4 and 6","Attack with 5","Retreat with","1 and 3"};
	public String[] sCredits={"Lead Programmer","Sam Porter","","Lead Designer","Chris Avery","","Project Manager","Dana Whitfield","","","Kyushus Devils","is the exclusive","property of","Examplesoft 2004","","","Greetings","","Robin Hale","","","","","","and You","for playing","our games"};
	public String[] sChoose=	   {"Choose Character"};


    public int CHARXSIZE = 13,CHARYSIZE = 12,CHARXSPACING = 9,CHARYSPACING = 17;
    private int SCREENWIDTH;  // how big is the full screen? (needed to centre)
    private int SCREENHEIGHT;
    private static String fontname="/gfx/font_range.png";
    private Image font;  // bitmap that the font is stored in
    private boolean init = false; // font image loaded successfully?
    private int lineWidth = 100; // how many chars wide is the text block?

    public font(int w, int h) {
    	SCREENWIDTH=w;
    	SCREENHEIGHT=h;
        loadFontImage(fontname);
	}
    public void loadFontImage(String filename)  {
    try {
      font = Image.createImage(filename);
      System.gc();
      init = true;
    } catch(Exception e) {
      System.out.println("ERROR: chargement des Images");e.printStackTrace();
    }
    }

    private int length(String text) {
    return (text.length() * (CHARXSPACING));
    }

    public void print(Graphics g, int x, int y, String text) {
    if(g == null) return;  // nothing to draw on
    if(init==false) return;
    int ch;
    int i=0; // character counter (for line breaks)
    int length = text.length(); // how big is this string??
    int startx = x;  // starting x, needed when we wrap
    for(int c=0; c<length; c++) {
    ch=0;
    char cha = text.charAt(c); // get the character from the string.
    // Case is ignored: both cases map to glyphs 0..25 and digits to 26..35; any other character
    // falls back to glyph 0.
    if(cha >= 'a' && cha <= 'z') ch = (cha - 'a');  // letters first, digits
    if(cha >= 'A' && cha <= 'Z') ch = (cha - 'A');  // after them
    if(cha >= '0' && cha <= '9') ch = ((cha - '0')+26);
    int ix=ch%12;  // 12 glyphs per row in the bitmap
    int iy=ch/12;
    
    ix*=CHARXSIZE;
    iy*=CHARYSIZE;
    // Spaces and characters outside the vertical screen range are skipped and advance only 3
    // pixels.
    if(cha != ' ' && y >= -CHARYSIZE && y <= SCREENHEIGHT) {
    g.setClip(x,y,CHARXSIZE,CHARYSIZE);
    g.drawImage(font, x-ix, y-iy, 0);// here we do the cropping
    x += CHARXSPACING;
    } else {
    x += 3;
    }
    i++;
    // Wraps after lineWidth characters counted, not by measured pixels.
    if(i == lineWidth) {
    i = 0;    // line complete - reset counter
    x = startx; // reset back to the beginning x
    y += CHARYSPACING; // and go down to the next line
    }
    }
    };


	    public void printMiddle(Graphics g, int x, int y, String text)
	    {
	        // Centres using (length-1) spacings, so a 5-character text at width 176 starts at 70
	        // plus x.
	        print(g,((SCREENWIDTH-(text.length()-1)*CHARXSPACING)/2)+x,y,text);

	    }

	public void print(Graphics g,String[] ss,int xx,int yy)
	    {
	        int nbLines = ss.length;
	        // Vertically centres the block of lines; yy shifts it.
	        int y = ((SCREENHEIGHT-(nbLines*CHARYSPACING))>>1)+yy;
	        for (int i=0; i<nbLines; i++)
	        {
	            printMiddle(g,xx,y,ss[i]);
	            y += CHARYSPACING;
	        }
	    }	
	
	public void print(Graphics g,String[] ss) {
	    print(g,ss,0,0);
	}
	
   public void print(Graphics g, int x, int y, String text, int alignment) {
    int xo = 0;
    int yo = 0;
    if((alignment&Graphics.RIGHT) != 0) {
    // Right alignment ignores the text's real end, using the full spacing per character, plus 3
    // pixels of padding.
    xo = SCREENWIDTH - length(text);
    xo -= 3; /*little bit of padding round the edge*/
    }
    if((alignment&(Graphics.BOTTOM)) != 0) {
    yo = SCREENHEIGHT-CHARYSIZE;
    }
    print(g, xo + x, yo + y, text);
    }

}
