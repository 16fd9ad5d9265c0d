/*
 * Keeps the pressed state of the direction, menu and digit keys as boolean flags. keyPressed sets
 * the flag for a matching code and keyReleased clears it. Readers such as Menu also clear the
 * flags themselves to consume a press.
 */
package game;

import javax.microedition.lcdui.Canvas;

    public  class Key
    {
        boolean up=false;
        boolean down=false;
        boolean left=false;
        boolean right=false;
        boolean menu_left=false;
        boolean menu_right=false;
        boolean pad=false;
        boolean key_num[]=new boolean[10];

        public Key()
        {
            for(int q=0;q<10;q++)
            {
                key_num[q]=false;
            }
        }

       public void keyPressed(int keyCode)
        {
            if (keyCode==Canvas.UP)
            { 
                up=true;
            }
            if (keyCode==Canvas.DOWN)
            {
                down=true;
            }
            if (keyCode==Canvas.LEFT)
            {
                left=true;
            }
            if (keyCode==Canvas.RIGHT)
            {
                right=true;
            }
            // Codes 20 and 21 both set menu_left, and code 20 also sets pad. Releasing either code
            // therefore clears menu_left even while the other is still held.
            if (keyCode==20 || keyCode==21)
            {
                menu_left=true;
            }
            if (keyCode==20)
            {
                pad=true;
                
            }
            if (keyCode==22)
            {
                menu_right=true;
            }
            // Codes 48 to 57 are the characters 0 to 9, so key_num is indexed by the digit.
            if (keyCode>=48 && keyCode<=57)
            {
                key_num[keyCode-48]=true;
            }
        }

        public void keyReleased(int keyCode)
        {
           if (keyCode==Canvas.UP)
            {
                up=false;
            }
            if (keyCode==Canvas.DOWN)
            {
                down=false;
            }
            if (keyCode==Canvas.LEFT)
            {
                left=false;
            }
            if (keyCode==Canvas.RIGHT)
            {
                right=false;
            }
            if (keyCode==20 || keyCode==21)
            {
                menu_left=false;
            }
            if (keyCode==20)
            {
                pad=false;
            }
            if (keyCode==22)
            {
                menu_right=false;
            }
            if (keyCode >= 48 && keyCode <= 57)
            {
                key_num[keyCode-48]=false;
            }
        }


    }
